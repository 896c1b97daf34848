/*
 * Base for card flight animations: a card moves from fromO by the offset dirO over 500 ms, eased
 * in and out. When the countdown runs out, the subclass's flyAnimDone decides what follows.
 * Callers set card, fromO and dirO before the mode becomes current, with dirO already equal to
 * target minus start. These fields and the countdown are all saved, so a flight in progress
 * resumes after loading.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.PointF;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class ModeCardFly extends MauMode {
    protected byte card;
    protected PointF fromO = new PointF();
    protected PointF dirO = new PointF();
    protected int countdown = 500;

    ModeCardFly(Main app, byte id) {
        super(app, id);
    }

    abstract void flyAnimDone();

    @Override
    public boolean processInput(Main.UserInput inp) {
        app.environmentProcessInput(inp);
        return false;
    }

    @Override
    public boolean tick(int timeIncMs) {
        if ((countdown -= timeIncMs) <= 0) {
            flyAnimDone();
        }
        return true;
    }

    @Override
    public void draw() {
        app.drawBackground();
        app.drawAllCards(true);

        // Progress runs from 0 to 1 as countdown falls from 500 to 0; a countdown of 125 gives
        // 0.75 before easing, and a negative countdown gives a value above 1.
        float amount = 1 - (float) countdown / 500;
        amount = Main.easeInOut.getInterpolation(amount);
        drawCard(fromO.x + dirO.x * amount, fromO.y + dirO.y * amount, amount);
    }

    abstract void drawCard(float x, float y, float flyZ);

    boolean reshuffleStarted() {
        if (app.basePile.numCards() == 0) {
            return reshuffle();
        }
        return false;
    }

    private boolean reshuffle() {
        if (app.discardPile.numCards() > 1) {
            // The reshuffle mode is given the current mode and replaces it as app.mode.
            ModeShuffle m = new ModeReshuffle(app, app.mode);
            app.mode = m;
            // put back in shuffle
            while (app.discardPile.numCards() > 1) {
                // nextInt(numCards - 1) never picks the last index, so the card there stays on the
                // discard pile while every other card moves to the base pile in random order.
                app.basePile.add(app.discardPile.remove(Main.rndGen.nextInt(app.discardPile.numCards() - 1)));
            }
            // Caps num_channels at the number of cards returned; if only 3 cards moved, it becomes
            // at most 3.
            m.num_channels = Math.min(m.num_channels, app.basePile.numCards());
            return true;
        } else
            return false;


    }

    @Override
    public void saveGame(DataOutput out) throws IOException {
        super.saveGame(out);
        out.writeByte(card);
        out.writeFloat(fromO.x);
        out.writeFloat(fromO.y);
        out.writeFloat(dirO.x);
        out.writeFloat(dirO.y);
        out.writeInt(countdown);

    }

    @Override
    public void loadGame(DataInput in) throws IOException {
        super.loadGame(in);
        card = in.readByte();
        fromO.x = in.readFloat();
        fromO.y = in.readFloat();
        dirO.x = in.readFloat();
        dirO.y = in.readFloat();
        countdown = in.readInt();

    }

    /**
     * Returns true when play passes to the next player and false when the game has ended.
     */
    boolean nextPlayerMove() {
        boolean finish = app.checkGameOver();
        if (!finish) {
            app.switchNextPlayer(true);
        }
        return !finish;
    }
}
