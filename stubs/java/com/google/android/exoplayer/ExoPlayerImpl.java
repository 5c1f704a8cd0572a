// Stand-in for ExoPlayer r1's player implementation. A renderer is not rebuilt, so this player plays nothing: it
// keeps its state, play-when-ready, position and duration, and tells its listeners (on the thread that made it)
// of each change. Prepared with renderers that cannot prepare, it stays preparing, its duration unknown (-1).
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;
    private long duration = -1;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        // A thread with no looper falls back to the main one; r1's player, made on such a thread,
        // throws.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // Adds a listener.
    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    // Prepares with the renderers.
    @Override
    public synchronized void prepare(TrackRenderer... renderers) {
        state = STATE_PREPARING;
        tellStateChanged();
    }

    // Sends a message (such as the surface) to a renderer; the renderers draw nothing, so none acts on it.
    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
    }

    // Sends a message to a renderer and waits until it is handled; as above.
    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
    }

    // Sets play-when-ready; each call is committed, and said so, once the change is made.
    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            tellStateChanged();
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    // Seeks to a position in milliseconds.
    @Override
    public synchronized void seekTo(long positionMs) {
        position = positionMs;
    }

    // Releases the player: it goes idle and tells no one anything more.
    @Override
    public synchronized void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        playWhenReady = false;
    }

    // The playback state.
    @Override
    public synchronized int getPlaybackState() {
        return state;
    }

    // Play-when-ready.
    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    // The duration in milliseconds, -1 while unknown.
    @Override
    public synchronized long getDuration() {
        return duration;
    }

    // The position in milliseconds.
    @Override
    public synchronized long getCurrentPosition() {
        return position;
    }

    // The position up to which media is buffered; nothing is buffered beyond the position.
    @Override
    public synchronized long getBufferedPosition() {
        return position;
    }

    private void tellStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
