/*
 * Adds a cursor over the human player's hand. curr_selection indexes the chosen card and is stored
 * after the inherited Player fields.
 */
package com.elnerel.MauMau3.player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HumanPlayer extends Player {
	public final byte getSelected() { return cards[curr_selection]; }
	public final byte removeSelected() {
		byte res = remove(curr_selection);
		// Pulls the cursor back when the last card is removed, so 4 cards with selection 3 become
		// 3 cards with selection 2. Emptying the hand leaves the cursor at -1.
		if (curr_selection==num_cards) curr_selection--;
		return res;
	}
	
    @Override
    public void loadGame(DataInput ds) throws IOException {
    	super.loadGame(ds);
    	curr_selection = ds.readInt();
    }

    @Override
    public void saveGame(DataOutput ds) throws IOException {
    	super.saveGame(ds);
    	ds.writeInt(curr_selection);
    }
	
	public int curr_selection;
}
