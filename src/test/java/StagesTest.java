/*
 * Plays all three stages on the shared screen, hitting every active enemy hard each frame and
 * refilling the shield. Each time the stage number rises, it checks that the stage's boss appeared
 * first. It then checks that the win leads through name entry into a saved rank, and that a new
 * StageScreen reads that rank back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Three stages and their bosses, the win screen, name entry and the rank. */
public class StagesTest {

    @Test
    public void threeStagesWithTheirBossesThenWinNameEntryAndASavedRank() throws Exception {
        StageScreen s = Phone.start();
        Phone.newGame();
        boolean[] bossSeen = new boolean[4];
        int stage = 1;
        for (int frame = 0; frame < 20000 && s.getState() != 12; frame++) {
            Phone.frames(1);
            GameCanvas.hero.shield = 2;
            if (GameCanvas.stageIndex != stage) {
                assertEquals(stage + 1, GameCanvas.stageIndex);
                assertTrue("boss of stage " + stage, bossSeen[stage]);
                assertFalse("the boss flag is reset for a new stage", GameCanvas.bossActive);
                stage = GameCanvas.stageIndex;
            }
            bossSeen[stage] |= GameCanvas.bossActive;
            Enemy[] e = GameCanvas.enemies;
            if (stage == 3 && GameCanvas.bossActive && e[0] != null && e[0].state == 1) {
                // The twin bosses of stage 3 stand in slots 0 and 1 and burst together.
                assertEquals(13, e[0].variant);
                assertEquals(12, e[1].variant);
                GameCanvas.hitEnemy(e[0], (byte) 100);
                // Hitting only slot 0 is enough: slot 1 bursts with it once the pair's combined HP
                // is at most 1300, and stays active otherwise.
                assertEquals(e[0].hp + e[1].hp <= 1300 ? 6 : 1, e[1].state);
                continue;
            }
            // A perfect shot: every enemy on the field is hit hard each frame.
            for (int i = 0; i < e.length; i++) {
                if (e[i] != null && e[i].state == 1) {
                    GameCanvas.hitEnemy(e[i], (byte) 100);
                }
            }
        }
        assertEquals(12, s.getState());
        assertTrue(bossSeen[3]);
        // The score beats the fifth rank entry, so the win draws the green prompt that leads into
        // name entry.
        assertTrue(GameCanvas.score > s.scores[4]);
        Phone.frames(1);
        assertTrue("enters Rank", Phone.shows(0x00FF00, 0, 150, 240, 15));
        Phone.frames(15);
        Phone.press('1');
        assertEquals(15, s.getState());

        int fire = Phone.key(Canvas.FIRE);
        Phone.press(Phone.key(Canvas.LEFT));
        Phone.press(fire);
        assertEquals("Back at the first letter", 0, s.nameCursor);
        Phone.press(Phone.key(Canvas.RIGHT));
        Phone.press(fire);
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(fire);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(14, s.getState());

        StageScreen restarted = new StageScreen((GameMIDlet) Phone.midlet);
        // The old table plus the new score, sorted ascending and read from the end, gives the
        // expected top five; a score of 12000 would yield 30000, 20000, 12000, 10000, 5000 and
        // drop 2000.
        int[] all = { 30000, 20000, 10000, 5000, 2000, GameCanvas.score };
        Arrays.sort(all);
        for (int i = 0; i < 5; i++) {
            assertEquals("the five best, highest first", all[5 - i], restarted.scores[i]);
            assertEquals(restarted.scores[i] == GameCanvas.score ? "AV_" : "AAA", restarted.scoreNames[i]);
        }
    }
}
