/*
 * Each Channel is one card back flying out of the base pile at (175, 254) and back. tick re-arms
 * expired channels with a random direction while the overall countdown runs, and drawShuffledCards
 * turns each channel's progress into a position. Once the countdown hits zero, channels stop
 * re-arming, and done() runs on a tick where no channel is still flying. The base done() starts a
 * ModeDeal for the next player.
 */
package com.elnerel.MauMau3.mode;

import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Cards fly out of the base pile and back for 4000 ms on up to 5 channels. Center or a tap
 * skips straight to the deal.
 */
public class ModeShuffle extends MauMode
{
	/**
	 * counter is the flight length in ms and countdown the time left; dir_x, dir_y is the farthest
	 * offset, and sign sets the side of the sideways bow.
	 */
	private static class Channel
	{
		float dir_x;
		float dir_y;
		float sign;
		int counter;
		int countdown;
		void loadGame(DataInput di) throws IOException
		{
			dir_x = di.readFloat();
			dir_y = di.readFloat();
			sign = di.readFloat();
			counter = di.readInt();
			countdown = di.readInt();
			
		}
		void saveGame(DataOutput dout) throws IOException
		{
			dout.writeFloat(dir_x);
			dout.writeFloat(dir_y);
			dout.writeFloat(sign);
			dout.writeInt(counter);
			dout.writeInt(countdown);
		}
	}
	private final Channel[] channels = new Channel[5];
	private int countdown=4000;
	private int snd_countdown;
	int num_channels=channels.length;
	
	public ModeShuffle(Main a)
	{
		this(a, (byte) 3);
	}
	ModeShuffle(Main a, byte id)
	{
		super(a, id);
		for (int i =0; i < channels.length; i++) {
			Channel c = new Channel();
			channels[i] = c;
			// Start times are staggered at 0, 240, 480, 720 and 960 ms. counter stays 0, so
			// nothing is drawn before the first re-arm.
			c.countdown = (i * 1200) / num_channels;
		}
	}
	@Override
	public void draw() {
		super.draw();
		app.drawPile(175, 254, -1, app.basePile.numCards());
		app.drawCursor(app.playerOnMove);
		drawShuffledCards();
	}
	void done()
	{
		app.mode = new ModeDeal(app, app.getNextPlayer());
	}
	@Override
	public boolean processInput(Main.UserInput ui) {
		if (ui.key != KeyEvent.KEYCODE_DPAD_CENTER && (ui.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) == 0)
			return false;
		app.playSound(21);
		done();
		return true;
	}
	@Override
	public boolean tick(int dt) {
		countdown -= dt;
		boolean done = false;
		if (countdown <= 0) {
			countdown = 0;
			done = true;
		}
		for (int i = num_channels; --i>=0;) {
			Channel c = channels[i];
			c.countdown -= dt;
			if (c.countdown <= 0) {
				// After the overall countdown ends, an expiring channel goes idle instead; a
				// channel still flying clears done and delays the deal.
				if (countdown != 0) {
					// A new flight lasts 800 to 1599 ms, with the random direction scaled to a
					// length of 82 to 137.
					c.counter = c.countdown = 800 + Main.rndGen.nextInt(800);
					c.dir_x = Main.rndGen.nextInt(600) - 300;
					c.dir_y = Main.rndGen.nextInt(600) - 300;
					float spd = 82 + Main.rndGen.nextInt(56);
					c.sign = -1.0f;
					spd = spd / (float)Math.sqrt(c.dir_x * c.dir_x + c.dir_y * c.dir_y);
					c.dir_x *= spd;
					c.dir_y *= spd;
				} else c.counter = c.countdown = 0;
			}
			else if (c.counter != 0) 
				done = false;
		}
		
		snd_countdown -= dt;
		if (snd_countdown <= 0) {
			app.playSound(6 + Main.rndGen.nextInt(6));
			snd_countdown = 250 + Main.rndGen.nextInt(100);
		}
		if (done)
			done();
		return true;
	}
	
	void drawShuffledCards() {
		int i = num_channels;
		while (--i >= 0) {
			Channel c = channels[i];
			if (c.counter != 0) {
				float t = 1.0f - (float)c.countdown / c.counter;
				
				float left_x = -c.dir_y;
				float left_y = c.dir_x;
				float sign = 1.0f;
				// The second half mirrors the first, so the card reaches dir at t = 0.5, returns,
				// and its bow flips side.
				if (t >= 0.5f) {
					t = 1.0f - t;
					sign = -sign;
				}
				float inout = 0.5f * Main.easeInOut.getInterpolation(t * 2.0f);
				float x = inout * c.dir_x * 2.0f;
				float y = inout * c.dir_y * 2.0f;
				// Folding at 0.25 makes the bow grow, then shrink, in each half, along the
				// perpendicular of dir.
				if (t >= 0.25f)
					t = 0.5f - t;
				inout = 0.25f * c.sign * sign * 2.0f * Main.easeOut.getInterpolation(t * 3.0f);
				x += inout * left_x; 
				y += inout * left_y;
				app.drawCard(175.0f + x, 254.0f + y, (byte)15, 1.0f);
			}
		}
		app.drawCard(175.0f, 254.0f, (byte)15, 1.0f);
		
		// Scores are shown only for id 3.
		if (id() == 3)
		     app.showAllScores();
	}
	@Override
	public void loadGame(DataInput di) throws IOException
	{
		super.loadGame(di);
		countdown=di.readInt();
		snd_countdown=di.readInt();
		// All five channels are read whatever num_channels holds, matching saveGame.
		num_channels=di.readInt();
		for (Channel c: channels)
			c.loadGame(di);
	}
	public void saveGame(DataOutput dout) throws IOException
	{
		super.saveGame(dout);
		dout.writeInt(countdown);
		dout.writeInt(snd_countdown);
		dout.writeInt(num_channels);
		for (Channel c: channels)
			c.saveGame(dout);
	}
}
