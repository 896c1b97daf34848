/*
 * Runs the human's turn: a selection moves over the hand cards, laid out in numDrawColumns
 * columns, or onto the base pile, tracked by base_heap_selected. Center plays the selected card to
 * the discard pile or takes the top base-pile card to (211, 376), each by installing a ModeCardFly
 * subclass as app.mode. With id 7 the base pile cannot be selected, and a card must match the
 * discard top in its low five bits. A refused card shows err_msg for 2000 ms while tick counts it
 * down.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.Point;
import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.R;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModePlayerMove extends MauMode
{
	/**
	 * Reused layout, rebuilt with initPlayersCardsLayout before each use so positions match the
	 * current hand.
	 */
	private final Main.PlayersCardsLayout cl = new Main.PlayersCardsLayout();
	private boolean base_heap_selected;
	private Main.TextMessage err_msg;
	
	public ModePlayerMove(Main a, byte id)
	{
		super(a, id);
	}
	@Override
	public void draw() {
		app.drawBackground();
		
		app.drawPile(175, 254, 15, app.basePile.numCards());
		if (app.discardPile.numCards() != 0)
			app.drawPile(Main.MAU_DISCARD_POS, 254, app.discardPile.back(), app.discardPile.numCards());
		
		app.drawAllAICards();
		app.drawWildCardHint();
		
		app.drawContainer(app.players[0], base_heap_selected ? -1 : app.humanPlayer.curr_selection);
		
		if (base_heap_selected) {
			app.drawSprite_o(186, 265, Main.SPR_BACK);
			app.drawSprite_o(186, 265, Main.SPR_SELECTION);
		}
		
		app.drawCursor(app.playerOnMove);
		
		if (err_msg != null)
			err_msg.draw(app);
	}
	@Override
	public boolean tick(int dt) {
		if (err_msg == null)
			return false;

		if (err_msg.tick(dt))
			err_msg = null;
		
		return true;
	}
	@Override
	public void loadGame(DataInput di) throws IOException {
		super.loadGame(di);
		// Read after the base state, in the same order saveGame writes.
		base_heap_selected = di.readBoolean();
	}
	@Override
	public void saveGame(DataOutput dout) throws IOException {
		super.saveGame(dout);
		dout.writeBoolean(base_heap_selected);
	}
	@Override
	public boolean processInput(Main.UserInput ui) {
		boolean res=false;
		
		app.environmentProcessInput(ui);
        
		// The index runs left to right, then row by row upward: UP adds num_cols, DOWN subtracts
		// it. With 7 cards and 4 columns, rows is 2, and selection 5 gives l = 1, r = 1.
		int num_cols = Main.numDrawColumns(app.humanPlayer.numCards());
		int rows = (app.humanPlayer.numCards() + num_cols - 1) / num_cols;
		int l = app.humanPlayer.curr_selection % num_cols;
		int r = app.humanPlayer.curr_selection / num_cols;
		boolean arrows_used=false;
		
		// While the pile is selected, LEFT, RIGHT or DOWN return to the previously selected hand
		// card.
		if (base_heap_selected) {
			switch (ui.key) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				arrows_used = true;
				base_heap_selected = false;
			break;
			}
		} else {
			switch (ui.key) {
			// At column 0, LEFT wraps to the row's last column and falls back one row if that row
			// is short: 7 cards, 4 columns, selection 4 gives 4 + 3 = 7, past the end, so 3.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (l != 0)
					app.humanPlayer.curr_selection--;
				else {
					app.humanPlayer.curr_selection += num_cols - 1;
					if (app.humanPlayer.curr_selection >= app.humanPlayer.numCards())
						app.humanPlayer.curr_selection -= num_cols;
				}
				arrows_used = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// RIGHT wraps from the last column to column 0; stepping past the last card falls
				// back one row, e.g. 6 + 1 = 7 becomes 3.
				if (l == (num_cols - 1))
					app.humanPlayer.curr_selection -= l;
				else {
					app.humanPlayer.curr_selection++;
					if (app.humanPlayer.curr_selection >= app.humanPlayer.numCards())
						app.humanPlayer.curr_selection -= num_cols;
				}
				arrows_used = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// On the bottom row, DOWN does nothing and plays no sound.
				if (r != 0) {
					arrows_used = true;
					app.humanPlayer.curr_selection -= num_cols;
				}
			break;
			case KeyEvent.KEYCODE_DPAD_UP:
				// UP on the top row selects the base pile if it has cards and id is not 7;
				// otherwise it clamps to the last card, e.g. 3 + 4 = 7 becomes 6.
				if (r == (rows - 1)) {
					if (app.basePile.numCards() != 0 && id() != 7)
						base_heap_selected = true;
				} else {
					app.humanPlayer.curr_selection += num_cols;
					if (app.humanPlayer.curr_selection >= app.humanPlayer.numCards())
						app.humanPlayer.curr_selection = app.humanPlayer.numCards() - 1;
				}
				arrows_used = true;
			break;
			}
		}

		// A tap on an unselected card or the base pile selects it, and a tap on the current
		// selection acts as Center. A tap on the discard pile leaves the pile selection, or else
		// plays the card. Hit rects use the card-back sprite size.
		if ((ui.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) != 0) {
			final Point s = app.getSpriteSize(Main.SPR_BACK);
			Main.SizedRect r2 = new Main.SizedRect(0, 0, s.x, s.y);
			cl.initPlayersCardsLayout(app.humanPlayer, app.humanPlayer.curr_selection);
			boolean is_card=false;
			for (int i = app.humanPlayer.numCards(); --i>=0;) {
				Main.PlayersCardsLayout.CardInfo ci = cl.cardInfo[i];
				r2.x = (int)app.getRealX(ci.pos_o.x);
				r2.y = (int)app.getRealY(ci.pos_o.y);
				if (ui.checkMouseInRect(r2)==false)
					continue;
				if (app.humanPlayer.curr_selection == ci.card_index && base_heap_selected == false) {
					ui.key = KeyEvent.KEYCODE_DPAD_CENTER;
				} else {
					app.humanPlayer.curr_selection = ci.card_index;
					base_heap_selected = false;
				}
				is_card=true;
				arrows_used=true;
				break;
			}
			if (is_card == false && app.basePile.numCards() != 0 && id() != 7) {
				r2.x = app.getRealX(175);
				r2.y = app.getRealY(254);
				if (ui.checkMouseInRect(r2)) {
					if (base_heap_selected)
						ui.key = KeyEvent.KEYCODE_DPAD_CENTER;
					else base_heap_selected = true;
					is_card=true;
					arrows_used=true;
				}
			}
			if (is_card == false) {
				r2.x = app.getRealX(Main.MAU_DISCARD_POS);
				r2.y = app.getRealY(254);
				if (ui.checkMouseInRect(r2)) {
					if (base_heap_selected)
						base_heap_selected = false;
					else ui.key = KeyEvent.KEYCODE_DPAD_CENTER;
					arrows_used=true;
				}
			}
				
		}
		if (arrows_used) {
			app.playSound(21, 3);
			res=true;
		}
		
		if (ui.key == KeyEvent.KEYCODE_DPAD_CENTER) {
			boolean can_play=true;
			// can_play stays true for a pile draw; res is set even when a card is refused.
			if (base_heap_selected == false) {
				can_play = app.canPlayCard(app.humanPlayer.getSelected());
				// when overtrumping, only a card of the same rank may be played
				if (can_play && id() == 7) {
					byte top = app.discardPile.back();
					can_play = (top & 0x1f) == (app.humanPlayer.getSelected() & 0x1f);
				}
				if (can_play == false) {
					err_msg = new Main.TextMessage(app.getString(R.string.can_t_play_this_card), 0xffffffff, 2000);
					app.playSound(0);
				}
				res=true;
			}
			
			if (can_play) {
				ModeCardFly mode;
				if (base_heap_selected == false) {
					mode = new ModeCardFlyToDiscard(app, false);
					// The position is looked up before removeSelected, so fromO is where the card
					// was drawn in the hand.
					cl.initPlayersCardsLayout(app.humanPlayer, app.humanPlayer.curr_selection);
					for (int i = app.humanPlayer.numCards(); --i >= 0;) {
						Main.PlayersCardsLayout.CardInfo ci = cl.cardInfo[i];
						if (ci.card_index == app.humanPlayer.curr_selection) {
							mode.fromO.x = ci.pos_o.x;
							mode.fromO.y = ci.pos_o.y;
							break;
						}
					}	
					mode.card = app.humanPlayer.removeSelected();
					mode.dirO.x = Main.MAU_DISCARD_POS;
					mode.dirO.y = 254;
					
					app.playDealSound();
				} else {
					mode = new ModeCardFlyBaseToHalf(app);
					mode.card = app.basePile.popBack();
					mode.fromO.x = 186;
					mode.fromO.y = 265;
					mode.dirO.x = 211;
					mode.dirO.y = 376;
				}
				mode.dirO.x -= mode.fromO.x;
				mode.dirO.y -= mode.fromO.y;
				
				base_heap_selected = false;
				app.mode = mode;
			}
		}
		return res;
	}
}
