/*
 * Deals numDeal cards to each in-game player one at a time, starting at deal_begin and going round
 * the table. Each card is animated from the pile at (175, 254) over 300 ms. tick hands the card in
 * flight to its target and picks the next one. A confirm key or left click jumps to done, which
 * deals the rest at once and hands over to ModeCardFlyToDiscard to turn up the first discard.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.PointF;
import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.player.Player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeDeal extends MauMode {

	private int deal_begin;
	private int deal_to;
	/**
	 * Counts passes past deal_begin; it starts at -1 because the first arrival at deal_begin
	 * begins pass 0.
	 */
	private int round = -1;
	/**
	 * Card in flight to deal_to, or -1 when there is none.
	 */
	private int curr_card = -1;
	private final PointF dir_o = new PointF();
	int countdown;

	public ModeDeal(Main app, int deal_begin_) {
		super(app, (byte) 5);
		// deal_to starts one before deal_begin so the first increment lands on it.
		deal_to = deal_begin = deal_begin_;
		--deal_to;
	}

	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		deal_begin = in.readByte();
		deal_to = in.readByte();
		round = in.readByte();
		curr_card = in.readByte();
		countdown = in.readInt();
		dir_o.x = in.readFloat();
		dir_o.y = in.readFloat();
	}

	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		// These are saved as single bytes, so their values must fit in a byte.
		out.writeByte((byte) deal_begin);
		out.writeByte((byte) deal_to);
		out.writeByte((byte) round);
		out.writeByte((byte) curr_card);
		out.writeInt(countdown);
		out.writeFloat(dir_o.x);
		out.writeFloat(dir_o.y);
	}

	public boolean processInput(Main.UserInput ks) {
		app.environmentProcessInput(ks);
		// confirm key or left click skips the dealing
		if (ks.key == KeyEvent.KEYCODE_DPAD_CENTER || (ks.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) != 0) {
			app.playSound(21);
			done();
			return true;
		}
		return false;
	}

	private void done() {
		// Skipped when dealing is already finished; otherwise the card in flight is delivered
		// first so none is lost, then the rest are dealt without animation.
		if (round != app.config.numDeal) {
			if (curr_card != -1)
				app.players[deal_to].add((byte) curr_card);

			while (true) {
				if (++deal_to == Main.NUM_PLAYERS) deal_to = 0;
				final Player plr = app.players[deal_to];
				if (plr.inGame) {
					if (deal_to == deal_begin) {
						++round;
						if (round == app.config.numDeal) break;
					}
					plr.add(app.basePile.popBack());
				}
			}
		}

		// When the masked top card of the base pile is 14, the next player is switched before that
		// card is turned up.
		if ((app.basePile.back() & 0x1f) == 14)
			app.switchNextPlayer(false);

		final ModeCardFlyToDiscard m = new ModeCardFlyToDiscard(app, false);
		m.initial = true;
		m.card = app.basePile.popBack();
		m.fromO.set(175.0F, 254.0F);
		m.dirO.set(95.0F, 0.0F);
		app.mode = m;
	}

	public boolean tick(int millisec) {
		boolean do_done = false;
		if ((countdown -= millisec) <= 0) {
			boolean deal = true;

			if (curr_card != -1)
				app.players[deal_to].add((byte) curr_card);

			do {
				if (++deal_to == Main.NUM_PLAYERS) deal_to = 0;
				if (app.players[deal_to].inGame) {
					if (deal_to == deal_begin) {
						++round;
						if (round == app.config.numDeal) {
							deal = false;
							break;
						}
					}
					break;
				}
			} while (true);

			if (deal) {
				countdown = 300;
				curr_card = app.basePile.popBack();

				// dir_o becomes the target position minus the pile origin, which is the flight
				// vector; player 0's target is the slot after its current last card.
				if (deal_to == 0)
					app.getCardPos(app.players[0].numCards() + 1, app.players[0].numCards(), dir_o);
				else
					app.getCardsPackPos_o(deal_to, dir_o, true);

				dir_o.x -= 175.0F;
				dir_o.y -= 254.0F;
				app.playDealSound();
			} else
				do_done = true;
		}
		if (do_done)
			done();
		return true;
	}

	public void draw() {
		app.drawBackground();
		app.drawPile(175, 254, 15, app.basePile.numCards());
		app.drawContainer(app.humanPlayer, -1);
		app.drawAllAICards();

		if (deal_to != -1) {
			// Flight progress goes from 0 to 1 as countdown drops from 300; at 150 it is 0.5, and
			// the eased weight scales the vector.
			final float f = 1f - countdown / 300f;
			final float w = Main.easeInOut.getInterpolation(f);
			final float m_x = dir_o.x * w;
			final float m_y = dir_o.y * w;
			final int x = 175 + (int) m_x;
			final int y = 254 + (int) m_y;
			// The face-down card for an AI player is drawn with a last argument that falls from 1
			// to 0.5 during the flight.
			if (deal_to == 0)
				app.drawCard(x,y, (byte) 15, 1f);
			else
				app.drawCardBack(x, y, 1f - w / 2f);
		}

		app.drawCursor(app.playerOnMove);
		app.showAllScores();
	}
}
