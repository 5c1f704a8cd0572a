/*
 * Runs a network reachability check off the UI thread. It confirms the active network is
 * connected, resolves the host, and tries a TCP connect with a 2 second timeout. onPostExecute
 * then reports the result to the callback on the UI thread, passing the mobile subtype on success.
 * As with any AsyncTask, an instance runs through execute only once.
 */
package com.ixteza.precious;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class PreciousReachability extends AsyncTask<Void/* Does nothing */,Void/* Does nothing*/, Boolean/* Whether the device is reachable */> {

  private static String logTag = PreciousReachability.class.getSimpleName();

  private Context context;
  private String host;
  private int port;
  /**
   * Stays 0 when there is no connected network or no mobile network info, and that 0 is still
   * passed on success.
   */
  private int networkSubtype = 0;
  private Callback callback;

  public interface Callback {
    public void onReachabilityTestPassed(int networkSubtype);
    public void onReachabilityTestFailed();
  }

  public PreciousReachability(Context context, String host, int port, Callback reachabilityCallback) {
    // Keeps only the application context, so the task holds no activity while it runs.
    this.context = context.getApplicationContext();
    this.host = host;
    this.port = port;
    this.callback = reachabilityCallback;
  }

  // Attempts to resolve the given host name to an IP address. Returns null on failure.
  private static InetAddress resolveHost(String host) {
    try {
      return InetAddress.getByName(host);
    } catch (UnknownHostException e) {
      return null;
    }
  }

  // Attempts to connect to the given address and port. Returns true on success.
  private static boolean connectTo(InetAddress address, int port) {
    Socket socket = new Socket();
    InetSocketAddress socketAddr = new InetSocketAddress(address, port);
    try {
      // A refused connection and a timeout both raise IOException and give false.
      socket.connect(socketAddr, 2000/* ms */);
    } catch (IOException e) {
      return false;
    } finally {
      if (socket.isConnected()) {
        try {
          socket.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Reached only when connect returned without throwing.
    return true;
  }

  @Override
  protected Boolean doInBackground(Void[] voids) {
    boolean isConnected = false;
    ConnectivityManager cm =
      (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // With no connected active network, DNS and the socket are skipped and the result is false.
    if (ni != null && ni.isConnected()) {
      isConnected = true;

      // The mobile network's subtype is recorded even when the active connection is another type.
      ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if ( ni != null ) {
        networkSubtype = ni.getSubtype();
        PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "isConnected Mobile subtype: " + networkSubtype );
      }
    }
    if (isConnected) {
      InetAddress address = resolveHost(host);
      if (address != null) {
        return connectTo(address, port);
      }
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean reachabilityPassed) {
    super.onPostExecute(reachabilityPassed);
    if (callback != null) {
      // Unboxed directly; doInBackground only returns true or false.
      if (reachabilityPassed) {
        callback.onReachabilityTestPassed(networkSubtype);
      } else {
        callback.onReachabilityTestFailed();
      }
    }
  }
}
