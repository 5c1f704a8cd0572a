package com.ixteza.precious;

class PreciousJNI$3$1 implements Runnable {
    @Override
    public void run()
    {
        try
        {
            PreciousReachability.Callback cb = new PreciousJNI$3$1$1(this);

            // Always tests port 80; task.port is only used to tag the result sent to native.
            PreciousReachability reachability = new PreciousReachability(PreciousJNI.appContext, task.host, 80, cb);
            reachability.execute();

        }
        catch (Exception e)
        {

        }
    }

    PreciousJNI$3$1(PreciousJNI$3 task)
    {
        this.task = task;
    }

    final PreciousJNI$3 task;
}
