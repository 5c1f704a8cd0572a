// Stand-in for ExoPlayer r1's manifest fetcher: a single load fetches the URL over HTTP on a background thread
// and reports the body, through the parser it was given, or the IOException, to the callback on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ManifestFetcher<T> {
    // Turns a fetched body into the manifest.
    public interface ManifestParser<T> {
        T parse(String url, String body) throws IOException;
    }

    // Hears of the manifest, or of the error that kept it from loading.
    public interface ManifestCallback<T> {
        void onManifest(String contentId, T manifest);

        void onManifestError(String contentId, IOException e);
    }

    private final ManifestParser<T> parser;
    private final String contentId;
    private final String url;
    private final String userAgent;

    public ManifestFetcher(ManifestParser<T> parser, String contentId, String url, String userAgent) {
        this.parser = parser;
        this.contentId = contentId;
        this.url = url;
        this.userAgent = userAgent;
    }

    // Loads the manifest once.
    public void singleLoad(Looper looper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(looper);
        new Thread(() -> {
            try {
                final T manifest = parser.parse(url, fetch());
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
