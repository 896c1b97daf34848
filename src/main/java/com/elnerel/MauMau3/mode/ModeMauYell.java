/*
 * Counts down from 800 ms, closes the mode when the time is up, and draws the table with a shaking
 * bubble at the player's mouth.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.Point;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Shows the "1!" bubble at the player's mouth for 800 ms, then closes.
 */
public class ModeMauYell extends MauMode {

	private int countdown = 800;
	private int player_index;
	private final Point pos = new Point();

	public ModeMauYell(Main app, int index) {
		super(app, (byte) 18);
		player_index = index;
	}

	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		player_index = in.readInt();
		countdown = in.readInt();
	}

	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeInt(player_index);
		out.writeInt(countdown);
	}

	public boolean processInput(Main.UserInput ks) {
		app.environmentProcessInput(ks);
		return false;
	}

	public boolean tick(int millisec) {
		boolean rc = false;
		if ((countdown -= millisec) <= 0) {
			closeMode(false);
			rc = true;
		}
		// true is returned only on the tick that closes the mode.
		return rc;
	}

	public void draw() {
		app.drawBackground();
		app.drawAllCards(false);
		boolean mirror = Main.getAIMouthPos_o(player_index, pos);
		// shake the bubble a little
		if ((countdown & 128) != 0)
			pos.x += 2;
		// Bit 128 flips every 128 ms, and the +64 shift makes the vertical jolt trail the
		// horizontal one by 64 ms.
		if (((countdown + 64) & 128) != 0)
			pos.y += 2;
		app.drawBubble(pos.x, pos.y, Main.SPR_1_EXCLAM, mirror);
	}
}
