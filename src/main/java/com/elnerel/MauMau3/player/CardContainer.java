/*
 * Keeps a hand or pile of cards as bytes in a fixed 108-slot array, with num_cards counting the
 * leading slots in use. Removal shifts later cards left to keep their order. Saving writes the
 * count as one byte, followed by the card bytes.
 */
package com.elnerel.MauMau3.player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CardContainer {

    public final void Clear() {
        num_cards = 0;
    }

    public final void add(byte card) {
        // There is no capacity check, so adding a 109th card throws
        // ArrayIndexOutOfBoundsException.
        cards[num_cards++] = card;
    }

    public final byte back() {
        return cards[num_cards - 1];
    }

    public final byte get(int idx) {
        return cards[idx];
    }

    public void loadGame(DataInput ds) throws IOException {
        int no = num_cards = ds.readByte();
        ds.readFully(cards, 0, no);
    }

    public final int numCards() {
        return num_cards;
    }

    public final byte popBack() {
        return cards[--num_cards];
    }

    public final byte remove(int idx) {
        byte c = cards[idx];
        // Closes the gap left by the removed card: with 5 cards and idx 1, the cards at indices 2
        // to 4 move to indices 1 to 3.
        System.arraycopy(cards, idx + 1, cards, idx, num_cards - (idx + 1));
        num_cards--;
        return c;
    }

    public void saveGame(DataOutput ds) throws IOException {
        int no = num_cards;
        ds.writeByte(no);
        ds.write(cards, 0, no);
    }

    int num_cards;
    final byte[] cards = new byte[108];

}
