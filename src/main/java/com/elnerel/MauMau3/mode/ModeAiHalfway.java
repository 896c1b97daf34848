/*
 * After an AI player draws a card from the base pile, holds it face down at the halfway spot for
 * 800 ms. It then plays the card straight to the discard pile if the rules allow, or else sends it
 * flying into that player's hand.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

public class ModeAiHalfway extends ModeHalfway {
    public ModeAiHalfway(Main m, byte _card) {
        super(m, (byte) 10, _card);
        // Replaces the countdown value set by the parent constructor with this mode's fixed 800 ms
        // pause.
        countdown = 800;
    }

    @Override
    public boolean processInput(Main.UserInput inp) {
        return super.processInput(inp);
    }

    @Override
    public boolean tick(int timeIncMs) {
        if ((countdown -= timeIncMs) <= 0) {
            ModeCardFly m;
            if (app.canPlayCard(card)) {
                m = new ModeCardFlyToDiscard(app, true);
                m.dirO.x = Main.MAU_DISCARD_POS;
                m.dirO.y = 254;
                app.playDealSound();
            } else {
                m = new ModeCardFlyToPlayer(app);
                app.getCardsPackPos_o(app.playerOnMove, m.dirO, true);
            }
            m.card = card;
            m.fromO.x = x;
            m.fromO.y = y;
            // dirO first holds the target point and is turned into the offset from the card's
            // current spot, which ModeCardFly.draw scales by the eased progress.
            m.dirO.x -= m.fromO.x;
            m.dirO.y -= m.fromO.y;
            app.mode = m;
        }
        return true;
    }

    @Override
    public void draw() {
        app.drawBackground();
        app.drawAllCards(true);
        app.drawCardBack(x, y, 0.5f);
    }

}
