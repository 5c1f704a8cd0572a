/*
 * Android service that owns one MediaPlayer for its lifetime. The player is created in onCreate
 * and stopped and released in onDestroy. Each start request resets it and plays the file path
 * given in the "filename" extra. Binding returns the same binder to every client.
 */
package com.ixteza.precious;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.ixteza.precious.PreciousLog.LoggingLevel;

import java.io.IOException;

public class MediaService extends Service implements MediaPlayer.OnCompletionListener {
	
	private static String logTag = "MediaService";
	
	private final IBinder binder;
	private MediaPlayer mediaPlayer;
	
	public MediaService() {
		binder = new LocalBinder(this);
	}
	
	public static class LocalBinder extends Binder {
		public LocalBinder(MediaService service) {	
			
		}
	}
	
	public void testFunction() {
		PreciousLog.Log(logTag, LoggingLevel.INFO, "testFunction");
	}

	@Override
	public IBinder onBind(Intent intent) {
		PreciousLog.Log(logTag, LoggingLevel.INFO, "onBind");
		
		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		PreciousLog.Log(logTag, LoggingLevel.INFO, "onCompletion");		
	}

	@Override
	public void onCreate() {
		PreciousLog.Log(logTag, LoggingLevel.INFO, "onCreate");
		
		mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		PreciousLog.Log(logTag, LoggingLevel.INFO, "onDestroy");
		
		// Playback is stopped and the player released with the service.
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A start without extras, such as a sticky restart's null intent, names no file: nothing to play.
		Bundle data = intent != null ? intent.getExtras() : null;
		if (data == null) {
			return;
		}
		
		PreciousLog.Log(logTag, LoggingLevel.INFO, "onStart with " + data.getString("filename"));
		
		try {
			// Reset returns the player to idle, the only state in which setDataSource is accepted,
			// so a new request replaces the current track.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(data.getString("filename"));
			// prepare is synchronous and blocks onStart on the main thread until the file is
			// ready; load errors are logged and nothing plays.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			PreciousLog.Log(logTag, LoggingLevel.ERROR, "onStart: " + e);
		}
	}

}
