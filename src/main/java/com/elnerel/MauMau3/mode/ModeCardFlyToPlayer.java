/*
 * Moves a drawn card to the player on move. The human sees its face, and an AI's card is drawn as
 * a half-size back. When the flight ends the card joins that hand and play moves on, unless a
 * reshuffle has started.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

public class ModeCardFlyToPlayer extends ModeCardFly {
	public ModeCardFlyToPlayer(Main app) {
		super(app, (byte) 13);
	}

	void drawCard(float x, float y, float state) {
		if (app.playerOnMove != 0) {
			app.drawCardBack(x, y, 0.5f);
		} else {
			byte card_to_draw = card;
			if (id() == 11 && app.playerOnMove != 0)
				card_to_draw = (byte) 15;
			app.drawCard(x, y, card_to_draw, 1.0f);
		}
	}

	void flyAnimDone() {
		if (reshuffleStarted())
			return;
		app.players[app.playerOnMove].add(card);
		nextPlayerMove();
	}
}
