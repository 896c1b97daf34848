/*
 * An AI player calls a color. It chooses on its first tick, sets the top color, plays a sound and
 * moves the AI's mouth. A bubble with that color then shows until a 1500 ms countdown runs out and
 * the mode closes.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.Point;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeColorCallAI extends ModeColorCall {

	private int countdown;
	private final Point pos = new Point();
	private int player_index;

	public ModeColorCallAI(Main app, int playerIndex) {
		super(app, (byte) 17);
		countdown = 1500;
		player_index = playerIndex;
		// -1 marks a color not yet chosen, so draw shows no bubble until the first tick.
		color = -1;
	}

	@Override
	public void draw() {
		app.drawBackground();
		app.drawAllCards(false);
		if (color != -1) {
			boolean mirror = Main.getAIMouthPos_o(player_index, pos);
			// Bit 0x80 of the countdown flips every 128 ms and shifts the bubble 2 pixels. y uses
			// the countdown plus 64, so it moves a quarter period out of step with x and the
			// bubble jiggles.
			if ((countdown & 0x80) != 0)
				pos.x += 2;
			if (((countdown + 64) & 0x80) != 0)
				pos.y += 2;
			app.drawBubble(pos.x, pos.y, Main.SPR_HINT_RED + color, mirror);
		}
	}

	@Override
	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		countdown = in.readInt();
		player_index = in.readInt();
	}

	@Override
	public boolean processInput(Main.UserInput in) {
		return super.processInput(in);
	}

	@Override
	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeInt(countdown);
		out.writeInt(player_index);
	}

	@Override
	public boolean tick(int delta) {
		if (color == -1) {
			color = app.aiCallColor(player_index);
			app.topCardColor = color;
			app.playSound(19);
			// aiPlayers is indexed from 0 for player 1, hence the minus one.
			app.aiPlayers[player_index - 1].mouthSpeak(700);
		}
		countdown -= delta;
		if (countdown <= 0) {
			closeMode(false);
			return true;
		}
		return false;
	}
}
