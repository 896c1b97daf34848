package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The base pile first slides from the discard pile back to its place over 1200 ms. Then
 * the shuffle runs and closes this mode instead of starting a deal.
 */
public class ModeReshuffle extends ModeShuffle
{
	private int move_countdown=1200;

	public ModeReshuffle(Main a, MauMode parent)
	{
		super(a, (byte) 4);
		savedParent = parent;
	}
	@Override
	void done()
	{
		closeMode(false);
	}
	@Override
	public void draw() {
		app.drawBackground();
		app.drawContainer(app.humanPlayer, -1);
		app.drawAllAICards();
		app.drawPile(Main.MAU_DISCARD_POS, 254, app.discardPile.back(), app.discardPile.numCards());
		
		if (move_countdown != 0) {
			// base pile moves from the discard pile back to its place
			float ani_t = (float)move_countdown / 1200;
			ani_t = Main.easeInOut.getInterpolation(ani_t);
			app.drawPile((int)(ani_t * 95.0f) + 175, (int)(ani_t * 0.0f) + 254, 15, app.basePile.numCards());
			app.drawPile(Main.MAU_DISCARD_POS, 254, app.discardPile.back(), app.discardPile.numCards());
		} else {
			app.drawPile(175, 254, 15, app.basePile.numCards());
			drawShuffledCards();
		}
	}
	@Override
	public boolean tick(int dt)
	{
		boolean res=false;
		if (move_countdown != 0) {
			move_countdown -= dt;
			if (move_countdown <= 0)
				move_countdown = 0;
			res=true;
		}
		// The shuffle only starts once the slide ends; on that tick it gets the same dt.
		if (move_countdown == 0)
			res|=super.tick(dt);
		return res;
	}
	@Override
	public void loadGame(DataInput di) throws IOException
	{
		super.loadGame(di);
		move_countdown=di.readInt();
	}

	@Override
	public boolean processInput(Main.UserInput ui) {
		// Input is ignored, so a reshuffle can't be skipped.
		return false;
	}
	public void saveGame(DataOutput dout) throws IOException
	{
		super.saveGame(dout);
		dout.writeInt(move_countdown);
	}
}
