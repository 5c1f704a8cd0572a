/*
 * Runs one IMAPS session on behalf of native code. ImapConnect records the host and port and
 * replaces the shared static imapClient on the AsyncTask thread pool. ImapLogin escapes the
 * credentials into a LOGIN line for ImapSendCommand, whose tasks write each line and read its
 * reply. The connect result and each tagged reply reach native code in onPostExecute. Commands use
 * imapClient, so they have to follow a successful nativeImapConnectResponse.
 */
package com.ixteza.precioussocial;

import android.os.AsyncTask;

import com.ixteza.precious.PreciousJNI;
import com.ixteza.precious.PreciousLog;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.imap.IMAPClient;
import org.apache.commons.net.imap.IMAPSClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Single shared IMAP connection driven from native code. Connect runs on the thread pool and
 * commands one at a time on commandExecutor, and results come back through the native callbacks.
 */
public class Email
{
    /**
     * Replaced on each connect and set to null by ImapLogout. Command tasks read it from the
     * commandExecutor thread.
     */
    static IMAPClient imapClient = null;
    static String serverHost;
    /**
     * The default IMAPS port, used until ImapConnect overwrites it.
     */
    static int serverPort = IMAPSClient.DEFAULT_IMAPS_PORT;

    static String logTag = "Email";
    static final Executor commandExecutor = Executors.newSingleThreadExecutor();

private static class ImapCommandTask
    extends AsyncTask<Void, Void, String>
{
    public String cmd;
    public String tag;

private ImapCommandTask()
{
}

        @Override protected String doInBackground(Void... params)
        {
            try
            {
                // Runs on commandExecutor, one command at a time, so each reply is read by the
                // task that sent its command.
                imapClient.sendData(cmd);
                return (imapClient.getReplyString());
            } catch(Exception e)
            {
                PreciousLog.e(logTag, "ImapSendCommand excepted! \n" + e + "\n");
                e.printStackTrace();
            }
            // A send failure gives native code a null reply.
            return (null);
        }

        @Override protected void onPostExecute(final String result)
        {
            // onPostExecute runs on the main thread. The tag given to ImapSendCommand comes back
            // with the reply so native code can match the two.
            nativeImapResponse(PreciousJNI.StringToBytes(tag), PreciousJNI.StringToBytes(result));
        }
    }

    private static class ImapConnectTask
        extends AsyncTask<Void, Void, Void>
    {
        /**
         * Stays false unless connect returns, so any exception is reported as a failure.
         */
        private boolean connected;
        @Override protected Void doInBackground(Void... params)
        {
            try
            {
                // Any earlier client is disconnected before it is replaced.
                if(imapClient != null) imapClient.disconnect();
                // In implicit mode, TLS starts as soon as the socket connects rather than after a
                // STARTTLS command.
                imapClient = new IMAPSClient("TLS", true);
                ((IMAPSClient) imapClient).setEndpointCheckingEnabled(true);
                // 60 * 1000 gives a 60000 ms timeout.
                imapClient.setDefaultTimeout(60 * 1000);
                // Echoes protocol traffic to standard output; the true flag hides the LOGIN
                // arguments in that output.
                imapClient.addProtocolCommandListener(new PrintCommandListener(System.out, true));
                imapClient.connect(serverHost, serverPort);
                connected = true;
            } catch(Exception e)
            {
                PreciousLog.e(logTag, "ImapConnect excepted! \n" + e);
            }
            return (null);
        }

        @Override protected void onPostExecute(Void param)
        {
            nativeImapConnectResponse(connected);
        }
    }

    /**
     * Returns true at once; the real outcome arrives later through nativeImapConnectResponse.
     */
    public static boolean ImapConnect(String host, int port)
    {
        serverPort = port;
        serverHost = host;
        new ImapConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return (true);
    }

    public static boolean ImapLogin(String user, String pass)
    {
        // A CR or LF would end the LOGIN line early and let the rest be read as another command,
        // so such input is refused before anything is sent.
        if(containsLineBreak(user) || containsLineBreak(pass))
        {
            PreciousLog.e(logTag, "ImapLogin: credentials contain line breaks");
            return (false);
        }
        // AAA1 serves as both the IMAP tag on the line and the tag handed back with the reply.
        return (ImapSendCommand("AAA1", "AAA1 LOGIN " + quoteImapString(user) + " " + quoteImapString(pass)));
    }

    private static boolean containsLineBreak(String value)
    {
        return value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0);
    }

    private static String quoteImapString(String value)
    {
        // Backslashes are doubled before quotes are escaped so the added escapes are not doubled
        // again; for example, a"b becomes "a\"b" and a\b becomes "a\\b".
        String text = String.valueOf(value);
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Always returns true. A failure is only logged; the client is still disconnected and dropped.
     */
    public static boolean ImapLogout()
    {
        try
        {
            try
            {
                imapClient.logout();
            } finally
            {
                imapClient.disconnect();
                imapClient = null;
            }
        } catch(Exception e)
        {
            PreciousLog.e(logTag, "ImapLogout excepted! \n" + e);
        }
        return (true);
    }

    /**
     * Returns true once the task is queued. Tasks run in the order they were submitted, and each
     * reply comes back with its tag through nativeImapResponse.
     */
    public static boolean ImapSendCommand(String tag, String cmd)
    {
        ImapCommandTask command = new ImapCommandTask();
        command.tag = tag;
        command.cmd = cmd;
        command.executeOnExecutor(commandExecutor);
        return (true);
    }

    public native static void nativeImapConnectResponse(boolean result);

    public native static void nativeImapResponse(byte[] tag, byte[] msg);
}
