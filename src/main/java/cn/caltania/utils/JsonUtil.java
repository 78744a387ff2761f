/*
 * Sends GET or form-encoded POST requests over HttpURLConnection and parses the whole response
 * body as one JSONObject. Both paths build the connection with open, which adds any extra headers.
 * Both finish in read, which buffers the body, decodes it with the given charset and disconnects.
 * Network errors, HTTP error statuses and JSON errors all reach the caller as exceptions.
 */
package cn.caltania.utils;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 以 JSON 形式读取服务器返回的内容
 */
public class JsonUtil {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * GET 请求
     */
    public static JSONObject getContent(String url) throws IOException, JSONException {
        // Decodes the reply as UTF-8, whatever charset the server states.
        return read(open(url, null), DEFAULT_CHARSET);
    }

    /**
     * 表单 POST 请求
     * @param headers 额外的请求头，可为 null
     * @param charset 表单与返回内容的编码，为 null 时用 UTF-8
     */
    public static JSONObject postContent(String url, List<? extends NameValuePair> params,
            Map<String, String> headers, String charset) throws IOException, JSONException {
        if (charset == null) {
            charset = DEFAULT_CHARSET;
        }
        StringBuilder form = new StringBuilder();
        // Joins the encoded pairs with &: for example, a=1 and b=x y give a=1&b=x+y, and empty
        // params send an empty body.
        for (NameValuePair pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                    .append(URLEncoder.encode(pair.getValue(), charset));
        }
        HttpURLConnection conn = open(url, headers);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Set after open, so it replaces any Content-Type passed in headers.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(form.toString().getBytes(charset));
        } finally {
            out.close();
        }
        return read(conn, charset);
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private static JSONObject read(HttpURLConnection conn, String charset) throws IOException, JSONException {
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString(charset));
        } finally {
            // disconnect runs even when reading or parsing fails.
            conn.disconnect();
        }
    }
}
