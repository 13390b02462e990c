/*
 * Exercises stage-1 play on the one StageScreen and on GameCanvas's static state, which all tests
 * in the JVM share. Each test begins with Phone.newGame, which selects Start, paints until state 5
 * and then until the hero's state is 4. From there the test paints frames itself and sets
 * GameCanvas fields directly to reach a case quickly. Helpers add enemies through the game's own
 * pool and fire enemy shots from beside the player, so hits land within a few frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Play in stage 1: flying, waves, damage, pickups, bombs, pause and the music. */
public class PlayTest {
    StageScreen s;

    @Before
    public void play() throws Exception {
        s = Phone.start();
        Phone.newGame();
    }

    /** The game's own spawn, which fills the first free enemy slot. */
    static Enemy spawn(int kind, int variant) {
        // The free slot is found before the call because the new enemy is read back from it; with
        // every slot taken this loop ends in an ArrayIndexOutOfBoundsException.
        int slot = 0;
        while (GameCanvas.enemies[slot] != null) {
            slot++;
        }
        int before = GameCanvas.enemyCount;
        GameCanvas.addEnemy(kind, (byte) variant);
        assertEquals(before + 1, GameCanvas.enemyCount);
        return GameCanvas.enemies[slot];
    }

    /** An enemy beside the player fires one aimed shot through the enemy pool. */
    static void shootAtPlayer() {
        // The shooter is never put in the pool; only its shot enters the game, fired from 20
        // pixels to the player's right on the same row.
        Enemy shooter = new Enemy(2, (byte) 0);
        shooter.posX = GameCanvas.hero.posX + 20;
        shooter.posY = GameCanvas.hero.posY;
        shooter.fireAt(-1);
    }

    @Test
    public void playerMovesWithinTheFieldAndAutoFireShootsEnemies() {
        Enemy hero = GameCanvas.hero;
        int right = Phone.key(Canvas.RIGHT);
        s.keyPressed(right);
        Phone.frames(60);
        s.keyReleased(right);
        // Sixty frames held right reach the edge: x stops at 230 or beyond, but less than one step
        // of dx past it.
        assertTrue(hero.posX >= 230 && hero.posX < 230 + hero.dx);

        hero.posX = 60;
        Enemy enemy = spawn(2, 4);
        hero.posY = enemy.posY;
        // One press is enough: the loop below paints with no key held and still expects shots to
        // burst the enemy.
        Phone.press('5');
        Phone.frames(1);
        assertTrue(GameCanvas.bulletCount > 0);
        for (int i = 0; i < 60 && enemy.state == 1; i++) {
            Phone.frames(1);
        }
        assertEquals("burst", 6, enemy.state);
        // This equality holds only if the score was zero when the test began.
        assertEquals(enemy.points, GameCanvas.score);
    }

    @Test
    public void wavesComeFromTheStageDataMoveShootAndScore() {
        byte[][][] waves = GameData.getStageData(1);
        GameCanvas.hero.posY = 100;
        Phone.press('5');
        boolean spawned = false, shot = false;
        for (int i = 0; i < 600 && s.levelIndex < 2; i++) {
            Phone.frames(1);
            GameCanvas.hero.shield = 2;
            Enemy first = GameCanvas.enemies[0];
            if (first != null && s.levelIndex == 0) {
                spawned = true;
                // Per these assertions, a wave entry keeps the enemy kind at index 0 and its
                // variant at index 2, and entry 1 of wave 0 is the enemy found in slot 0.
                assertEquals(waves[0][1][0], first.kind);
                assertEquals(waves[0][1][2], first.variant);
            }
            shot |= GameCanvas.particleCount > 0;
        }
        assertTrue(spawned);
        assertTrue(shot);
        assertEquals(2, s.levelIndex);
        assertTrue(GameCanvas.score > 0);
    }

    @Test
    public void shotsAndContactLowerTheHpAndAtZeroALifeIsLostThenTheGameEnds() {
        Enemy hero = GameCanvas.hero;
        for (int i = 0; i < 40 && hero.shield > 0; i++) {
            Phone.frames(1);
        }
        Enemy rammer = spawn(2, 0);
        rammer.posX = hero.posX;
        rammer.posY = hero.posY;
        Phone.frames(1);
        assertEquals("contact", 15, hero.hp);
        assertEquals("the player's damage", 3, rammer.hp);
        for (int i = 0; i < 10 && hero.shield > 0; i++) {
            Phone.frames(1);
        }
        shootAtPlayer();
        for (int i = 0; i < 10 && hero.hp == 15; i++) {
            Phone.frames(1);
        }
        assertEquals(12, hero.hp);
        // A shot costs 3 HP here, 15 down to 12, and sets the shield to 8.
        assertEquals("a short shield", 8, hero.shield);
        // The trail colour is sought 36 pixels into the HP bar, which starts at x 37.
        assertTrue("the HP trail", Phone.shows(0x84080A, 37 + 36, 10, 5, 3));
        shootAtPlayer();
        Phone.frames(5);
        assertEquals("no damage under the shield", 12, hero.hp);

        GameCanvas.bombs = 0;
        hero.hp = 1;
        Phone.frames(8);
        shootAtPlayer();
        Phone.frames(30);
        assertEquals(2, GameCanvas.lives);
        assertNotSame(hero, GameCanvas.hero);
        // The lost life brings a new hero object and refills the bombs to 3, even though they were
        // set to 0.
        assertEquals(3, GameCanvas.bombs);

        // A zero score cannot beat the rank table, so game over must skip name entry; the yellow
        // prompt checked below is the one drawn in that case.
        GameCanvas.score = 0;
        GameCanvas.lives = 1;
        GameCanvas.hero.hp = 1;
        Phone.frames(45);
        shootAtPlayer();
        assertTrue(Phone.until(16, 40) < 40);
        Phone.frames(1);
        assertTrue("does not enter Rank", Phone.shows(0xFFFF00, 0, 150, 240, 15));
        Phone.frames(15);
        Phone.press('1');
        assertEquals(4, s.getState());
        assertFalse(s.menuHasContinue);
    }

    @Test
    public void pickupsActAsTheirTypeSays() {
        Enemy hero = GameCanvas.hero;
        Enemy carrier = spawn(2, 8);
        GameCanvas.hitEnemy(carrier, (byte) 50);
        byte dropped = GameCanvas.effects[0].type;
        assertTrue("variant 8 drops a weapon", dropped == 2 || dropped == 3);
        // State 0 retires the dropped pickup, so it cannot upset the effect counts that pickUp
        // compares.
        GameCanvas.effects[0].state = 0;
        Phone.frames(1);

        hero.hp = 3;
        pickUp(0);
        // Type 0 restores 10 HP (3 to 13) and type 1 restores 5 (13 to 18), while a second type 1
        // stops at 20 rather than 23.
        assertEquals(13, hero.hp);
        pickUp(1);
        assertEquals(18, hero.hp);
        pickUp(1);
        assertEquals("capped", 20, hero.hp);

        pickUp(2);
        assertEquals(10, hero.pattern);
        int before = GameCanvas.bulletCount;
        hero.fire();
        assertEquals("spread of three", before + 3, GameCanvas.bulletCount);
        pickUp(3);
        assertEquals("lane shots", 1, hero.pattern);
        assertEquals(11, hero.bulletType);

        int score = GameCanvas.score;
        pickUp(4);
        assertEquals(score + 1000, GameCanvas.score);
        pickUp(5);
        assertEquals(6, hero.dx);
        byte bombs = GameCanvas.bombs;
        pickUp(6);
        assertEquals(bombs + 1, GameCanvas.bombs);
    }

    /**
     * Drops a pickup of the given type on the player's position and paints one frame; an unchanged
     * effect count means it was both added and collected within that frame.
     */
    void pickUp(int type) {
        int before = GameCanvas.effectCount;
        GameCanvas.addEffect(GameCanvas.hero.posX, GameCanvas.hero.posY, type, 0);
        Phone.frames(1);
        assertEquals(before, GameCanvas.effectCount);
    }

    @Test
    public void bombHurtsEveryEnemyForEightFramesAndClearsTheirShots() {
        Enemy a = spawn(1, 7), b = spawn(3, 7);
        shootAtPlayer();
        // Three bombs at start match three purple icons 18 pixels apart from x 5: the third, at x
        // 41, is drawn and a fourth, at x 59, is not.
        assertEquals(3, GameCanvas.bombs);
        Phone.frames(1);
        assertTrue(Phone.shows(0xA040FF, 5 + 2 * 18, 305, 16, 10));
        assertFalse(Phone.shows(0xA040FF, 5 + 3 * 18, 305, 16, 10));

        Phone.press('9');
        assertEquals(2, GameCanvas.bombs);
        assertEquals(0, GameCanvas.particleCount);
        Phone.press('9');
        assertEquals("one bomb at a time", 2, GameCanvas.bombs);
        Phone.frames(6);
        // Each press paints one frame, so two presses plus six frames make eight, after which the
        // timer is back at 0 and both enemies have burst.
        assertEquals(0, s.bombTimer);
        assertEquals(6, a.state);
        assertEquals(6, b.state);

        GameCanvas.bombs = 0;
        Phone.press('9');
        assertEquals(0, GameCanvas.bombs);
        assertEquals(0, s.bombTimer);
    }

    @Test
    public void pauseResumesOrReturnsToTheMenuWhereContinueResumes() {
        Enemy hero = GameCanvas.hero;
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(17, s.getState());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, s.getState());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.until(4, 20) < 20);
        assertEquals(1, s.menuIndex);
        Phone.press(Phone.key(Canvas.FIRE));
        assertTrue(Phone.until(5, 20) < 20);
        assertSame(hero, GameCanvas.hero);
        assertEquals(1, GameCanvas.stageIndex);

        s.hideNotify();
        assertEquals(4, s.getState());
        assertEquals(1, s.menuIndex);
    }

    @Test
    public void musicPlaysDuringPlayWhenSoundIsOn() throws Exception {
        GameCanvas.soundOn = true;
        Phone.frames(1);
        assertEquals(Player.STARTED, s.player.getState());
        // Sleeps long enough for the song to end, then checks that a frame still moves the player
        // and that the music player is started.
        Thread.sleep(1200);
        int x = GameCanvas.hero.posX;
        s.keyPressed(Phone.key(Canvas.RIGHT));
        Phone.frames(1);
        s.keyReleased(Phone.key(Canvas.RIGHT));
        assertTrue("play goes on after the song's end", GameCanvas.hero.posX > x);
        assertEquals(Player.STARTED, s.player.getState());
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(s.player.getState() != Player.STARTED);

        Phone.toMenu();
        Phone.select(3);
        Phone.press(Phone.key(Canvas.RIGHT));
        Phone.press(Phone.SOFT_LEFT);
        Phone.select(1);
        Phone.until(5, 20);
        Phone.frames(1);
        assertTrue(s.player.getState() != Player.STARTED);
    }
}
