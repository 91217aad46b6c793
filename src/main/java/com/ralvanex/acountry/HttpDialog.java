/*
 * Fetches a help page over HTTP with the given parameters in its query string, then opens
 * WebViewActivity with the returned HTML. showHelp starts a worker thread and returns at once. The
 * thread calls load, then posts the activity start to the UI thread through runOnUiThread. A
 * failed request or a non-2xx status is only logged, and then no activity opens.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpDialog {
    // requests the page off the main thread and shows its HTML in WebViewActivity
    public static boolean showHelp(final Activity activity, final String url, final HashMap<String, String> params)
    {
        new Thread(new Runnable() {
            public void run() {
                final String html;
                try {
                    html = load(url, params);
                } catch (IOException e) {
                    Logger.error("[HttpDialog] help page request failed: " + e);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra(WebViewActivity.DATA_ID, html);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
        // Returns true before the request finishes, so the result says nothing about success.
        return true;
    }

    // params go into the query string, URL-encoded
    private static String load(String url, HashMap<String, String> params) throws IOException
    {
        StringBuilder address = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet())
        {
            // Form encoding turns "a b&c" into "a+b%26c".
            address.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                   .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        Logger.info("[HttpDialog] request help page " + address);

        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        try {
            int status = connection.getResponseCode();
            // Integer division keeps the first digit: 404 gives 4 and throws, while 204 gives 2
            // and passes.
            if (status / 100 != 2)
                throw new IOException("HTTP status " + status);

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on the error path as well, after the IOException for a bad status.
            connection.disconnect();
        }
    }
}
