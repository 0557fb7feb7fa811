/*
 * Decodes one chart point from a byte array at a given offset. Mode 4 reads two 4-byte floats and
 * any other mode reads two 8-byte doubles, keeping the price times 1000 and the volume as a whole
 * number.
 */
package unnamed;

/**
 * 分时数据点：价格与成交量
 */

public final class PricePoint {
    public long volume;
    public int price;

    public PricePoint(ProgressScreen data, byte[] dataBytes, int i, int mode) /* mode 4, 8 */{

        if (mode == 4) {
            price = (int) (1000.0f * Registry.readFloat(dataBytes, i));
            volume = (long) Registry.readFloat(dataBytes, i + 4);
        } else {
            price = (int) (1000 * Registry.readDouble(dataBytes, i) + 0.1); // 0.1为四舍五入
            volume = (long) Registry.readDouble(dataBytes, i + 8);
        }
    }
}
