/*
 * Checks that launching the activity reads the settings from config.bin and the won and lost
 * counts from stats.bin, then draws the start menu on the canvas while music plays.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.IOException;

/** The launcher activity opens the start menu, reads config.bin and stats.bin, plays music. */
public class StartTest extends GameTest {
	@Test
	public void startShowsTheStartMenuWithTheSavedSettingsAndStatistics() throws IOException {
		android.content.Context app = RuntimeEnvironment.getApplication();
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("config.bin", 0))) {
			// Five setting bytes and then the play limit as an int; the third byte, 0b0101, must
			// come back unchanged as playersInGame.
			out.write(new byte[] {3, 7, 0b0101, 0, 5});
			out.writeInt(300);
		}
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("stats.bin", 0))) {
			out.writeInt(4);
			out.writeInt(2);
		}
		start();
		tick(200);
		// After 200 ms of ticks the mode must be the one with id 2, whose first five items are
		// checked in order below.
		assertEquals(2, mode().id());
		int[] items = field(mode(), "items");
		assertEquals(5, (byte) field(mode(), "num_items"));
		assertArrayEquals(new int[] {R.string.new_game, R.string.settings, R.string.about, R.string.statistics,
				R.string.exit}, java.util.Arrays.copyOf(items, 5));
		Bitmap screen = ((BitmapDrawable) ((Main.CanvasView) main.findViewById(R.id.canvas)).getDrawable()).getBitmap();
		// A non-zero pixel at 420, 420 shows that something was drawn into the canvas bitmap.
		assertNotEquals(0, screen.getPixel(420, 420));
		assertEquals(300, main.config.playLimit);
		assertEquals(0b0101, main.config.playersInGame);
		assertEquals(4, main.stats.won);
		assertEquals(2, main.stats.lost);
		assertTrue(((MusicPlayer) field(main, "mus")).getPosition() >= 0);
	}
}
