/*
 * Checks music, sound effects and the animated room by reaching into Main's private fields mus,
 * sndPool, clock, spider and gramo. The music tests wait in real time for the player thread. The
 * other tests drive the room with taps and timerTick.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Music, sounds and the room. */
public class RoomTest extends GameTest {
	@Test
	public void musicAdvancesAndTheTimerStartsAnotherTrackWhenItEnds() throws InterruptedException {
		start();
		// Waits up to 200 × 10 ms of real time for the first track to finish, since it plays on
		// its own thread.
		MusicPlayer first = field(main, "mus");
		for (int i = 0; i < 200 && !first.isFinished(); ++i)
			Thread.sleep(10);
		assertTrue(first.isFinished());
		assertTrue(first.getPosition() > 1000);
		// A single tick swaps mus for a new MusicPlayer once the current one is finished.
		tick(40);
		MusicPlayer next = field(main, "mus");
		assertNotSame(first, next);
		for (int i = 0; i < 200 && next.getPosition() <= 0; ++i)
			Thread.sleep(10);
		assertTrue(next.getPosition() > 0);
	}

	@Test
	public void gramophoneTapMutesAndUnmutesTheMusic() {
		startGame(0b0011);
		// The tap lands on the gramophone at bitmap (316, 227). It flips musicVol between 5 and
		// -5, keeping the level, and drops or restarts the player thread.
		tap(256 + 60, 147 + 80);
		assertEquals(-5, main.config.musicVol);
		assertEquals(null, field(field(main, "mus"), "thrd"));
		tap(256 + 60, 147 + 80);
		assertEquals(5, main.config.musicVol);
		assertTrue(field(field(main, "mus"), "thrd") != null);
	}

	@Test
	public void soundsAreLoadedAndPlayedAtTheSetVolume() throws IOException {
		start();
		// snd0 to snd28 are checked as RIFF files, which carry "WAVE" at bytes 8 to 11.
		for (int i = 0; i < 29; ++i) {
			AssetFileDescriptor fd = main.getAssets().openFd("snd/snd" + i + ".wav");
			byte[] head = new byte[12];
			try (InputStream in = fd.createInputStream()) {
				assertEquals(12, in.read(head));
			}
			assertEquals("WAVE", new String(head, 8, 4));
		}
		main.config.soundsVol = 5;
		ShadowSoundPool pool = shadowOf((SoundPool) field(main, "sndPool"));
		// Moving the cursor plays a sound. Its left volume should be 0.26 at soundsVol 5.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		List<ShadowSoundPool.Playback> played = field(pool, "playedSounds");
		assertEquals(0.26f, played.get(played.size() - 1).leftVolume, 1e-6);
	}

	@Test
	public void clockComesOutOnItsOwnAndTheSpiderWhenTapped() {
		startGame(0b0011);
		main.config.musicVol = 0;
		Object clock = field(main, "clock");
		Object spider = field(main, "spider");
		// A tap at bitmap (421, 89) brings out the spider on the next tick. The clock needs no tap
		// and comes out within 160 s of ticks.
		tap(321 + 100, 49 + 40);
		tick(40);
		assertEquals(1, (int) field(spider, "mode"));
		for (int ms = 0; ms < 160000 && (int) field(clock, "mode") == 0; ms += 40)
			tick(40);
		assertEquals(1, (int) field(clock, "mode"));
	}

	@Test
	public void gramophoneTurnsWhileMusicPlaysAndFacesReact() {
		// Idle faces react at random, so all three opponents are watched for 20 s of your turn.
		startGame(0b1111);
		Object gramo = field(main, "gramo");
		Set<Integer> phases = new HashSet<>(), faces = new HashSet<>();
		for (int ms = 0; ms < 20000; ms += 40) {
			tick(40);
			// crankPhase is collected each tick; 5 distinct values show the crank turning.
			phases.add(field(gramo, "crankPhase"));
			for (int ai = 0; ai < 3; ++ai)
				faces.add(ai * 100 + main.aiPlayers[ai].eyes * 10 + main.aiPlayers[ai].mouth);
		}
		assertEquals(5, phases.size());
		assertTrue("a face reacted", faces.size() > 3);
	}
}
