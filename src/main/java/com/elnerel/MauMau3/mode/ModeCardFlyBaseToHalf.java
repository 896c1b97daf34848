/*
 * Ends a card's flight from the base pile to the drawing player's halfway spot by handing the card
 * to a halfway mode, one version for the human and one for the AI. For an AI player it also starts
 * random face reactions. The eyes blink, look fearful or close, each with chance 1 in 8.
 * Separately, the mouth smiles or shows anger, each also with chance 1 in 8.
 */
package com.elnerel.MauMau3.mode;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.player.AiPlayer;

import java.util.Random;

public class ModeCardFlyBaseToHalf extends ModeCardFly {
    public ModeCardFlyBaseToHalf(Main _app) {
        super(_app, (byte) 11);
    }

    @Override
    void flyAnimDone() {
        ModeHalfway m;
        if (app.playerOnMove == 0) {
            m = new ModePlayerHalfway(app, card);
        } else {
            m = new ModeAiHalfway(app, card);
            AiPlayer pl = app.aiPlayers[app.playerOnMove - 1];
            Random rnd = Main.rndGen;
            switch (rnd.nextInt(8)) {
                case 1:
                    pl.eyesBlink(1 + rnd.nextInt(2));
                    break;
                case 2:
                    pl.eyesFear(600 + rnd.nextInt(600));
                    break;
                case 3:
                    pl.eyesClose(300 + rnd.nextInt(400));
                    break;
            }
            switch (rnd.nextInt(8)) {
                case 1:
                    pl.mouthSmile(400 + rnd.nextInt(500));
                    break;
                case 2:
                    pl.mouthAnger(400 + rnd.nextInt(500));
                    break;
            }
        }
        // fromO plus dirO is the flight's end point, so the halfway mode starts exactly where the
        // card landed.
        m.x = fromO.x + dirO.x;
        m.y = fromO.y + dirO.y;

        app.mode = m;
    }

    @Override
    void drawCard(float x, float y, float flyZ) {
        if (app.playerOnMove != 0) {
            // An AI's card is face down and shrinks toward half size as it arrives, the 0.5 scale
            // ModeAiHalfway draws it at; the human's card is face up at full size.
            app.drawCardBack(x, y, 1.0f - flyZ * 0.5f);
        } else {
            app.drawCard(x, y, card, 1.0f);
        }
    }
}
