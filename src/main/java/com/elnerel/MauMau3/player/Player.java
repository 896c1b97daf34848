/*
 * Base player state: the inherited cards, then an in-game flag and a score. These are written and
 * read in the same order, so overriding saves and loads call super first.
 */
package com.elnerel.MauMau3.player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Player extends CardContainer {
	public boolean inGame;
	public int score;
	
    @Override
    public void loadGame(DataInput ds) throws IOException {
    	super.loadGame(ds);
    	inGame = ds.readBoolean();
    	score = ds.readInt();
    }

    @Override
    public void saveGame(DataOutput ds) throws IOException {
    	super.saveGame(ds);
    	ds.writeBoolean(inGame);
    	ds.writeInt(score);
    }
}
