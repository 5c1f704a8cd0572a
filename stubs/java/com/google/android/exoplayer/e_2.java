// Stand-in for ExoPlayer r1's player (shrunk name e_2). A renderer is not rebuilt, so this player plays
// nothing: it keeps its state (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended), play-when-ready,
// position and duration, and tells its listeners (on the thread that made it) of each change. Prepared
// with renderers that cannot prepare, it stays preparing, its duration unknown (-1).
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class e_2 {
    private final Handler handler;
    private final List<g> listeners = new CopyOnWriteArrayList<>();
    private int state = 1;
    private boolean playWhenReady;
    private long position;
    private long duration = -1;

    e_2() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // Adds a listener.
    public void a(g listener) {
        listeners.add(listener);
    }

    // Prepares with the renderers.
    public synchronized void a(f... renderers) {
        state = 2;
        tellStateChanged();
    }

    // Sends a message (such as the surface) to a renderer; the renderers draw nothing, so none acts on it.
    public void a(f target, int messageType, Object message) {
    }

    // Sends a message to a renderer and waits until it is handled; as above.
    public void b(f target, int messageType, Object message) {
    }

    // Sets play-when-ready; each call is committed, and said so, once the change is made.
    public synchronized void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            tellStateChanged();
        }
        handler.post(() -> {
            for (g listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    // Seeks to a position in milliseconds.
    public synchronized void a(long positionMs) {
        position = positionMs;
    }

    // Releases the player: it goes idle and tells no one anything more.
    public synchronized void c() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = 1;
        playWhenReady = false;
    }

    // The playback state.
    public synchronized int a() {
        return state;
    }

    // Play-when-ready.
    public synchronized boolean b() {
        return playWhenReady;
    }

    // The duration in milliseconds, -1 while unknown.
    public synchronized long d() {
        return duration;
    }

    // The position in milliseconds.
    public synchronized long e() {
        return position;
    }

    // The position up to which media is buffered; nothing is buffered beyond the position.
    public synchronized long f() {
        return position;
    }

    private void tellStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(() -> {
            for (g listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
