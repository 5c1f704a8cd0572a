package com.ixteza.precious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer.ExoPlayer;
import com.jallalio.myeye.Engine;
import com.jallalio.myeye.MyEyeNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * A video sprite streaming HLS from a playlist served on 127.0.0.1: the playlist fetch reaches the
 * player, or its failure leaves the player without renderers.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamTextureTest
{
	private HttpServer server;
	private String userAgent;

	@Before
	public void start() throws Exception
	{
		// Port 0 picks a free port, which play() reads back through getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/live.m3u8", exchange -> {
			// Records the request's User-Agent for the check in playlistReachesPlayer.
			userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			// A minimal ended playlist with one 2-second segment. The segment itself is never
			// served.
			byte[] body = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Robolectric.buildActivity(MyEyeNativeActivity.class).setup();
		// Cleared after setup so calls made while the activity starts don't count.
		Engine.clear();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	@Test
	public void playlistReachesPlayer() throws Exception
	{
		PreciousExoPlayer player = play("/live.m3u8", VideoStreamTexture.initVideoSprite());
		assertEquals("Precious", userAgent);
		assertNotNull(player.renderers);
		assertEquals(ExoPlayer.STATE_PREPARING, player.exoPlayer.getPlaybackState()); // preparing with the renderers
		assertTrue(player.exoPlayer.getPlayWhenReady()); // the surface was valid, so playback was asked for
		assertNull(Engine.last("nativeVideoFailed"));

		// The renderer reports the video's size: the engine is told the new size.
		player.onVideoSizeChanged(640, 360, 1f);
		assertTrue(Engine.last("nativeVideoReady").endsWith(", 640, 360)"));

		// Released, the player may still deliver a commit it had queued: it is ignored.
		player.release();
		// A commit arriving after release must not bring back a player.
		player.onPlayWhenReadyCommitted();
		assertNull(player.exoPlayer);
	}

	@Test
	public void playingAgainReleasesTheReplacedPlayer() throws Exception
	{
		int id = VideoStreamTexture.initVideoSprite();
		PreciousExoPlayer player = play("/live.m3u8", id);
		ExoPlayer first = player.exoPlayer;
		assertTrue(first.getPlayWhenReady());
		play("/live.m3u8", id);
		assertNotSame(first, player.exoPlayer);
		assertEquals(ExoPlayer.STATE_IDLE, first.getPlaybackState());
		assertFalse(first.getPlayWhenReady());
	}

	@Test
	public void missingPlaylistLeavesPlayerWithoutRenderers() throws Exception
	{
		// No context serves this path, so the playlist fetch fails.
		PreciousExoPlayer player = play("/missing.m3u8", VideoStreamTexture.initVideoSprite());
		assertNull(player.renderers);
		assertEquals(ExoPlayer.STATE_IDLE, player.exoPlayer.getPlaybackState());
	}

	// Asks for playback as the engine does, then waits (bounded) for the GL thread and the fetch.
	@SuppressWarnings("unchecked")
	private PreciousExoPlayer play(String path, int id) throws Exception
	{
		VideoStreamTexture.playVideoSprite("http://127.0.0.1:" + server.getAddress().getPort() + path, false, id);
		// instances is private and read by reflection, so renaming that field breaks these tests.
		Field instances = VideoStreamTexture.class.getDeclaredField("instances");
		instances.setAccessible(true);
		PreciousExoPlayer player = ((Map<Integer, VideoStreamTexture.VideoInstance>) instances.get(null)).get(id).getMediaPlayer();
		// The loop below waits until playVideoSprite has swapped in a new player object and the
		// renderer-builder callback is cleared.
		ExoPlayer replaced = player.exoPlayer;
		// Advances the main looper's clock so tasks delayed up to 500 ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Up to 100 rounds of 50 ms, about 5 s, each running the main tasks the fetch has queued.
		for (int i = 0; i < 100 && (player.exoPlayer == replaced || player.rendererBuilderCallback != null); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A timed-out wait fails here rather than in a later assertion.
		assertNull(player.rendererBuilderCallback);
		return player;
	}
}
