package com.ixteza.precious;

class PreciousJNI$3$1$1 implements PreciousReachability.Callback {
    PreciousJNI$3$1$1(PreciousJNI$3$1 this$1)
    {
        this.runnable = this$1;
    }

    // Callback called on reachability test passed.
    @Override
    public void onReachabilityTestPassed(final int pingMS)
    {
        PreciousJNI.nativeSetHostStatus(runnable.task.port, true, pingMS);
    }

    // Callback called on reachability test failed.
    @Override
    public void onReachabilityTestFailed()
    {
        PreciousJNI.nativeSetHostStatus(runnable.task.port, false, 0);
    }

    private PreciousJNI$3$1 runnable;
}
