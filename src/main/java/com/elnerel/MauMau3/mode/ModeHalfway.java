/*
 * Abstract base for modes that carry one card with a countdown and a float position. It saves and
 * restores these after the base state in the order card, countdown, x, y, and passes input only to
 * the environment handler, returning false.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class ModeHalfway extends MauMode {
	protected int countdown;
	protected float x, y;
	protected byte card;

	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		card = in.readByte();
		countdown = in.readInt();
		x = in.readFloat();
		y = in.readFloat();
	}

	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeByte(card);
		out.writeInt(countdown);
		out.writeFloat(x);
		out.writeFloat(y);
	}

	ModeHalfway(Main app, byte id, byte card_) {
		super(app, id);
		card = card_;
	}

	public boolean processInput(Main.UserInput ks) {
		app.environmentProcessInput(ks);
		return false;
	}
}
