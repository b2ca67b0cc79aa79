/*
 * Sends a URL-encoded form POST on a new background thread for each call and reports the outcome
 * through a callback. execute builds the body from the map, opens the connection, writes the body,
 * then reads the whole reply as UTF-8 text for onSuccess; a status other than 200, or any
 * exception, goes to onFail instead. Both callbacks run on that worker thread, never on the
 * caller's, so code that touches views has to switch threads itself. The connection is
 * disconnected on every path.
 */
package cn.org.bjca.cossmobile.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在子线程中以表单POST请求服务端，返回响应内容
 */
public class NetworkRequest {

    /**
     * Created eagerly and shared; it holds no state, so concurrent execute calls each get their
     * own thread and connection.
     */
    private static final NetworkRequest instance = new NetworkRequest();

    public static NetworkRequest getInstance() {
        return instance;
    }

    public void execute(final String url, final Map<String, String> params, final ResultCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Pairs are percent-encoded and joined with & in the map's iteration
                        // order, e.g. a="1 2" then b="x&y" gives a=1+2&b=x%26y; a null map throws
                        // inside the try and ends in onFail.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    // Closing the stream completes the body before getResponseCode sends the
                    // request and waits for the reply.
                    out.close();
                    int code = conn.getResponseCode();
                    // Only 200 counts as success, so other 2xx codes fail too; a 500 gives the
                    // server-error message ending in [500], and the finally block still
                    // disconnects after this return.
                    if (code != HttpURLConnection.HTTP_OK) {
                        callBack.onFail(url, "服务端错误[" + code + "]");
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    in.close();
                    // The bytes are collected first and decoded once, so a multi-byte UTF-8
                    // character split across two 4096-byte reads still decodes correctly.
                    callBack.onSuccess(buffer.toString("UTF-8"));
                } catch (Exception e) {
                    // Timeouts, bad URLs, refused connections and read errors all collapse into
                    // one generic message; the exception itself is not passed on.
                    callBack.onFail(url, "连接服务器失败");
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface ResultCallBack {
        void onSuccess(String json);

        void onFail(String fullUrl, String errMsg);
    }
}
