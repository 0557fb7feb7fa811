/*
 * Builds K-line charts from closing prices and checks the indicator classes that Sample feeds on
 * them, using hand-checked numbers and trends. Each chart is a real Sample, whose constructor
 * reaches the running MIDlet's code input, so the class runs on AppHarness.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Base64;

import org.junit.Test;

import unnamed.*;

/** The indicator classes that the K-line chart feeds, on small known series of daily bars. */
public class IndicatorsTest extends AppHarness {

    /** A K-line chart of these closes, each bar opening at the previous close (the first 1 lower). */
    static Sample chart(double... closes) {
        // Each bar takes 20 bytes: open, high, low, close and volume as floats.
        ByteBuffer bars = ByteBuffer.allocate(closes.length * 20);
        for (int i = 0; i < closes.length; i++) {
            double open = i == 0 ? closes[0] - 1 : closes[i - 1];
            // High and low are the larger and smaller of open and close, so no bar has wicks;
            // every volume is 1000.
            bars.putFloat((float) open).putFloat((float) Math.max(open, closes[i])).putFloat((float) Math.min(open, closes[i]))
                    .putFloat((float) closes[i]).putFloat(1000f);
        }
        DisplayPage page = new DisplayPage("kline", 4);
        page.item = new DataItem("kline");
        // The code 600000 is the third field and the payload the sixth, as Sample.parseData reads
        // them.
        page.item.value = "0,0,600000,5rWm5Y+R,10000," + Base64.getEncoder().encodeToString(bars.array());
        return new Sample(page);
    }

    static double[] rising(int n) {
        double[] closes = new double[n];
        for (int i = 0; i < n; i++) closes[i] = 10 + i;
        return closes;
    }

    @Test
    public void smoothingWeighsTheNewCloseAndMovingAverageGrowsThenSlides() {
        int[] out = new int[2];
        // Closes 10 and 20 become 10000 and 20000; the second output, 12000, lies a fifth of the
        // way from the first value to the new close.
        new AverageCalculator().applyFilter(chart(10, 20), out, 2, 9, 2);
        assertArrayEquals(new int[] {10000, 12000}, out);
        int[] averages = new int[4];
        AverageCalculator.movingAverage(new int[] {3, 6, 9, 12}, averages, 4, 3);
        // A window of 3 that grows from the start: 3, then (3+6)/2 = 4 truncated, then (3+6+9)/3 =
        // 6, then slides to (6+9+12)/3 = 9.
        assertArrayEquals(new int[] {3, 4, 6, 9}, averages);
        assertEquals(100, AverageCalculator.percentOf(0, 0, 50));
        assertEquals(50, AverageCalculator.percentOf(3, 0, 50));
    }

    @Test
    public void macdAndDmaStayNearZeroOnAFlatSeriesAndRiseOnARisingOne() {
        PitchProcessor macd = new PitchProcessor();
        EnvelopeProcessor dma = new EnvelopeProcessor();
        Sample flat = chart(12, 12, 12, 12, 12, 12);
        macd.process(flat, 6);
        dma.process(flat, 6);
        for (int i = 0; i < 6; i++) { // within the four-decimal rounding of the smoothing
            assertTrue(Math.abs(macd.getFirstBuffer()[i]) <= 5 && Math.abs(macd.output[i]) <= 5);
            assertTrue(Math.abs(dma.getFirstBuffer()[i]) <= 5);
        }
        Sample up = chart(rising(30));
        macd.process(up, 30);
        dma.process(up, 30);
        assertTrue(macd.getFirstBuffer()[29] > 0 && macd.output[29] > 0);
        assertTrue(dma.getFirstBuffer()[29] > 0 && dma.getSecondBuffer()[29] > 0);
    }

    @Test
    public void kdjRsiAndDmiLeanUpOnARisingSeries() {
        Sample up = chart(rising(20));
        PredictiveEncoder kdj = new PredictiveEncoder();
        kdj.encode(up, 20);
        assertTrue(kdj.getFirstSeries()[19] > 95 && kdj.getSecondSeries()[19] > 80);
        // At the last bar the third KDJ line equals three times the first minus twice the second.
        assertEquals(3 * kdj.getFirstSeries()[19] - 2 * kdj.getSecondSeries()[19], kdj.getThirdSeries()[19]);
        Sample lockedStart = chart(rising(20)); // a first day that opened, closed and stayed at one price
        // The first bar's open, high and low are all set to its close.
        lockedStart.bars[0].high = lockedStart.bars[0].low = lockedStart.bars[0].open = lockedStart.bars[0].close;
        kdj.encode(lockedStart, 20);
        assertEquals(49, kdj.getFirstSeries()[0]);
        TrendSeries rsi = new TrendSeries();
        rsi.compute(up, 20, 5, 1);
        assertEquals(50, rsi.positions[0]);
        assertTrue(rsi.positions[19] > rsi.positions[1] && rsi.positions[19] > 80);
        TrendCalculator dmi = new TrendCalculator();
        dmi.compute(up, 20);
        assertTrue(dmi.upRatio[19] > 0);
        // The closes only rise, so the down ratio ends at 0.
        assertEquals(0, dmi.downRatio[19]);
    }
}
