/*
 * Base for the game's modes: each mode has a one-byte id, advances with tick, draws itself and
 * handles input. A mode stacked over another keeps that mode in savedParent, and closeMode makes
 * it current again. saveGame writes only the id; subclasses append their own fields, and their
 * loadGame must read them back in the same order.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class MauMode {
    protected final Main app;
    protected final byte modeId;
    protected MauMode savedParent;

    protected MauMode(Main _app, byte _id) {
        app = _app;
        modeId = _id;
    }

    public final byte id() {
        return modeId;
    }

    public abstract boolean tick(int timeIncMs);

    public void draw() {
        app.drawBackground();
    }

    public abstract boolean processInput(Main.UserInput inp);

    void closeMode(boolean restoreParent) {
        app.mode = savedParent;
    }

    public void saveGame(DataOutput out) throws IOException {
        out.writeByte(modeId);
    }

    public void loadGame(DataInput in) throws IOException {
    }

    public void setStackedMode(MauMode parent) {
        savedParent = parent;
    }

    public MauMode getParent() {
        return savedParent;
    }
}
