// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no registry serves: sends one
// request with HttpURLConnection on a background thread (15 s timeout). The body is
// form-urlencoded UTF-8, or multipart/form-data once a file part was added. The UTF-8 body goes
// to onSuccess for a status below 300, anything else (and I/O errors) to onFailure, both on the
// main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request and which
     * retries a failed request, this returns nothing and makes a single attempt.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        if (params != null && !params.fileParams.isEmpty()) {
            for (String[] p : params.bodyParams) {
                if (p[1] == null) throw new IllegalArgumentException("Text may not be null");
            }
        }
        callBack.onStart();
        // Each call gets its own daemon thread, where xUtils 2 runs requests on a small shared
        // pool, so here any number of requests can run at once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                HttpException error = null;
                try {
                    HttpURLConnection c;
                    String form = params == null || !params.fileParams.isEmpty() ? null : formBody(params);
                    if (method == HttpRequest.HttpMethod.GET) {
                        c = open(form == null || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form);
                    } else {
                        c = open(url);
                        c.setRequestMethod("POST");
                        c.setDoOutput(true);
                        if (form != null) {
                            byte[] bytes = form.getBytes("UTF-8");
                            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            c.setFixedLengthStreamingMode(bytes.length);
                            OutputStream out = c.getOutputStream();
                            out.write(bytes);
                            out.close();
                        } else if (params != null) {
                            writeMultipart(c, params);
                        } else {
                            c.setFixedLengthStreamingMode(0);
                            c.getOutputStream().close();
                        }
                    }
                    code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    body = in == null ? null : readAll(in);
                    if (code >= 300) error = new HttpException(code + " " + c.getResponseMessage());
                    c.disconnect();
                } catch (IOException e) {
                    error = new HttpException(e);
                }
                final String result = body;
                final HttpException failure = error;
                // Only onStart and then one of onSuccess or onFailure are called; upload and
                // download progress never reaches onLoading, as it does in xUtils 2.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            Throwable why = failure.getCause() != null ? failure.getCause() : failure;
                            callBack.onFailure(failure, why.getMessage());
                        }
                    }
                });
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        // No response cache is kept, whereas xUtils 2 by default holds GET results in memory for a
        // short time and may answer a repeated GET without a request.
        c.setUseCaches(false);
        return c;
    }

    /** name=value&..., UTF-8, a null value as the bare name. */
    private static String formBody(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params.bodyParams) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p[0], "UTF-8"));
            if (p[1] != null) sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection c, RequestParams params) throws IOException {
        String boundary = "----xutils" + System.currentTimeMillis();
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setChunkedStreamingMode(8192);
        OutputStream out = c.getOutputStream();
        for (String[] p : params.bodyParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
        }
        for (RequestParams.FilePart f : params.fileParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name
                    + "\"; filename=\"" + f.file.getName() + "\"\r\nContent-Type: " + f.mimeType
                    + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(f.file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
