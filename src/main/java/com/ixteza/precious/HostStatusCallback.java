package com.ixteza.precious;

class HostStatusCallback implements PreciousReachability.Callback {
    HostStatusCallback(HostReachabilityTest runnable)
    {
        this.runnable = runnable;
    }

    // Callback called on reachability test passed.
    @Override
    public void onReachabilityTestPassed(final int pingMS)
    {
        // The host is identified to the engine only by the task's port.
        PreciousJNI.nativeSetHostStatus(runnable.task.port, true, pingMS);
    }

    // Callback called on reachability test failed.
    @Override
    public void onReachabilityTestFailed()
    {
        // A failed test always reports a ping of 0.
        PreciousJNI.nativeSetHostStatus(runnable.task.port, false, 0);
    }

    private HostReachabilityTest runnable;
}
