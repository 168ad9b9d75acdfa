/*
 * Sends form-encoded POST requests to paths on the configured backend host and hands back the
 * response body. submitDeviceInfo builds the field map, runs post on the shared thread pool and
 * reports to the callback on that worker thread, so callbacks run off the main thread. One lazily
 * created instance is shared by all callers.
 */
package com.android.btgame.net;

import android.content.Context;

import com.android.btgame.common.Constants;
import com.android.btgame.common.executor.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.EventReporter;
import app.util.GameUtils;

public class ApiClient {

    public static final String PATH_DEVICE = "api/device";
    public static final String PATH_EVENT = "api/event";

    private static ApiClient instance;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void submitDeviceInfo(final ApiCallback<String> callback, String uniqueId) {
        // LinkedHashMap keeps insertion order, so fields are written to the form in the order they
        // were put in.
        final Map<String, String> fields = new LinkedHashMap<>();
        fields.put(EventReporter.KEY_DEVICE_ID, uniqueId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(PATH_DEVICE, fields);
                } catch (IOException e) {
                    // An I/O error or a non-2xx status ends here, and String.valueOf turns a null
                    // message into the text "null".
                    callback.onFailure(String.valueOf(e.getMessage()));
                    return;
                }
                // Sits outside the try, so an exception thrown by onSuccess is not turned into an
                // onFailure call.
                callback.onSuccess(body);
            }
        });
    }

    /** POSTs the fields form-encoded to the backend and returns the body of a 2xx answer. */
    public String post(String path, Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field, e.g. device_id=, rather than being dropped.
            String value = field.getValue() == null ? "" : field.getValue();
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(
                GameUtils.resolveUrl(Constants.URL_BASE_HOST, path)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Integer division keeps only the hundreds digit, so 200 to 299 pass, while e.g. 500
            // throws "HTTP 500", which submitDeviceInfo passes to onFailure.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            // The whole body is buffered in memory and decoded as UTF-8.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path, so the connection is always released.
            conn.disconnect();
        }
    }
}
