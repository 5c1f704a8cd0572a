// Stand-in for the Facebook SDK's GraphRequestBatch: executeAsync completes each request (with the error
// response GraphRequest gives here), then the batch callbacks, later on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GraphRequestBatch {
    private final List<GraphRequest> requests;
    private final List<Callback> callbacks = new ArrayList<>();

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = Arrays.asList(requests);
    }

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GraphRequest request : requests) {
                request.completeWithError();
            }
            for (Callback callback : callbacks) {
                callback.onBatchCompleted(this);
            }
        });
    }
}
