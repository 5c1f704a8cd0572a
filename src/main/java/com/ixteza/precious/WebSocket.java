/*
 * Wraps a Java-WebSocket client for one URL. It connects in the constructor and forwards open,
 * text message, close and error events to native code, each tagged with the URL converted by
 * PreciousJNI.StringToBytes so native code can tell sockets apart. send and close do nothing once
 * client is null.
 */
package com.ixteza.precious;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket {
	static String TAG = "WebSocket";
	private WebSocketClient client;
	String url;
	
	public static native void nativeWebSocketDidClose(byte[] url);
	public static native void nativeWebSocketDidError(byte[] url);
	public static native void nativeWebSocketDidRecieveData(byte[] url, byte[] data);
	public static native void nativeWebSocketDidOpen(byte[] url);
	
	
	public WebSocket(String inURL){
		url = inURL;
		client = null;
		// A malformed URL makes URI.create throw, leaving client null; native code then gets an
		// error callback instead of an exception.
		try {
	        client = new WebSocketClient(URI.create(url)) {
	            @Override
	            public void onOpen(ServerHandshake handshakedata) {
	                    PreciousLog.i(TAG, "Connected!");
	                    nativeWebSocketDidOpen(PreciousJNI.StringToBytes(url));
	            }
	
	            @Override
	            public void onMessage(String message) {
                    PreciousLog.i(TAG, String.format("Got string message! %s", message));
                    nativeWebSocketDidRecieveData(PreciousJNI.StringToBytes(url),PreciousJNI.StringToBytes(message));
	            }
	
	            @Override
	            public void onClose(int code, String reason, boolean remote) {
	                nativeWebSocketDidClose(PreciousJNI.StringToBytes(url));
	                PreciousLog.i(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));
	            }
	
	            @Override
	            public void onError(Exception ex) {
	                nativeWebSocketDidError(PreciousJNI.StringToBytes(url));
	                PreciousLog.e(TAG, "Error!", ex);
	            }
	        };
	        // connect returns without waiting; the outcome arrives through onOpen or onError.
	        client.connect();
		}
        catch(Exception e)	{
        	nativeWebSocketDidError(PreciousJNI.StringToBytes(url));
        	e.printStackTrace();
        }
	}

	public void close() {
		if (client != null) {
			client.close();
			// Nulling client makes later send and close calls no-ops.
			client = null;
		}
	}

	public void send(String data){
		if(client!=null)
		{
			client.send(data);
		}
	}

}
