/*
 * Base for the modes that choose a wild card's color. color is saved as an int after the parent's
 * state, and input goes only to the environment handler, so processInput returns false.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class ModeColorCall extends MauMode {
	public int color;

	ModeColorCall(Main app, byte id) {
		super(app, id);
	}
	
	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		color = in.readInt();
	}
	
	public boolean processInput(Main.UserInput in) {
		app.environmentProcessInput(in);
		return false;
	}

	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeInt(color);
	}

}
