package com.ixteza.precious;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task that posts a host reachability test to the handler's thread
 */
final class HostPingTask extends TimerTask {

    /**
     * host and port are read later by HostReachabilityTest and HostStatusCallback; the engine is
     * told the result by port alone.
     */
    HostPingTask(Handler handler, String host, int port)
    {
        this.handler = handler;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void run()
    {
        // This runs on the Timer thread, so the test is posted to the handler's thread rather than
        // run here.
        handler.post(new HostReachabilityTest(this));
    }

    private Handler handler;
    final String host;
    final int port;
}
