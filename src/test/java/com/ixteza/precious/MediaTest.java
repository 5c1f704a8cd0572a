/*
 * Drives VideoTexture sprites and MediaService through Robolectric's MediaPlayer shadow. The
 * @Before registers two media files that each last 1000 ms, and a create listener that keeps the
 * newest player's shadow in player so tests can read its data source and state.
 */
package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Media played through the host's MediaPlayer: a video sprite, and MediaService. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	/**
	 * A one-slot array, so that the create listener lambda can store the newest shadow.
	 */
	private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

	@Before
	public void start()
	{
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		// Players refuse calls in the wrong state, as the platform's do.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
			player[0] = shadow;
		});
		for (String file : new String[] {"/media/a.mp4", "/media/b.mp3"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(1000, 0));
		Engine.clear();
	}

	@Test
	public void spritePlaysFinishesAndPlaysAgain()
	{
		int id = VideoTexture.initVideoSprite();
		// Two rounds show that a finished sprite can be played again under the same id.
		for (int round = 0; round < 2; round++)
		{
			Engine.clear();
			VideoTexture.playVideoSprite("/media/a.mp4", false, id);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("nativeVideoReady(" + id + ", 0, 0)", Engine.last("nativeVideoReady"));
			assertNull(Engine.last("nativeVideoFinished"));
			// 1100 ms passes the 1000 ms duration, so the completion fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			assertEquals("nativeVideoFinished(" + id + ")", Engine.last("nativeVideoFinished"));
		}
		VideoTexture.finishVideoSprite(id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void spriteWhoseFileCannotBeOpenedIsReleased() throws Exception
	{
		// Setting this path as the data source throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/media/missing.mp4"), new IOException("missing"));
		int id = VideoTexture.initVideoSprite();
		Field instances = VideoTexture.class.getDeclaredField("instances");
		instances.setAccessible(true);
		// The sprite object is taken from the private static instances map before play, so it can
		// still be checked after the failure.
		VideoTexture$VideoInstance sprite = ((Map<Integer, VideoTexture$VideoInstance>) instances.get(null)).get(id);
		VideoTexture.playVideoSprite("/media/missing.mp4", false, id);
		assertNull(sprite.getSurfaceTexture()); // cleaned up: its player and surface released
	}

	@Test
	public void servicePlaysTheFileItIsGiven()
	{
		ServiceController<MediaService> service = Robolectric.buildService(MediaService.class).create();
		// One player serves every start request.
		for (String file : new String[] {"/media/b.mp3", "/media/a.mp4"})
		{
			service.get().onStartCommand(new Intent().putExtra("filename", file), 0, 1);
			// Each start sets the new file and starts it, so the player ends each round in
			// STARTED.
			assertEquals(DataSource.toDataSource(file), player[0].getDataSource());
			assertEquals(State.STARTED, player[0].getState());
		}
		// A start naming no file, such as a sticky restart's null intent, leaves playback as it is.
		service.get().onStartCommand(null, 0, 3);
		// An intent without a filename extra acts the same as the null one.
		service.get().onStartCommand(new Intent(), 0, 4);
		assertEquals(State.STARTED, player[0].getState());
		service.destroy();
		assertEquals(State.END, player[0].getState()); // released
	}
}
