/*
 * Waits a random delay so the AI seems to think, then asks app.aiGetMove for a card and starts the
 * matching flight animation. The countdown is saved with the game, so a restored game resumes the
 * wait where it stopped.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeAiMove extends MauMode {
    public int countdown;

    public ModeAiMove(Main m) {
        super(m, (byte) 9);
        // nextInt(1500) gives 0 to 1499, so the delay ranges from 800 to 2299 ms.
        countdown = 800 + Main.rndGen.nextInt(1500);
    }

    @Override
    public boolean processInput(Main.UserInput inp) {
        app.environmentProcessInput(inp);
        return false;
    }

    @Override
    public boolean tick(int timeIncMs) {
        if ((countdown -= timeIncMs) <= 0) {
            int card = app.aiGetMove(app.playerOnMove);
            ModeCardFly m;
            if (card == -1) { // cant play
                if (app.basePile.numCards() == 0) { // no more cards to pick - player missed move
                    app.switchNextPlayer(true);
                    return true;
                }
                // The drawn card flies from the base pile at (175, 254) to the player's halfway
                // spot, where the halfway mode decides whether it can be played.
                m = new ModeCardFlyBaseToHalf(app);
                m.card = app.basePile.popBack();
                m.fromO.x = 175;
                m.fromO.y = 254;
                app.getHalfwayPos(app.playerOnMove, m.dirO);
            } else {
                m = new ModeCardFlyToDiscard(app, false);
                app.getCardsPackPos_o(app.playerOnMove, m.fromO, true);
                // remove takes the chosen card out of the hand and returns it, and the flight
                // carries that value.
                m.card = app.players[app.playerOnMove].remove(card);
                m.dirO.x = Main.MAU_DISCARD_POS;
                m.dirO.y = 254;
            }
            m.dirO.x -= m.fromO.x;
            m.dirO.y -= m.fromO.y;
            app.playDealSound();
            app.mode = m;
            return false;
        }
        return false;
    }

    @Override
    public void draw() {
        app.drawBackground();
        app.drawAllCards(true);
    }

    /**
     * The countdown follows the id written by the base class, the order loadGame reads them in.
     */
    @Override
    public void saveGame(DataOutput out) throws IOException {
        super.saveGame(out);
        out.writeInt(countdown);

    }

    @Override
    public void loadGame(DataInput in) throws IOException {
        super.loadGame(in);
        countdown = in.readInt();
    }
}
