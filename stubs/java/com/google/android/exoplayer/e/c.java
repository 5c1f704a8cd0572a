// Stand-in for ExoPlayer r1's manifest fetcher (shrunk name e.c): a single load fetches the URL over HTTP on
// a background thread and reports the body, through the parser it was given, or the IOException, to the
// callback on the given looper.
package com.google.android.exoplayer.e;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class c<T> {
    // Turns a fetched body into the manifest.
    public interface a<T> {
        T a(String url, String body) throws IOException;
    }

    private final a<T> parser;
    private final String contentId;
    private final String url;
    private final String userAgent;

    public c(a<T> parser, String contentId, String url, String userAgent) {
        this.parser = parser;
        this.contentId = contentId;
        this.url = url;
        this.userAgent = userAgent;
    }

    // Loads the manifest once.
    public void a(Looper looper, final d<T> callback) {
        final Handler handler = new Handler(looper);
        new Thread(() -> {
            try {
                final T manifest = parser.a(url, fetch());
                handler.post(() -> callback.onManifest(contentId, manifest));
            } catch (final IOException e) {
                handler.post(() -> callback.onManifestError(contentId, e));
            }
        }, "ManifestFetcher").start();
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", userAgent);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
