/*
 * Deals penalty cards one at a time from the base pile into the hand of the player on move,
 * reusing one mode for every flight. The constructor sets countdown to 0 and card to -1, so the
 * first tick deals a card at once without adding anything to the hand. After each flight the card
 * joins the hand and the next one is dealt, until num_cards runs out or the base pile is empty.
 * Then the turn passes unless the game is over.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeCardFlyPenaulty extends ModeCardFly {
    private int num_cards;

    public ModeCardFlyPenaulty(Main app, int rem) {
        super(app, (byte) 14);
        num_cards = rem;
        countdown = 0;
        card = -1;
    }

    @Override
    public void saveGame(DataOutput out) throws IOException {
        super.saveGame(out);
        out.writeInt(num_cards);
    }

    @Override
    public void loadGame(DataInput in) throws IOException {
        super.loadGame(in);
        num_cards = in.readInt();
    }

    @Override
    void drawCard(float x, float y, float flyZ) {
        if (card == -1)
            return;
        if (app.playerOnMove != 0) {
            app.drawCardBack(x, y, 1.0f - flyZ * 0.5f);
        } else {
            app.drawCard(x, y, card, 1.0f);
        }
    }

    @Override
    void flyAnimDone() {
        // If the base pile is empty and a reshuffle starts, nothing else happens in this call, and
        // the card in flight is not added yet.
        if (reshuffleStarted())
            return;
        if (card != -1)
            app.players[app.playerOnMove].add(card); // put card in players hand
        // num_cards is tested before it drops. With rem 2, the first call tests 2 and deals. The
        // second adds that card, tests 1 and deals again. The third adds it and tests 0, so
        // exactly two cards are dealt.
        if (num_cards-- == 0 || app.basePile.numCards() == 0) {
            nextPlayerMove();
        } else {
            card = app.basePile.popBack();
            fromO.x = 175;
            fromO.y = 254;
            if (app.playerOnMove == 0)
                app.getCardPos(app.humanPlayer.numCards() + 1, app.humanPlayer.numCards(), dirO);
            else
                app.getCardsPackPos_o(app.playerOnMove, dirO, true);
            dirO.x -= fromO.x;
            dirO.y -= fromO.y;
            // Restarting the timer makes ModeCardFly animate this new flight before flyAnimDone
            // runs again.
            countdown = 500;
            app.playDealSound();
        }
    }
}
