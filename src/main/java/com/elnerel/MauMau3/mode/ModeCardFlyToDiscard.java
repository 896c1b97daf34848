/*
 * Finishes a card's flight onto the discard pile: when the animation ends, flyAnimDone adds the
 * card, sets the top color and applies the card's rule by its value, with a color call for wild
 * cards. Follow-up modes are stacked through savedParent. An effect, then a color call, then a Mau
 * yell are each put over app.mode, so the last one pushed becomes the current mode. fromHalfway
 * and initial are saved and loaded after the parent's state, in the same order.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeCardFlyToDiscard extends ModeCardFly {
	boolean initial;
	private boolean fromHalfway;

	public ModeCardFlyToDiscard(Main app, boolean fromHalfway) {
		super(app, (byte) 12);
		this.fromHalfway = fromHalfway;
	}

	@Override
	protected void drawCard(float x, float y, float state) {
		float scale;
		
		// The human's cards and the initial card are drawn at full size. An AI's card grows from
		// half to full size as state runs from 0 to 1, so state 0.5 gives scale 0.75.
		if (app.playerOnMove == 0 || initial) {
			scale = 1.0f;
		} else {
			scale = 0.5f + state * 0.5f;
		}
		
		app.drawCard(x, y, card, scale);
	}

	@Override
	void flyAnimDone() {
		if (reshuffleStarted())
			return;
		app.discardPile.add(card);
		// A card byte keeps its color in the bits above bit 4 and its value in the low five bits.
		app.topCardColor = card >> 5;
		byte value = (byte) (card & 0x1f);
		
		ModeMauYell mauYell = null;
		ModeColorCall colorCall = null;

		
		if (Main.isWildCard(value)) {
			if (app.playerOnMove == 0) {
				colorCall = new ModeColorCallPlayer(app);
				// For the human, the color call starts out on the color of the card under the wild
				// card, when there is one.
				if (app.discardPile.numCards() >= 2) {
					colorCall.color = app.discardPile.get(app.discardPile.numCards() - 2) >> 5;
				}
				app.topCardColor = colorCall.color;
			} else {
				colorCall = new ModeColorCallAI(app, app.playerOnMove);
			}
		} 

		// A player who has just emptied their hand makes no color call.
		if (app.players[app.playerOnMove].numCards() == 0) {
			if (app.playerOnMove != 0) {
				app.smile(app.playerOnMove - 1, 1200, 800);
				if (Main.rndGen.nextBoolean())
					app.aiPlayers[app.playerOnMove - 1].eyesClose(Main.rndGen.nextInt(500) + 300);
			}
			// last card played: no color call
			colorCall = null;
		} else if (app.players[app.playerOnMove].numCards() == 1) {
			// With one card left the player yells Mau, unless the flight started from halfway.
			if (!fromHalfway) {
				mauYell = new ModeMauYell(app, app.playerOnMove);
				app.playSound(app.playerOnMove == 2 ? 28 : 27);
				if (app.playerOnMove != 0) {
					app.aiPlayers[app.playerOnMove - 1].mouthSpeak(500);
				}
			}
		}
		
		boolean switchPlayerFlag = true;
		
		MauMode effect = null;
		
		switch (value) {
		case 8:
			app.switchNextPlayer(false);
			if (app.playerOnMove == 0) {
				// This searches the human's hand for another card of value 8; i ends at -1 when
				// there is none.
				int i = app.humanPlayer.numCards();
				while (--i >= 0) {
					if ((app.humanPlayer.get(i) & 0x1f) == 8)
						break;
				}
				if (i == -1) {
					effect = app.makeEffect(1, Main.SPR_SKIP, -1);
				} else {
					app.mode = new ModePlrOvertrumpDecide(app);
					switchPlayerFlag = false;
				}
			} else {
				app.mode = new ModeAiOvertrumpDecide(app);
				switchPlayerFlag = false;
			}
			break;
			
		case 14:
			app.playDirection = -app.playDirection;
			// The reverse effect shows only when more than two players are still in the game.
			int i = Main.NUM_PLAYERS;
			int numPlayers = 0;
			while (--i >= 0) {
				if (app.players[i].inGame)
					numPlayers++;
			}
			if (numPlayers > 2) {
				effect = app.makeEffect(2, Main.SPR_REVERSE, -1);
			} 
			break;
			
		case 7:
			if (app.playerOnMove != 0 && Main.rndGen.nextInt(4) != 0) {
				if (Main.rndGen.nextInt(2) != 0)
					app.smile(app.playerOnMove - 1, 1000, 0);
				if (Main.rndGen.nextInt(2) != 0)
					app.aiPlayers[app.playerOnMove - 1].eyesClose(Main.rndGen.nextInt(500) + 300);
			}
			app.switchNextPlayer(false);
			if (value == 7) {
				// This adds two to the pending draw count. A human without a 7 gets the penalty
				// draw mode, and the effect shows how many cards to draw; otherwise an overtrump
				// decision mode takes over.
				app.numDrawCards += 2;
				if (app.playerOnMove == 0) {
					int l = app.humanPlayer.numCards();
					while (--l >= 0) {
						if ((app.humanPlayer.get(l) & 0x1f) == 7)
							break;
					}
					if (l == -1) {
						int num_draw_cards = app.setPenaultyDrawMode(-1);
						effect = app.makeEffect(3, -1, num_draw_cards);
					} else {
						app.mode = new ModePlrOvertrumpDecide(app);
					}
				} else {
					app.mode = new ModeAiOvertrumpDecide(app);
				}
			}
			switchPlayerFlag = false;
			break;
		}
		
		// nextPlayerMove runs only while switchPlayerFlag is still true. The effect and color call
		// are pushed when no switch was wanted or when that call returns true.
		if (!switchPlayerFlag || nextPlayerMove()) {
			if (effect != null) {
				effect.savedParent = app.mode;
				app.mode = effect;
			}
			if (colorCall != null) {
				colorCall.savedParent = app.mode;
				app.mode = colorCall;
			}
		}
		if (mauYell != null) {
			mauYell.savedParent = app.mode;
			app.mode = mauYell;
		}
	}

	@Override
	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		fromHalfway = in.readBoolean();
		initial = in.readBoolean();	
	}

	@Override
	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeBoolean(fromHalfway);
		out.writeBoolean(initial);	
	}

}
