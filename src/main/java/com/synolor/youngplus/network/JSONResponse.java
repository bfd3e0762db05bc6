package com.synolor.youngplus.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One POST request to an absolute URL, sent on a background thread as soon as it is constructed.
 * The params go as an urlencoded form body, or as multipart text parts when files are given. The
 * callback runs exactly once, on the main thread, with a non-null JSONObject.
 */
public class JSONResponse {
    private static final String TAG = "JSONResponse";

    /**
     * isError is true when the request failed: network error, HTTP error or a body that is not a
     * JSON object. The json is then empty.
     */
    public interface JSONResponseComplete {
        void onComplete(JSONObject json, boolean isError);
    }

    /**
     * Older form without the flag: an empty json means the request failed.
     */
    public interface onComplete {
        void onComplete(JSONObject json);
    }

    public JSONResponse(Context context, String url, Map<String, String> params, JSONResponseComplete complete) {
        this(context, url, params, null, complete);
    }

    /**
     * Sends params and files as multipart/form-data; each file goes under its map key.
     */
    public JSONResponse(Context context, String url, Map<String, String> params, Map<String, File> files, JSONResponseComplete complete) {
        send(url, files == null ? encode(params) : null, params, files, complete);
    }

    /**
     * params is a ready query string such as "id=1&ver=2", sent as the form body.
     */
    public JSONResponse(Context context, String url, String params, final onComplete complete) {
        send(url, params, null, null, new JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject json, boolean isError) {
                complete.onComplete(json);
            }
        });
    }

    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (builder.length() > 0) builder.append('&');
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return builder.toString();
    }

    private void send(final String url, final String body, final Map<String, String> params,
                      final Map<String, File> files, final JSONResponseComplete complete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = new JSONObject(post(url, body, params, files));
                } catch (Exception e) {
                    Log.e(TAG, "request failed: " + url, e);
                }
                final JSONObject result = json == null ? new JSONObject() : json;
                final boolean isError = json == null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        complete.onComplete(result, isError);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the response body; throws on a network error or a non-2xx status.
     */
    private static String post(String url, String body, Map<String, String> params, Map<String, File> files) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String boundary = "----JSONResponse" + System.currentTimeMillis();
            connection.setRequestProperty("Content-Type", files == null
                    ? "application/x-www-form-urlencoded; charset=UTF-8"
                    : "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            if (files == null) {
                out.write(body.getBytes("UTF-8"));
            } else {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            out.close();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                copy(in, buffer);
            } finally {
                in.close();
            }
            return buffer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] bytes = new byte[8192];
        int count;
        while ((count = in.read(bytes)) != -1) {
            out.write(bytes, 0, count);
        }
    }
}
