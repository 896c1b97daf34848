/*
 * Checks that stopping the activity saves the running game and that the next start resumes it with
 * the same cards, scores, player on move, music track and position, and the card still in flight.
 * Save files with other headers give the plain start menu. config.bin loading is checked through
 * Main.MauConfig.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.elnerel.MauMau3.mode.ModeCardFlyToDiscard;
import com.elnerel.MauMau3.mode.ModeMenu;

import org.junit.Test;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** onStop saves the game, the next start resumes it; config.bin as Settings keeps it. */
public class SaveTest extends GameTest {
	/**
	 * Flattens the six containers in a fixed order into one array, with -1 before each container's
	 * cards, so a card moved between containers changes the array; e.g. a 2-card base pile then an
	 * empty discard pile gives -1, c0, c1, -1, ...
	 */
	static int[] cards(Main m) {
		int[] all = new int[0];
		for (com.elnerel.MauMau3.player.CardContainer c : new com.elnerel.MauMau3.player.CardContainer[] {
				m.basePile, m.discardPile, m.players[0], m.players[1], m.players[2], m.players[3]}) {
			int n = all.length;
			all = Arrays.copyOf(all, n + c.numCards() + 1);
			all[n] = -1;
			for (int i = 0; i < c.numCards(); ++i)
				all[n + 1 + i] = c.get(i);
		}
		return all;
	}

	@Test
	public void stopSavesAndTheNextStartResumesTheSameGame() {
		startGame(0b1011);
		main.players[3].score = 42;
		main.config.musicVol = -5;
		main.config.save(main);
		MusicPlayer mus = field(main, "mus");
		mus.pause();
		mus.setPosition(1234);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The first center press may not start a card flight, so the test moves up and presses
		// again to reach ModeCardFlyToDiscard.
		if (!(mode() instanceof ModeCardFlyToDiscard)) {
			key(KeyEvent.KEYCODE_DPAD_UP);
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		tick(200);
		Class<?> flying = mode().getClass();
		int[] before = cards(main);
		int track = field(main, "currMusicIndex");
		int onMove = main.playerOnMove;
		key(KeyEvent.KEYCODE_MENU);
		// Tearing the activity down is what writes the save that the second start must read.
		controller.pause().stop().destroy();

		start();
		assertTrue(mode() instanceof ModeMenu);
		assertEquals(R.string._continue, ((int[]) field(mode(), "items"))[0]);
		assertArrayEquals(before, cards(main));
		assertEquals(42, main.players[3].score);
		assertEquals(onMove, main.playerOnMove);
		assertEquals(track, (int) field(main, "currMusicIndex"));
		int pos = ((MusicPlayer) field(main, "mus")).getPosition();
		// Music was paused at 1234 ms before saving, so the resumed position may only run a little
		// past it.
		assertTrue(pos + " ms", pos >= 1234 && pos < 1234 + 100);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(flying, mode().getClass());
		assertEquals(300, (int) field(mode(), "countdown"));
	}

	void writeSave(int version, int... bytes) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
				org.robolectric.RuntimeEnvironment.getApplication().getFileStreamPath("SaveGame.bin")))) {
			out.writeInt(version);
			for (int b : bytes)
				out.writeByte(b);
		}
	}

	@Test
	public void saveOfAnotherVersionOrABadOneGivesTheStartMenu() throws IOException {
		// Each file is an int header followed by raw bytes; neither 17 with 6, 0 nor 18 with 99
		// may be taken as a save.
		writeSave(17, 6, 0);
		start();
		assertEquals(R.string.new_game, ((int[]) field(mode(), "items"))[0]);
		controller.pause().stop().destroy();
		writeSave(18, 99);
		start();
		assertEquals(R.string.new_game, ((int[]) field(mode(), "items"))[0]);
	}

	@Test
	public void configLoadKeepsYouInAndOnlyFourSeats() throws IOException {
		start();
		try (DataOutputStream out = new DataOutputStream(main.openFileOutput("config.bin", 0))) {
			out.write(new byte[] {3, 7, (byte) 0xf6, 0, 5});
			out.writeInt(400);
		}
		Main.MauConfig c = new Main.MauConfig();
		c.load(main);
		// The third byte 0xf6 must come back as 0b0111: bit 0 set and every bit above the fourth
		// dropped.
		assertEquals(0b0111, c.playersInGame);
		assertEquals(400, c.playLimit);
		assertEquals(5, c.numDeal);
	}
}
