/*
 * HostPingTask posts this on each timer tick. It starts one reachability check for the task's host
 * and port, and HostStatusCallback passes the result to native.
 */
package com.ixteza.precious;

class HostReachabilityTest implements Runnable {
    @Override
    public void run()
    {
        try
        {
            PreciousReachability.Callback cb = new HostStatusCallback(this);

            PreciousReachability reachability = new PreciousReachability(PreciousJNI.appContext, task.host, task.port, cb);
            reachability.execute();

        }
        catch (Exception e)
        {

        }
    }

    HostReachabilityTest(HostPingTask task)
    {
        this.task = task;
    }

    final HostPingTask task;
}
