/*
 * Lets an AI player answer a 7 or 8 on the discard pile after 300 ms. If its hand holds a card
 * whose low five bits match the top card's, that card flies to the discard pile. Otherwise a 7
 * sets a penalty draw and shows an effect for the number of cards, and an 8 shows a skip effect
 * and passes the turn unless the game is over. An effect mode is stacked over the current mode, so
 * closing it returns there.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.player.CardContainer;

public class ModeAiOvertrumpDecide extends MauMode {
    private int countdown = 300;

    public ModeAiOvertrumpDecide(Main _app) {
        super(_app, (byte) 21);
    }

    @Override
    public void draw() {
        app.drawBackground();
        app.drawAllCards(true);
    }

    @Override
    public boolean processInput(Main.UserInput inp) {
        app.environmentProcessInput(inp);
        return false;
    }

    @Override
    public boolean tick(int timeIncMs) {
        if ((countdown -= timeIncMs) <= 0) {
            // Only the low five bits are compared, so any card whose low five bits equal the top
            // card's counts as a match.
            byte ncard = (byte) (app.discardPile.back() & 0x1f);
            CardContainer pll = app.players[app.playerOnMove];
            int i = pll.numCards();
            // Scans from the last card down; if nothing matches, i ends at -1.
            while (--i >= 0)
                if ((pll.get(i) & 0x1f) == ncard)
                    break;
            if (i != -1) { // has same overcardable value card
                ModeCardFly m = new ModeCardFlyToDiscard(app, false);
                app.getCardsPackPos_o(app.playerOnMove, m.fromO, true);
                m.card = app.players[app.playerOnMove].remove(i);
                m.dirO.x = Main.MAU_DISCARD_POS;
                m.dirO.y = 254;
                m.dirO.x -= m.fromO.x;
                m.dirO.y -= m.fromO.y;
                app.mode = m;
                app.playDealSound();
            } else {
                MauMode m = null;
                // Values other than 7 and 8 leave m null, so no effect is shown and the mode stays
                // as it is.
                switch (ncard) {
                    case 7:
                        int num_draw_cards = app.setPenaultyDrawMode(-1);
                        m = app.makeEffect(3, -1, num_draw_cards);
                        break;
                    case 8:
                        if (!app.checkGameOver()) {
                            m = app.makeEffect(1, Main.SPR_SKIP, -1);
                            app.switchNextPlayer(true);
                        }
                        break;
                }
                if (m != null) {
                    m.setStackedMode(app.mode);
                    app.mode = m;
                }
            }
            return true;
        }
        return false;
    }
}
