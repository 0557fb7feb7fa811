/*
 * Runs HTTP GET requests one at a time on a background thread and hands each finished request back
 * to a MainWorker. submit stores a Setting in a one-slot pending field under the object's monitor.
 * run polls every 20 ms, moves that Setting to current through takeRequest, calls fetch, then
 * calls callback.handleResponse. fetch builds the address from the _URLROOT registry setting,
 * falling back to Config.backupServer, may route it through Config.intranetProxy, and appends the
 * AK setting. It records status, body or an error note on the same Setting, and closeStreams runs
 * after every attempt.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP 获取异步线程
 */
public final class HttpFetcher extends Thread
{
    public HttpConnection connection = null;
    public InputStream input = null;
    public OutputStream output = null;
    /**
     * Starts true and is cleared when run begins, so setting it only stops the loop after start;
     * the loop then exits once the request in progress is done.
     */
    public boolean stopped = true;
    /**
     * A newer submit overwrites a request that run has not taken yet, so only the latest one is
     * fetched.
     */
    private Setting pending;
    /**
     * Only the worker thread touches this, from takeRequest until the callback returns.
     */
    private Setting current;
    private String baseHost;
    private MainWorker callback;

    public HttpFetcher(MainWorker _cb)
    {
        this.callback = _cb;
    }

    /**
     * run - 主循环等待请求
     */
    public final void run()
    {
        stopped = false;
        while (!stopped)
        {
            if (takeRequest())
            {
                fetch();
                // Called for every taken request, failed or not, so the handler has to look at
                // status and note rather than expect a body.
                callback.handleResponse(current);
                current = null;
            }
            else
            {
                try { Thread.sleep(20); }
                catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * fetch - 执行 HTTP 读取
     */
    private void fetch()
    {
        resolveUrlRoot();
        String addr;

        // In proxy mode the request goes to the proxy, and the real host travels in the
        // X-Online-Host header set below; test mode always connects directly.
        if (Config.useProxy && !Config.testMode)
            addr = "http://" + Config.intranetProxy + "/N4/" + current.url;
        else
            addr = "http://" + baseHost + "/N4/" + current.url;
        addr = appendAccessKey(addr);

        try
        {
            if (Config.useProxy && !Config.testMode)
            {
                connection = (HttpConnection) Connector.open(addr);
                connection.setRequestProperty("X-Online-Host", baseHost);
            }
            else
            {
                connection = (HttpConnection) Connector.open(addr);
            }
            connection.setRequestProperty("User-Agent", "UNTRUSTED/1.0");
            connection.setRequestMethod(HttpConnection.GET);

            // The code is stored before the check, so a non-200 reply still reaches the callback
            // with its status, and the IOException thrown below puts its text in note.
            current.status = connection.getResponseCode();
            if (current.status != HttpConnection.HTTP_OK)
                throw new IOException("HTTP response code: " + current.status);

            input = connection.openInputStream();
            int total;
            // getLength gives -1 when the server sends no length; then the stream is read byte by
            // byte until end of stream instead of into a fixed buffer.
            if ((total = (int) connection.getLength()) > 0)
            {
                byte[] body;
                int readd = 0, rd = 0;
                body = new byte[total];
                while (readd != total && rd != -1)
                {
                    rd = input.read(body, readd, total - readd);
                    readd += rd;
                }
                // Decodes with the platform default charset, as the unknown-length branch does.
                current.body = new String(body);
            }
            else
            {
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int r;
                while ((r = input.read()) != -1)
                    sb.write(r);
                current.body = new String(sb.toByteArray());
            }
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
            current.note = e.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            current.note = "网络IO错误：" + e.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            current.note = "其它网络错误：" + e.toString();
        }
        finally
        {
            // Runs on success and after every caught exception; the message closeStreams returns
            // is dropped.
            closeStreams();
        }
    }

    /**
     * takeRequest - 线程安全获取请求
     *
     * @return 是否有请求
     */
    private synchronized boolean takeRequest()
    {
        if (pending != null)
        {
            current = pending;
            pending = null;
            return true;
        }
        return false;
    }

    /**
     * submit - 线程安全提交新请求
     *
     * @param s Setting 对象
     */
    public final synchronized void submit(Setting s)
    {
        if (s != null)
            this.pending = s;
    }

    /**
     * appendAccessKey - 拼接 AK 参
     *
     * @param a 地址
     * @return 拼接后的地址
     */
    private static String appendAccessKey(String a)
    {
        // Example with AK = k: "q.do" becomes "q.do?AK=k" and "q.do?x=1" becomes "q.do?x=1&AK=k";
        // a missing or empty AK leaves the address unchanged.
        if ((Registry.getSetting("AK") != null)
                && (!Registry.getSetting("AK").equals("")))
        {
            if (a.indexOf('?') == -1)
                a += ("?AK=" + Registry.getSetting("AK"));
            else
                a += ("&AK=" + Registry.getSetting("AK"));
        }
        return a;
    }

    /**
     * 关闭输入/输出/连接的封装.
     *
     * @return 信息
     */
    private String closeStreams()
    {
        String fin = null;
        try
        {
            if (input != null) { input.close(); }
            if (connection != null) { connection.close(); }
            if (output != null) { output.close(); }
            fin = "网络关闭成功";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            fin = "网络和流关闭错误：" + e.toString();
        }
        return fin;
    }

    /**
     * resolveUrlRoot - 获取或初始化 URL 根
     */
    private void resolveUrlRoot()
    {
        String a = Registry.getSetting("_URLROOT");
        // A missing or empty root is replaced by Config.backupServer and written back, so later
        // calls read it from the registry.
        if (a == null || a.equals(""))
        {
            a = Config.backupServer;
            Registry.setSetting("_URLROOT", a);
        }
        baseHost = a;
    }
}
