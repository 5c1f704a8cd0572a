package com.ixteza.precious;

class PreciousJNI$3$1 implements Runnable {
    @Override
    public void run()
    {
        try
        {
            PreciousReachability.Callback cb = new PreciousJNI$3$1$1(this);

            PreciousReachability reachability = new PreciousReachability(PreciousJNI.appContext, task.host, task.port, cb);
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
