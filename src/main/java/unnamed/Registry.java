/*
 * Keeps the app's shared in-memory state in static Vectors: settings as Param name/value pairs, a
 * history stack of URL strings, recently shown Pages and VersionRecords. It also holds byte,
 * number and UTF-8 helpers and a clipped image draw. initialize has to run before any other call,
 * because every Vector is null until then. Lookups scan linearly and compare URLs with sameUrl, so
 * addresses whose query parameters differ only in order count as the same page.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 静态注册表和工具函数
 */
public final class Registry
{
    public static String lastError;
    public static Vector recentPages;
    public static Vector history;
    public static Vector versions;
    public static Vector settings;
	public static String pendingUrl;
	
    /**
     * initialize - 初始化注册表
     */
    public static void initialize()
    {
        recentPages = new Vector();
        history = new Vector();
        versions = new Vector();
        settings = new Vector();

        new Vector();
        lastError = "";
    }

    /**
     * sameUrl — 判断两个URL是否匹配（忽略参数顺序）
     *
     * @param a 原串
     * @param b 新串
     * @return 是否匹配
     */
    public static boolean sameUrl(String a, String b)
    {
        // Shortcuts: a null or a length difference means no match, and identical strings match;
        // otherwise both need a query and the same path before '?'.
        if (a == null || b == null) return false;
        if (a.length() != b.length()) return false;
        if (a.equals(b)) return true;

        if (a.indexOf("?") == -1 || b.indexOf("?") == -1)
            return false;

        if (!a.substring(0, a.indexOf("?")).equals
                (b.substring(0, b.indexOf("?"))))
            return false;

        String pa = a.substring(a.indexOf("?") + 1, a.length());
        String pb = b.substring(b.indexOf("?") + 1, b.length());

        int s = 0, e = 0, idx = 0;

        // Each '&'-separated piece of a's query has to occur somewhere in b's query. Example:
        // "p?a=1&b=2" and "p?b=2&a=1" have the same length and path, and "a=1" and "b=2" are both
        // found, so they match.
        while (s < pa.length())
        {
            if ((e = pa.indexOf("&", s)) == -1) e = pa.length();
            String c = pa.substring(s, e);
            s = e + 1;
            if ((idx = pb.indexOf(c)) == -1) return false;
        }
        return true;
    }

    /**
     * recordVisit — 非 _SELF 页面的url记入历史
     */
    public static void recordVisit(Page p)
    {
        if (p == null) return;
        if (p.target.equals("_SELF")) return;
        pushHistory(p.url);
    }

    /**
     * pushHistory — url入历史栈
     */
    public static void pushHistory(String u)
    {
        if (u == null) return;
        // The first URL is added without the duplicate check, which would otherwise read
        // elementAt(-1).
        if (history.size() == 0)
        {
            history.addElement(u);
            return;
        }
        // Skips consecutive duplicates. The cap uses Config.historySize as the maximum history
        // size, dropping the oldest entry.
        if (!sameUrl(u, (String) history.elementAt(history.size() - 1)))
            history.addElement(u);

        if (history.size() > Config.historySize)
            history.removeElementAt(0);
    }

    /**
     * popHistory
     *
     * @param f 要跳过的url
     * @return 历史中的上一个url
     */
    public static String popHistory(String f)
    {
        String r = null;
        // Drops top entries equal to f and returns the first different one without removing it;
        // [A, B, B] with f = B leaves [A] and returns A, and an emptied history gives null.
        while (history.size() > 0)
        {
            r = (String) history.elementAt(history.size() - 1);
            if (!sameUrl(r, f)) return r;
            history.removeElementAt(history.size() - 1);
        }
        return null;
    }

    /**
     * rememberPage 将页面添加到最近页面列表
     *
     * @param p 页
     */
    public static void rememberPage(Page p)
    {
        if (p == null) return;
        if (p.target.equals("_SELF")) return;

        if (recentPages.size() == 0)
            recentPages.addElement(p);

        for (int i = 0; i < recentPages.size(); ++i)
        {
            Page a = (Page) recentPages.elementAt(i);
            // A matching page replaces the old one at the same position; reaching the last element
            // without a match appends p.
            if (sameUrl(a.url, p.url))
            {
                recentPages.setElementAt(p, i);
                break;
            }
            if (i == recentPages.size() - 1)
                recentPages.addElement(p);
        }

        // The list size is capped at Config.recentPagesSize, dropping the oldest entry; only one
        // element is removed per call.
        if (recentPages.size() > Config.recentPagesSize)
            recentPages.removeElementAt(0);
    }

    /**
     * findPage — 按url查找最近页面
     */
    public static Page findPage(String u)
    {
        Page p = null;
        for (int i = 0; i < recentPages.size(); ++i)
        {
            p = (Page) recentPages.elementAt(i);
            if (sameUrl(p.url, u)) return p;
        }
        return null;
    }

    /**
     * getSetting — 按键取设置值
     */
    public static String getSetting(String k)
    {
        String v = null;
        for (int i = 0; i < settings.size(); ++i)
        {
            Param p = (Param) settings.elementAt(i);
            // The first entry with that name wins; null means absent, since setSetting stores no
            // empty values.
            if (p.name.equals(k))
            {
                v = p.value;
                break;
            }
        }
        return v;
    }

    /**
     * applySettings — 批量写入设置
     */
    public static void applySettings(Param[] p)
    {
        // Applied in array order, so a later Param with the same name overrides an earlier one, or
        // removes it if its value is empty.
        for (int i = 0; i < p.length; ++i)
            applySetting(p[i]);
    }

    /**
     * applySetting — 写入单个设置
     */
    private static void applySetting(Param p)
    {
        setSetting(p.name, p.value);
    }

    /**
     * setSetting — 值为空时删除该键
     */
    public static void setSetting(String k, String v)
    {
        // Null or empty keys are ignored. An existing key is updated in place, or removed for a
        // null or empty value; a new key is added only with a non-empty value.
        if (k == null || k.equals("")) return;

        for (int i = 0, n = settings.size(); i < n; ++i)
        {
            Param p = (Param) settings.elementAt(i);
            if (p.name.equals(k))
            {
                if (v == null || v.equals(""))
                {
                    settings.removeElementAt(i);
                    return;
                }
                p.value = v;
                settings.setElementAt(p, i);
                return;
            }
        }

        if (v == null || v.equals("")) return;
        Param p = new Param(k, v);
        settings.addElement(p);
    }

    /**
     * recordVersion — 记录版本号，版本升高时标记有更新
     */
    public static void recordVersion(String i, int v)
    {
        for (int pos = 0; pos < versions.size(); ++pos)
        {
            VersionRecord p = (VersionRecord) versions.elementAt(pos);
            if (p.name.equals(i))
            {
                // changed goes to 1 when the revision rises and is never cleared here, while the
                // revision is stored even when lower: 3 then 5 gives changed 1 and revision 5, and
                // a later 4 keeps changed 1 with revision 4.
                if (p.revision < v)
                    p.changed = 1;
                p.revision = v;
                return;
            }
        }
        VersionRecord p = new VersionRecord(i, v, 0);
        versions.addElement(p);
    }

    /** getVersionFlag
     *
     * @param i name
     * @return changed
     */
    public static int getVersionFlag(String i)
    {
        for (int pos = 0; pos < versions.size(); ++pos)
        {
            VersionRecord p = (VersionRecord) versions.elementAt(pos);
            if (p.name.equals(i))
                return p.changed;
        }
        return 0;
    }

    /*读整型
     * @param data   字节序列
     * @param start  起始索引
     * @return 整型值
     */
    public static int readInt(byte[] data, int start)
    {
        byte[] buf = new byte[4];
        buf[0] = data[start++];
        buf[1] = data[start++];
        buf[2] = data[start++];
        buf[3] = data[start];
        // Big-endian: data[start] is the high byte. The & 0xff masks stop sign extension, which
        // would fill the upper bits with ones for a byte such as 0x80. Example: 00 00 01 02 gives
        // 258.
        int i = (buf[0] & 0xff) << 24 |
                (buf[1] & 0xff) << 16 |
                (buf[2] & 0xff) << 8 |
                (buf[3] & 0xff);
        return i;
    }


    /**
     * readFloat
     *
     * @param data  数据
     * @param start 索引
     * @return 小数
     */
    public static float readFloat(byte[] data, int start)
    {
        int i = readInt(data, start);
        return Float.intBitsToFloat(i);
    }

    /**
     * readDouble
     *
     * @param data  数据
     * @param start 索引
     * @return 长浮点
     */
    public static double readDouble(byte[] data, int start)
    {
        byte[] buf = new byte[8];
        buf[0] = data[start++];
        buf[1] = data[start++];
        buf[2] = data[start++];
        buf[3] = data[start++];
        buf[4] = data[start++];
        buf[5] = data[start++];
        buf[6] = data[start++];
        buf[7] = data[start];
        // The masks use 0xffL so each shift is done on a long; on an int, << 56 would act as <<
        // 24, since int shift counts wrap at 32.
        long i = (buf[0] & 0xffL) << 56 |
                (buf[1] & 0xffL) << 48 |
                (buf[2] & 0xffL) << 40 |
                (buf[3] & 0xffL) << 32 |
                (buf[4] & 0xffL) << 24 |
                (buf[5] & 0xffL) << 16 |
                (buf[6] & 0xffL) << 8 |
                (buf[7] & 0xffL);
        return Double.longBitsToDouble(i);
    }

    /**
     * formatDecimal
     *
     * @param v 数值
     * @param d 小数
     * @return 字串
     */
    public static String formatDecimal(int v, int d)
    {
        //d为小数位数
        String sResult;
        // v is the number scaled by 10^d: v = 12345, d = 2 gives "123.45", and v = 5, d = 2 gives
        // "0.05" because each digit after the point is taken separately. Any d outside 0 to 4
        // returns null.
        switch (d)
        {
            case 0:
                sResult = String.valueOf(v);
                break;
            case 1:
                sResult = String.valueOf(v / 10)
                        + "."
                        + String.valueOf(v % 10);
                break;
            case 2:
                sResult = String.valueOf(v / 100)
                        + "."
                        + String.valueOf((v % 100) / 10)
                        + String.valueOf(v % 10);
                break;
            case 3:
                sResult = String.valueOf(v / 1000)
                        + "."
                        + String.valueOf((v % 1000) / 100)
                        + String.valueOf((v % 100) / 10)
                        + String.valueOf(v % 10);
                break;
            case 4:
                sResult = String.valueOf(v / 10000)
                        + "."
                        + String.valueOf((v % 10000) / 1000)
                        + String.valueOf((v % 1000) / 100)
                        + String.valueOf((v % 100) / 10)
                        + String.valueOf(v % 10);
                break;
            default:
                sResult = null;
        }
        return sResult;
    }

    /**
     * decodeUtf8
     *
     * @param c  数组
     * @param s  起始
     * @param oc 长度
     * @return 字符串
     */
    public static String decodeUtf8(byte[] c, int s, int oc)
    {
        StringBuffer sb = new StringBuffer();
        int i = s;

        while (i < s + oc)
        {
            byte b = c[i++];
            // Lead bytes are told apart by arithmetic shifts of the signed byte: 0xxxxxxx gives 0,
            // and 110xxxxx >> 5 and 1110xxxx >> 4 both give -2. Example: C3 A9 gives (3 << 6) |
            // 0x29 = 0xE9. Other lead bytes are skipped one at a time.
            if ((b >> 7) == 0x0)
            {
                sb.append((char) b);
            }
            else if ((b >> 5) == 0xFFFFFFFE)
            {
                sb.append((char) (
                        (((b) & 0x1f) << 6) | (c[i++] & 0x3f)
                ));
            }
            else if ((b >> 4) == 0xFFFFFFFE)
            {
                sb.append((char) (
                        ((b & 0xf) << 12) |
                                ((c[i++] & 0x3f) << 6) |
                                (c[i++] & 0x3f)
                ));
            }
        }
        return new String(sb);
    }

    /**
     * encodeUtf8
     *
     * @param s   字符串
     * @param enc 编码
     * @return UTF8数组
     */
    public static byte[] encodeUtf8(String s, String enc)
    {
        byte[] u = null, b = null;
        try
        {
            // If enc is unsupported, the platform default bytes are returned without conversion.
            b = s.getBytes(enc);
        }
        catch (UnsupportedEncodingException ex)
        {
            b = s.getBytes();
            return b;
        }

        // One UTF-16 unit needs at most 3 UTF-8 bytes, so 3 * length is enough; the result is cut
        // to j bytes at the end.
        byte[] t = new byte[3 * s.length()];
        int c = 0, i = 0, j = 0;
        for (i = 0; i < s.length(); ++i)
        {

            // Expects enc to give 2 bytes per char in big-endian order, so b[c], b[c+1] is one
            // UTF-16 unit. Units from 0x0080 to 0x07FF take two bytes; bytes are signed, so the
            // low byte is masked before it is compared.
            if (b[c] == 0 && b[c + 1] >= 0x01 && b[c + 1] <= 0x7F)
            {
                t[j] = b[c + 1];
                j++;
            }
            else if (b[c] >= 0 && b[c] <= 0x07 && (b[c] != 0 || (b[c + 1] & 0xFF) >= 0x80))
            {
                // Example U+00E9: the units 00 E9 give 0xC0 | 3 = C3 and 0x80 | 0x29 = A9.
                t[j] = (byte) (0xC0 | ((b[c] & 0x07) << 2) | ((b[c + 1] & 0xC0) >> 6));
                t[j + 1] = (byte) (0x80 | (b[c + 1] & 0x3F));
                j += 2;
            }
            else if (b[c] == 0 && b[c + 1] == 0)
            {
                // U+0000 becomes the two bytes C0 80 instead of one zero byte.
                t[j] = (byte) (0xC0 | ((b[c] & 0x07) << 2) | ((b[c + 1] & 0xC0) >> 6));
                t[j + 1] = (byte) (0x80 | (b[c + 1] & 0x3F));
                j += 2;
            }
            else
            {
                // Example U+4E2D: the units 4E 2D give E4, 0x80 | 0x38 = B8 and 0x80 | 0x2D = AD.
                t[j] = (byte) (0xE0 | ((b[c] & 0xF0) >> 4));
                t[j + 1] = (byte) (0x80 | ((b[c] & 0x0F) << 2) | ((b[c + 1] & 0xC0) >> 6));
                t[j + 2] = (byte) (0x80 | (b[c + 1] & 0x3F));
                j += 3;
            }
            c += 2;
        }
        u = new byte[j];
        System.arraycopy(t, 0, u, 0, j);
        return u;
    }

    /**
     * drawClippedImage
     * 
     * @param g 笔
     * @param x X
     * @param y Y
     * @param i 图
     * @param x2 X
     * @param y2 Y
     * @param w 宽
     * @param h 高
     */
    public static void drawClippedImage(Graphics g, int x, int y, Image i, int x2, int y2, int w, int h)
    {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so drawing stays inside it. The image is
        // shifted so that image pixel (x2, y2) lands on (x, y), and only the w by h region shows.
        // With x = 10, x2 = 32 and w = 16, the image is drawn at x = -22 and columns 32 to 47
        // show. The old clip is restored afterwards.
        g.clipRect(x, y, w, h);

        g.drawImage(i, x - x2, y - y2, Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }
}
