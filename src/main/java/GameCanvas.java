/*
 * Base game canvas that runs a repaint loop on its own thread, keeps key input as bit masks and
 * switches between numbered states that choose how input and drawing behave. Each key event
 * updates heldKeys and pressedKeys, then runs the handler for the current state: updateMenu, the
 * subclass's updateGame or updateNameEntry. Several drawing methods also read keys and change
 * state. Static arrays and counters hold the shared enemy, shot, particle and effect pools with
 * score, lives and the hero, and static helpers use them to spawn, damage, drop pickups and draw
 * random numbers. A six-slot high-score table is kept in memory, and its best five entries are
 * stored through GameData.accessRecord under "rank".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameCanvas extends Canvas implements CommandListener, Runnable
{
    /**
     * Key numbers are bit positions in heldKeys and pressedKeys. keyPressed sets bit 10 (0x400)
     * for the LEFT game action, bit 13 (0x2000) for DOWN and bit 14 (0x4000) for FIRE, so
     * isKeyPressed(KEY_LEFT) tests exactly the bit that LEFT sets.
     */
    public static final byte KEY_DOWN = 13;
    public static final byte KEY_FIRE = 14;
    public static final byte KEY_LEFT = 10;
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte MODE_4 = 4;
    public static final byte MODE_5 = 5;
    public static final byte MODE_6 = 6;
    public static final byte MODE_7 = 7;
    public static final byte MODE_8 = 8;
    public static final byte MODE_9 = 9;
    public static final byte MODE_16A = 16;
    public static final byte MODE_12A = 12;
    public static final byte MODE_17A = 17;
    public static final byte MODE_18 = 18;
    public static final byte MODE_19 = 19;
    public static final byte MODE_15A = 15;
    public static final byte MODE_11A = 11;
    public static final byte MODE_10 = 10;
    public static final byte MODE_13 = 13;
    public static final byte MODE_11B = MODE_11A;
    public static final byte MODE_6B = MODE_6;
    public static final byte MODE_16B = MODE_16A;
    public static final byte MODE_5B = MODE_5;
    public static final byte MODE_8B = MODE_8;
    public static final byte MODE_15B = MODE_15A;
    public static final byte MODE_2B = MODE_2;
    public static final byte MODE_3B = MODE_3;
    public static final byte MODE_4B = MODE_4;
    public static final byte MODE_0B = MODE_0;
    public static final byte MODE_1B = MODE_1;
    public static final byte MODE_9B = MODE_9;
    public static final byte MODE_17B = MODE_17A;
    public static final byte MODE_14A = 14;
    public static final byte MODE_7B = MODE_7;
    public static final byte MODE_12B = MODE_12A;
    Form helpForm;
    public static boolean soundOn;
    public static byte gameMode;
    /**
     * Counts down from 10 in drawTransition; when it reaches 0 the pending nextState is applied.
     */
    public byte transitionTimer;
    /**
     * Bit 0 selects vertical bars and bit 1 horizontal bars during a wipe; wipeToState picks 1, 2
     * or 3, so at least one kind is always drawn.
     */
    public byte transitionStyle;
    public static byte invincibleTimer;
    /**
     * Advanced by run before each repaint, cycling 0, 1, 2, 3; drawing code uses its parity or its
     * half to blink text.
     */
    public static byte frameTick;
    /**
     * Index 0..2 of the name character being edited; it never moves past the third character.
     */
    byte nameCursor;
    /**
     * Cell 0..27 in a grid 7 wide: 0..25 are the letters A..Z, 26 is the underscore and 27 is the
     * step-back cell.
     */
    byte nameSelection;
    public static byte stageIndex;
    public static Bullet[] particles;
    public static Enemy[] enemies;
    private byte state;
    public Font font;
    public static byte lives;
    public static byte bombs;
    public static byte hpTrail;
    public static byte bulletCount;
    public static byte enemyCount;
    public static byte effectCount;
    public static byte particleCount;
    public static int score;
    public boolean menuHasContinue;
    protected boolean paused;
    protected Image coverImage;
    private Image logoImage;
    protected Image menuImage;
    private Image rankImage;
    final int cellWidth;
    final int cellHeight;
    public static boolean bossActive;
    /**
     * Bit mask of keys currently down: bits 0..9 for digits 0..9, bits 10..14 for the LEFT, UP,
     * RIGHT, DOWN and FIRE game actions, 15 for star, 16 for pound, and 17, 18 and 19 for raw key
     * codes -6, -7 and -5.
     */
    int heldKeys;
    /**
     * Copy of heldKeys taken on each key press; isKeyPressed clears a bit here the first time it
     * reports it.
     */
    int pressedKeys;
    public static byte hpLevel;
    protected byte gameStep;
    private byte logoStep;
    SpriteImage girlSprite;
    private SpriteImage menuSprite;
    protected byte menuIndex;
    Image backImage;
    short tick;
    public GameMIDlet midlet;
    /**
     * Six slots: five stored entries plus a sixth that receives a new entry before sorting.
     */
    protected String[] scoreNames;
    public static Effect[] effects;
    byte selectedItem;
    public static Bullet[] shots;
    public static boolean playerAlive;
    public static byte selectedLevel;
    public static Enemy hero;
    private static Random random;
    /**
     * Parallel to scoreNames; sortRank swaps both arrays together so each name stays with its
     * score.
     */
    protected int[] scores;
    /**
     * The loop in run continues only while this still refers to the running thread, so stopThread
     * or a new startThread ends it; volatile makes the change visible to the loop.
     */
    private volatile Thread thread;
    Player player;
    /**
     * The three characters being entered; created by setState(15) and dropped once the entry is
     * stored.
     */
    char[] nameChars;
    /**
     * The state that drawTransition applies when the wipe started by wipeToState finishes.
     */
    public byte nextState;
    public static byte[][][] waves;
    long frameTime;
    
    /**
     * Loads the shared background and sprite, turns sound on, falls back to a default six-entry
     * table when no saved ranking exists, and starts in state 3. The default scores are already in
     * descending order, as sortRank would leave them.
     */
    public GameCanvas(final GameMIDlet gm) {
        super();
        this.transitionTimer = 0;
        this.transitionStyle = 1;
        this.state = 0;
        this.heldKeys = 0;
        this.pressedKeys = 0;
        this.logoImage = null;
        this.logoStep = 0;
        this.menuImage = null;
        this.menuSprite = null;
        this.rankImage = null;
        this.menuIndex = 0;
        this.coverImage = null;
        this.gameStep = 0;
        this.scoreNames = null;
        this.scores = null;
        this.paused = false;
        this.tick = 0;
        this.helpForm = null;
        this.cellWidth = 32;
        this.cellHeight = 40;
        this.player = null;
        this.backImage = loadImage("/back2.png");
        this.girlSprite = new SpriteImage("/girl.png", 2, 24, 15);
        this.midlet = gm;
        this.setFullScreenMode(true);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameCanvas.soundOn = true;
        if (!this.loadRank()) {
            this.scoreNames = new String[] { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };
            this.scores = new int[] { 30000, 20000, 10000, 5000, 2000, 1000 };
        }
        this.setState((byte)3);
    }
    
    public final byte getState() {
        return this.state;
    }
    
    /**
     * Runs when the canvas leaves the screen. Leaving from state 5 preselects the continue item.
     * In every case the canvas falls back to state 4, whose key presses go to updateMenu, and
     * setState also stops the music when sound is on.
     */
    protected void hideNotify() {
        if (this.getState() == 5) {
            this.menuIndex = GameData.MENU_CONTINUE;
        }
        this.setState((byte)4);
    }
    
    // A freshly pressed key is consumed once; a held key keeps reporting true.
    public boolean isKeyPressed(final byte key) {
        if ((this.pressedKeys >>> key & 0x1) == 0x1) {
            // Only this key's bit is cleared, so other pending presses can still be read by later
            // calls in the same handler.
            this.pressedKeys &= ~(1 << key);
            return true;
        }
        return (this.heldKeys >>> key & 0x1) == 0x1;
    }
    
    /**
     * Called from keyPressed while the state is 5, right after pressedKeys has been refreshed from
     * heldKeys.
     */
    public abstract void updateGame();
    
    /**
     * Handles one key event on the menu. FIRE or raw key -6 (bit 17) activates the item, and UP
     * (bit 11) or DOWN moves the highlight with wraparound; with menuIndex 0, UP jumps to the last
     * item. Keys are cleared afterwards, so a key still held is not seen again by the next event.
     */
    private void updateMenu() {
        if (this.isKeyPressed(KEY_FIRE) || this.isKeyPressed((byte)17)) {
            this.selectMenuItem();
        }
        else if (this.isKeyPressed((byte)11)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = (byte)(GameData.MENU_ITEMS.length - 1);
            }
        }
        else if (this.isKeyPressed(KEY_DOWN)) {
            ++this.menuIndex;
            if (this.menuIndex == GameData.MENU_ITEMS.length) {
                this.menuIndex = 0;
            }
        }
        this.clearKeys();
    }
    
    /**
     * Edits the three-character name on a 28-cell grid of 7 columns. Bit 17, bit 19 or digit 5
     * applies the highlighted cell and bit 18 (key -7) finishes. LEFT and RIGHT (bit 12) step by
     * one cell, UP and DOWN by a whole row of 7, all wrapping within 0..27.
     */
    protected void updateNameEntry() {
        if (this.isKeyPressed((byte)17) || this.isKeyPressed((byte)19) || this.isKeyPressed((byte)5)) {
            switch (this.nameSelection) {
                // Cell 26 writes an underscore, the same character a blank slot shows, and
                // advances the cursor.
                case 26: {
                    this.nameChars[this.nameCursor] = '_';
                    // The cursor stops at index 2, so further letters overwrite the last
                    // character.
                    if (this.nameCursor < 2) {
                        ++this.nameCursor;
                    }
                    break;
                }
                case 27: {
                    // Cell 27 moves the cursor back without erasing the character there.
                    if (this.nameCursor > 0) {
                        --this.nameCursor;
                        break;
                    }
                    break;
                }
                default: {
                    // Cells 0..25 map to letters; for example, cell 7 gives 'H'.
                    this.nameChars[this.nameCursor] = (char)('A' + this.nameSelection);
                    if (this.nameCursor < 2) {
                        ++this.nameCursor;
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.isKeyPressed((byte)18)) {
            // Finishing stores the name and current score in the spare sixth slot, and saveRank
            // then sorts the table and keeps the best five. The switch to state 14 comes first,
            // and it clears the keys.
            this.setState((byte)14);
            this.scoreNames[this.scoreNames.length - 1] = String.valueOf(this.nameChars);
            this.scores[this.scores.length - 1] = GameCanvas.score;
            this.saveRank();
            this.nameChars = null;
        }
        else if (this.isKeyPressed(KEY_LEFT)) {
            --this.nameSelection;
            if (this.nameSelection < 0) {
                this.nameSelection = 27;
            }
        }
        else if (this.isKeyPressed((byte)12)) {
            ++this.nameSelection;
            if (this.nameSelection >= 28) {
                this.nameSelection = 0;
            }
        }
        else if (this.isKeyPressed((byte)11)) {
            // Moving up from cell 3 gives -4, which wraps to 24, the same column in the last row.
            this.nameSelection -= 7;
            if (this.nameSelection < 0) {
                this.nameSelection += 28;
            }
        }
        else if (this.isKeyPressed(KEY_DOWN)) {
            // Moving down from cell 24 gives 31, which wraps to 3.
            this.nameSelection += 7;
            if (this.nameSelection >= 28) {
                this.nameSelection -= 28;
            }
        }
        this.clearKeys();
    }
    
    /**
     * Sets the key's bit in heldKeys, copies heldKeys into pressedKeys and immediately runs the
     * input handler for the current state. Menu, game and name entry therefore react once per key
     * event, not once per frame.
     */
    protected void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.heldKeys |= 0x40000;
                break;
            }
            case -6: {
                this.heldKeys |= 0x20000;
                break;
            }
            case -5: {
                this.heldKeys |= 0x80000;
                break;
            }
            case KEY_STAR: {
                this.heldKeys |= 0x8000;
                break;
            }
            case KEY_POUND: {
                this.heldKeys |= 0x10000;
                break;
            }
            case KEY_NUM0: {
                this.heldKeys |= 0x1;
                break;
            }
            case KEY_NUM1: {
                this.heldKeys |= 0x2;
                break;
            }
            case KEY_NUM2: {
                this.heldKeys |= 0x4;
                break;
            }
            case KEY_NUM3: {
                this.heldKeys |= 0x8;
                break;
            }
            case KEY_NUM4: {
                this.heldKeys |= 0x10;
                break;
            }
            case KEY_NUM5: {
                this.heldKeys |= 0x20;
                break;
            }
            case KEY_NUM6: {
                this.heldKeys |= 0x40;
                break;
            }
            case KEY_NUM7: {
                this.heldKeys |= 0x80;
                break;
            }
            case KEY_NUM8: {
                this.heldKeys |= 0x100;
                break;
            }
            case KEY_NUM9: {
                this.heldKeys |= 0x200;
                break;
            }
        }
        // Codes -6, -7 and -11 skip the game-action mapping, so those keys never also set a
        // direction or FIRE bit.
        if (keyCode != -6 && keyCode != -7 && keyCode != -11) {
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    this.heldKeys |= 0x800;
                    break;
                }
                case DOWN: {
                    this.heldKeys |= 0x2000;
                    break;
                }
                case RIGHT: {
                    this.heldKeys |= 0x1000;
                    break;
                }
                case FIRE: {
                    this.heldKeys |= 0x4000;
                    break;
                }
                case LEFT: {
                    this.heldKeys |= 0x400;
                    break;
                }
            }
        }
        // pressedKeys receives every held bit, not only the new one, so keys held from earlier
        // also read as pressed.
        this.pressedKeys = this.heldKeys;
        switch (this.getState()) {
            case 4: {
                this.updateMenu();
                break;
            }
            case 5: {
                this.updateGame();
                break;
            }
            case 15: {
                this.updateNameEntry();
                break;
            }
        }
    }
    
    /**
     * Clears only heldKeys bits. A bit in pressedKeys stays set until isKeyPressed reads it or
     * clearKeys runs, so a quick tap is not lost.
     */
    protected void keyReleased(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.heldKeys &= ~0x40000;
                break;
            }
            case -6: {
                this.heldKeys &= ~0x20000;
                break;
            }
            case -5: {
                this.heldKeys &= ~0x80000;
                break;
            }
            case KEY_STAR: {
                this.heldKeys &= ~0x8000;
                break;
            }
            case KEY_POUND: {
                this.heldKeys &= ~0x10000;
                break;
            }
            case KEY_NUM0: {
                this.heldKeys &= ~0x1;
                break;
            }
            case KEY_NUM1: {
                this.heldKeys &= ~0x2;
                break;
            }
            case KEY_NUM2: {
                this.heldKeys &= ~0x4;
                break;
            }
            case KEY_NUM3: {
                this.heldKeys &= ~0x8;
                break;
            }
            case KEY_NUM4: {
                this.heldKeys &= ~0x10;
                break;
            }
            case KEY_NUM5: {
                this.heldKeys &= ~0x20;
                break;
            }
            case KEY_NUM6: {
                this.heldKeys &= ~0x40;
                break;
            }
            case KEY_NUM7: {
                this.heldKeys &= ~0x80;
                break;
            }
            case KEY_NUM8: {
                this.heldKeys &= ~0x100;
                break;
            }
            case KEY_NUM9: {
                this.heldKeys &= ~0x200;
                break;
            }
        }
        if (keyCode != -6 && keyCode != -7 && keyCode != -11) {
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    this.heldKeys &= ~0x800;
                    break;
                }
                case DOWN: {
                    this.heldKeys &= ~0x2000;
                    break;
                }
                case RIGHT: {
                    this.heldKeys &= ~0x1000;
                    break;
                }
                case FIRE: {
                    this.heldKeys &= ~0x4000;
                    break;
                }
                case LEFT: {
                    this.heldKeys &= ~0x400;
                    break;
                }
            }
        }
    }
    
    /**
     * Returns null when Image.createImage throws, so callers must be ready for a null image.
     */
    public static final Image loadImage(final String imgName) {
        Image img = null;
        try {
            img = Image.createImage(imgName);
        }
        catch (Exception ex) {}
        return img;
    }
    
    /**
     * Reads the record that saveRank writes: five pairs of a UTF name and an int score. Returns
     * false only when no record exists, which lets the constructor install the defaults. The sixth
     * slot stays null and 0 until a new entry fills it.
     */
    protected boolean loadRank() {
        final byte[] bytes = GameData.accessRecord(true, null, "rank");
        if (bytes != null) {
            this.scoreNames = new String[6];
            this.scores = new int[6];
            try {
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                final DataInputStream dataStream = new DataInputStream(byteStream);
                for (int i = 0; i < this.scoreNames.length - 1; ++i) {
                    this.scoreNames[i] = dataStream.readUTF();
                    this.scores[i] = dataStream.readInt();
                }
                byteStream.close();
                dataStream.close();
                return true;
            }
            catch (Exception ex) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Acts on menuIndex. Start clears paused, resets stageIndex and wipes to state 2. Continue
     * wipes to state 5 only when menuHasContinue is set. Other items switch state directly, and
     * exit stops the loop thread before handing over to the MIDlet.
     */
    private void selectMenuItem() {
        switch (this.menuIndex) {
            case GameData.MENU_START: {
                this.paused = false;
                stageIndex = 0;
                this.wipeToState((byte)2);
                break;
            }
            case 2: {
                this.setState((byte)14);
                break;
            }
            case GameData.MENU_CONTINUE: {
                if (this.menuHasContinue) {
                    this.wipeToState((byte)5);
                    break;
                }
                break;
            }
            case 3: {
                this.setState((byte)9);
                break;
            }
            case 4: {
                this.setState((byte)8);
                break;
            }
            case GameData.MENU_EXIT: {
                this.stopThread();
                this.midlet.showEndAd();
                break;
            }
        }
    }
    
    /**
     * Draws one step of the wipe in black over the 240x320 screen. The vertical style paints 9
     * bars 20 wide every 30 pixels and the horizontal style 11 bars 20 tall. Both shift by 2
     * pixels per call, with offset 0 at timer 10 and 18 at timer 1.
     */
    protected void drawTransition(final Graphics g2) {
        // When the timer reaches zero, the pending state from wipeToState is applied.
        if (this.transitionTimer == 0) {
            this.setState(this.nextState);
            return;
        }
        // Resets the clip, because helpers such as drawImageClipped leave a narrow clip behind.
        g2.setClip(0, 0, 240, 320);
        g2.setColor(0);
        if ((this.transitionStyle & 0x1) == 0x1) {
            for (int i = 0; i < 9; ++i) {
                g2.fillRect((10 - this.transitionTimer) * 2 + 30 * i, 0, 20, 320);
            }
        }
        if ((this.transitionStyle >> 1 & 0x1) == 0x1) {
            for (int i = 0; i < 11; ++i) {
                g2.fillRect(0, (10 - this.transitionTimer) * 2 + 30 * i, 240, 20);
            }
        }
        --this.transitionTimer;
    }
    
    /**
     * Starts the looping music unless it is already playing; does nothing when loadSound produced
     * no player.
     */
    public void startSound() {
        if (this.player == null) {
            return;
        }
        if (this.player.getState() != Player.STARTED) {
            try {
                this.player.start();
            }
            catch (MediaException ex) {}
        }
    }
    
    /**
     * Stops playback and rewinds to the start, so the next startSound plays from the beginning.
     */
    public void stopSound() {
        if (this.player == null) {
            return;
        }
        if (this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
                this.player.setMediaTime(0L);
            }
            catch (MediaException ex) {}
        }
    }
    
    /**
     * Stops without rewinding, so startSound resumes where playback stopped.
     */
    public void pauseSound() {
        if (this.player == null) {
            return;
        }
        if (this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
            }
            catch (MediaException ex) {}
        }
    }
    
    /**
     * Creates, realizes and prefetches a MIDI player from /sound.mid and sets it to loop forever
     * (loop count -1). Failures are swallowed; if creating the player fails, player stays null and
     * the sound methods return early.
     */
    protected void loadSound() {
        try {
            final InputStream in = getClass().getResourceAsStream("/sound.mid");
            (this.player = Manager.createPlayer(in, "audio/midi")).realize();
            this.player.prefetch();
            this.player.setLoopCount(-1);
            in.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Starts the repaint loop of run on a new thread; replacing thread makes any earlier loop exit
     * at its next check.
     */
    public synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    /**
     * Draws the text four times, shifted one pixel left, right, up and down, in the outline
     * colour, then once in the text colour on top. The graphics colour is left set to textColor.
     */
    public static void drawOutlinedText(final String text, final Graphics g, final int x, final int y, final int textColor, final int outlineColor, final int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * Shows the cover image until a key has been pressed, then frees it and moves to state 4. The
     * prompt string is drawn only while frameTick is 0 or 1, so it blinks on a four-tick cycle.
     */
    protected void drawCover(final Graphics g) {
        if (this.pressedKeys != 0) {
            this.setState((byte)4);
            this.coverImage = null;
            return;
        }
        if (this.coverImage == null) {
            this.coverImage = loadImage("/cover.png");
        }
        if (this.coverImage != null) {
            g.drawImage(this.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (GameCanvas.frameTick / 2 == 0) {
            g.setColor(0x00FF00);
            g.drawString(GameData.getString(6), 120, 10, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Draws part of an image by clipping to the destination and shifting the whole image. For
     * region (32, 0, 32, 40) drawn at (100, 50), the image is placed at (68, 50) and only x
     * 100..131, y 50..89 is painted. The clip stays set for the caller.
     */
    public static void drawImageClipped(final Graphics graphics, final Image image, final int regionX, final int regionY, final int regionW, final int regionH, final int dstX, final int dstY) {
        graphics.setClip(dstX, dstY, regionW, regionH);
        graphics.drawImage(image, dstX - regionX, dstY - regionY, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Handles BACK on the help form: shows this canvas again and drops the form, so showHelp
     * rebuilds it next time.
     */
    public void commandAction(final Command c, final Displayable d) {
        if (d == this.helpForm && c.getCommandType() == Command.BACK) {
            this.midlet.display.setCurrent(this);
            this.helpForm = null;
        }
    }
    
    private void clearImages() {
        this.menuImage = null;
        this.menuSprite = null;
        this.rankImage = null;
    }
    
    /**
     * Also clears held keys, so a key still down reads as released until its next keyPressed.
     */
    public final void clearKeys() {
        this.pressedKeys = 0;
        this.heldKeys = 0;
    }
    
    /**
     * Draws the entered name, hiding the character under the cursor on odd frameTick values. Then
     * it draws the 28 cells in 7 columns at x = 47 + column*22 and y = 90 + row*30, with the
     * selected cell in white. Cell 27, the word Back, starts 6 pixels further left, at (173, 180).
     */
    protected void drawNameEntry(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 157, 17);
        g.drawString(GameData.getString(21), 47, 55, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 3; ++i) {
            if (i != this.nameCursor || GameCanvas.frameTick % 2 == 0) {
                g.drawChar(this.nameChars[i], 142 + i * 15, 55, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int i = 0; i < 28; ++i) {
            if (i == this.nameSelection) {
                g.setColor(0xFFFFFF);
            }
            switch (i) {
                case 26: {
                    g.drawChar('_', 47 + i % 7 * 22, 90 + i / 7 * 30, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 27: {
                    g.drawString("Back", 41 + i % 7 * 22, 90 + i / 7 * 30, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                default: {
                    g.drawChar((char)('A' + i), 47 + i % 7 * 22, 90 + i / 7 * 30, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
            if (i == this.nameSelection) {
                g.setColor(255, 157, 17);
            }
        }
        g.setColor(0xFFFF00);
        g.drawString("Select", 12, 312, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("OK", 228, 312, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Counts calls in logoStep. Call 0 shows the first logo centred on white, call 25 shows the
     * second near the top, and other calls draw nothing. After 50 calls, or on any key, it moves
     * to state 11. Each image is loaded only for its one draw and released straight after.
     */
    protected final void drawLogo(final Graphics g) {
        if (this.pressedKeys != 0 || this.heldKeys != 0 || this.logoStep == 50) {
            if (this.logoImage != null) {
                this.logoImage = null;
                System.gc();
            }
            this.logoStep = 0;
            this.setState((byte)11);
            return;
        }
        switch (this.logoStep) {
            case 0: {
                this.logoImage = loadImage("/logo_0.png");
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                this.logoImage = null;
                break;
            }
            case 25: {
                this.logoImage = loadImage("/logo_1.png");
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.logoImage, 120, 20, Graphics.TOP | Graphics.HCENTER);
                this.logoImage = null;
                break;
            }
        }
        ++this.logoStep;
    }
    
    /**
     * Draws the background, each menu item from the menu sprite at y = 76 + 30*i, and the girl
     * sprite beside the highlighted row at y = 81 + 30*menuIndex. Without a continue option, item
     * 1 is drawn with frame 6 instead. The menu sprite is created on first use.
     */
    protected final void drawMenu(final Graphics g) {
        if (this.menuSprite == null) {
            this.menuSprite = new SpriteImage("/menu.png", 7, 31, 0);
        }
        g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        final int x = 120;
        final int h = 160;
        for (int i = 0; i < GameData.MENU_ITEMS.length; ++i) {
            if (i == 1 && !this.menuHasContinue) {
                this.menuSprite.drawFrame(6, g, x, h - 53);
            }
            else {
                this.menuSprite.drawFrame(i, g, x, h - 84 + i * 30);
            }
        }
        this.girlSprite.draw(g, x - 50, h - 79 + this.menuIndex * 30);
    }
    
    /**
     * Reads keys while drawing. Bit 17, bit 18 or FIRE returns to state 4; LEFT turns sound on and
     * RIGHT (bit 12) turns it off. The active choice is drawn in white and the other in grey.
     */
    protected final void drawOptions(final Graphics g) {
        if (this.isKeyPressed((byte)17) || this.isKeyPressed((byte)18) || this.isKeyPressed(KEY_FIRE)) {
            this.setState((byte)4);
            return;
        }
        if (this.isKeyPressed(KEY_LEFT)) {
            GameCanvas.soundOn = true;
        }
        else if (this.isKeyPressed((byte)12)) {
            GameCanvas.soundOn = false;
        }
        this.clearKeys();
        g.setColor(0);
        final int x = 120;
        final int h = 160;
        g.fillRect(x - 50, h - 50, 100, 100);
        g.setColor(0xFFFF00);
        g.drawString(GameData.getString(17), x, h - 30, Graphics.TOP | Graphics.HCENTER);
        g.setColor(GameCanvas.soundOn ? 0xFFFFFF : 0x888888);
        g.drawString(GameData.getString(25), x - 25, h + 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(!GameCanvas.soundOn ? 0xFFFFFF : 0x888888);
        g.drawString(GameData.getString(26), x + 25, h + 20, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Draws rows 1 to 5 of the table at y = 105 + 25*i, with names left-aligned at 89 and scores
     * right-aligned at 185; the sixth slot is never shown. Bit 18, bit 17 or FIRE returns to state
     * 4.
     */
    protected void drawRank(final Graphics g) {
        if (this.isKeyPressed((byte)18) || this.isKeyPressed((byte)17) || this.isKeyPressed(KEY_FIRE)) {
            this.setState((byte)4);
            return;
        }
        if (this.rankImage == null) {
            this.rankImage = loadImage("/rank.png");
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.rankImage, 52, 50, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 5; ++i) {
            g.drawString((i + 1) + "", 60, 105 + i * 25, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.scoreNames[i], 89, 105 + i * 25, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.scores[i] + "", 185, 105 + i * 25, Graphics.TOP | Graphics.RIGHT);
        }
    }
    
    /**
     * Begins a 10-step wipe: the state becomes 13 while nextState waits for drawTransition. The
     * style is 1, 2 or 3, because nextRandom is never negative and its remainder mod 3 is 0..2.
     */
    public final void wipeToState(final byte next) {
        this.state = 13;
        this.nextState = next;
        this.transitionTimer = 10;
        this.transitionStyle = (byte)(nextRandom() % 3 + 1);
    }
    
    /**
     * Every state except 5 stops the music when sound is on. States 12 and 16 remove the continue
     * option, and state 15 resets the name to three underscores at cell 0. Every change clears
     * keys, so input from the previous screen does not carry over.
     */
    public final void setState(final byte s) {
        switch (this.state = s) {
            case 5: {
                break;
            }
            default: {
                if (GameCanvas.soundOn) {
                    this.stopSound();
                    break;
                }
                break;
            }
        }
        switch (this.state) {
            case 16:
            case 12: {
                this.menuHasContinue = false;
                break;
            }
            case 15: {
                this.nameChars = new char[] { '_', '_', '_' };
                this.nameSelection = (this.nameCursor = 0);
                break;
            }
        }
        this.clearKeys();
    }
    
    /**
     * Paces repaints to about 10 per second. A repaint that takes 30 ms is followed by a 70 ms
     * wait, while one taking 100 ms or more is followed only by a yield. Painting is skipped while
     * the canvas is hidden, but frameTick still advances.
     */
    public void run() {
        final Thread myThread = Thread.currentThread();
        while (myThread == this.thread) {
            try {
                GameCanvas.frameTick = (byte)((GameCanvas.frameTick >= 3) ? 0 : (GameCanvas.frameTick + 1));
                this.frameTime = System.currentTimeMillis();
                if (this.isShown()) {
                    this.repaint();
                    this.serviceRepaints();
                }
                this.frameTime = System.currentTimeMillis() - this.frameTime;
                if (this.frameTime < 100L) {
                    // wait needs this object's monitor; the continue skips the yield once the wait
                    // is done.
                    synchronized (this) {
                        this.wait(100L - this.frameTime);
                        continue;
                    }
                }
                Thread.yield();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Builds the help form once, with a BACK command routed to commandAction, shows it, and sets
     * state 4 so that returning lands on the menu.
     */
    protected final void showHelp() {
        if (this.helpForm == null) {
            (this.helpForm = new Form(GameData.getString(4))).append(GameData.getString(12));
            this.helpForm.addCommand(new Command(GameData.getString(16), Command.BACK, 1));
            this.helpForm.setCommandListener(this);
        }
        this.midlet.display.setCurrent(this.helpForm);
        this.setState((byte)4);
    }
    
    /**
     * Sorts all six slots in descending order, then writes the first five under "rank", so the
     * lowest of the six is dropped. With 30000, 20000, 10000, 5000 and 2000 saved and 7000 in the
     * sixth slot, 7000 becomes fourth and 2000 is discarded.
     */
    protected void saveRank() {
        this.sortRank(0, this.scoreNames.length - 1);
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(byteStream);
            for (int i = 0; i < this.scoreNames.length - 1; ++i) {
                dataStream.writeUTF(this.scoreNames[i]);
                dataStream.writeInt(this.scores[i]);
            }
            final byte[] data = byteStream.toByteArray();
            GameData.accessRecord(false, data, "rank");
            dataStream.close();
            byteStream.close();
        }
        catch (Exception ex) {}
    }
    
    // Quicksort of the ranking, highest score first, keeping names aligned with scores.
    protected void sortRank(final int min, final int max) {
        int left = min;
        int right = max;
        // The pivot is the first score of the range. left moves past larger scores and right past
        // smaller ones, and then the pair they stop at is swapped.
        final int pivot = this.scores[left];
        while (left < right) {
            while (this.scores[left] > pivot) {
                ++left;
            }
            while (this.scores[right] < pivot) {
                --right;
            }
            if (left <= right) {
                final int tmp = this.scores[left];
                this.scores[left] = this.scores[right];
                this.scores[right] = tmp;
                final String tName = this.scoreNames[left];
                this.scoreNames[left] = this.scoreNames[right];
                this.scoreNames[right] = tName;
                ++left;
                --right;
            }
        }
        // Recurses on both sides until every range holds at most one element.
        if (right > min) {
            this.sortRank(min, right);
        }
        if (left < max) {
            this.sortRank(left, max);
        }
    }
    
    /**
     * Puts a new enemy in the first free slot of the enemy pool and counts it; when every slot is
     * taken, nothing is added and no error is raised.
     */
    public static void addEnemy(final int kind, final byte variant) {
        for (int i = 0; i < GameCanvas.enemies.length; ++i) {
            if (GameCanvas.enemies[i] == null) {
                GameCanvas.enemies[i] = new Enemy(kind, variant);
                ++GameCanvas.enemyCount;
                return;
            }
        }
    }
    
    /**
     * Puts a new effect in the first free slot of the effect pool and counts it; when every slot
     * is taken, nothing is added.
     */
    public static void addEffect(final int x, final int y, final int type, final int power) {
        for (int i = 0; i < GameCanvas.effects.length; ++i) {
            if (GameCanvas.effects[i] == null) {
                GameCanvas.effects[i] = new Effect(x, y, type, power);
                ++GameCanvas.effectCount;
                return;
            }
        }
    }
    
    public static void hitEnemy(final Enemy enemy, final byte damage) {
        enemy.hp -= damage;
        // The stage-3 boss is made of enemies 0 and 1. Once their combined hp falls to 1300 or
        // below, both are ended together.
        if (GameCanvas.bossActive && GameCanvas.stageIndex == 3 && GameCanvas.enemies[0].hp + GameCanvas.enemies[1].hp <= 1300) {
            // Only enemy 0's points are added here; if the hit also takes the struck enemy to
            // zero, that enemy's own points are added again below.
            addScore(GameCanvas.enemies[0].points);
            GameCanvas.enemies[0].state = 6;
            GameCanvas.enemies[1].state = 6;
        }
        // At zero HP or below, the score is awarded and a drop may be
        // spawned. Otherwise a 6-frame shield starts, unless one is already running.
        if (enemy.hp <= 0) {
            addScore(enemy.points);
            enemy.state = 6;
            dropPickup(enemy);
        }
        else if (enemy.shield == 0) {
            enemy.shield = 6;
        }
    }
    
    /**
     * Maps the variant to a byte: 0..2 give 4, 3 and 4 give 7, 5..7 give 9 and any other value
     * gives 15.
     */
    public static byte spawnInterval(final int variantId, final int kind) {
        int res = 0;
        switch (variantId) {
            case 0:
            case 1:
            case 2: {
                res = 4;
                break;
            }
            case 3:
            case 4: {
                res = 7;
                break;
            }
            case 5:
            case 6:
            case 7: {
                res = 9;
                break;
            }
            default: {
                res = 15;
                break;
            }
        }
        return (byte)res;
    }
    
    /**
     * Chooses a drop by enemy variant and spawns it as an effect at the enemy's position. Variant
     * 8 always drops, type 3 or 2 by frameTick parity; variant 5 drops type 5 one time in 4;
     * variant 7 drops type 6 one time in 3; any other variant drops nothing.
     */
    public static void dropPickup(final Enemy enemy) {
        switch (enemy.variant) {
            case 6: {
                // Variant 6 drops type 0 one time in 10 and type 1 two times in 10. Every branch
                // of this inner switch returns, so control never falls into case 8.
                switch (nextRandom() % 10) {
                    default: {
                        return;
                    }
                    case 0: {
                        addEffect(enemy.posX, enemy.posY, 0, 0);
                        return;
                    }
                    case 1:
                    case 2: {
                        addEffect(enemy.posX, enemy.posY, 1, 0);
                        return;
                    }
                }
            }
            case 8: {
                addEffect(enemy.posX, enemy.posY, (GameCanvas.frameTick % 2 == 0) ? 3 : 2, 0);
                break;
            }
            case 5: {
                if (nextRandom() % 4 == 0) {
                    addEffect(enemy.posX, enemy.posY, 5, 0);
                    break;
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                // Variants 0..4 drop type 4 with a chance of 3*variant percent and power 200 +
                // 100*variant: variant 4 gives 12 percent at power 600, and variant 0 never drops.
                if (nextRandom() % 100 < 3 * enemy.variant) {
                    addEffect(enemy.posX, enemy.posY, 4, 200 + enemy.variant * 100);
                    break;
                }
                break;
            }
            case 7: {
                if (nextRandom() % 3 == 0) {
                    addEffect(enemy.posX, enemy.posY, 6, 0);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Damage is ignored while invincibleTimer is positive. HP is clamped at zero when the
     * player dies.
     */
    public static void damagePlayer(final byte damage) {
        if (GameCanvas.invincibleTimer > 0) {
            return;
        }
        GameCanvas.hero.hp -= damage;
        if (GameCanvas.hero.hp > 0) {
            // A hit the hero survives restarts a 9-step shield even if one is running; hitEnemy
            // only starts an enemy shield when none is active.
            GameCanvas.hero.shield = 9;
        }
        else {
            GameCanvas.hero.hp = 0;
            GameCanvas.hero.state = 6;
            GameCanvas.playerAlive = false;
        }
    }
    
    /**
     * Inclusive on both ends: randomRange(3, 5) is n % 3 + 3, which gives 3, 4 or 5. It needs max
     * >= min.
     */
    public static int randomRange(final int min, final int max) {
        return nextRandom() % (max - min + 1) + min;
    }
    
    public static int nextRandom() {
        // Shifting left and then unsigned right clears the sign bit, so results lie in
        // 0..2147483647 and a % on them is never negative.
        return GameCanvas.random.nextInt() << 1 >>> 1;
    }
    
    public static void addScore(final int value) {
        GameCanvas.score += value;
    }
    
    // Integer square root, built bit by bit from the highest bit down.
    public static int isqrt(final int value) {
        // Negative input returns 0, because every candidate square is non-negative.
        int place = 32768;
        int root = 0;
        int square = 0;
        for (int i = 15; i >= 0; --i) {
            // tryVal equals (root + place) squared, since root << (i+1) is 2*root*place and place
            // << i is place*place. For 10: place 2 gives 4, accepted, so root becomes 2; place 1
            // gives 9, accepted, so root becomes 3.
            final int tryVal = square + (root << i + 1) + (place << i);
            if (tryVal <= value) {
                root |= place;
                square = tryVal;
            }
            place >>= 1;
        }
        return root;
    }
    
    public synchronized void stopThread() {
        // Clearing thread makes the loop in run exit at its next check; a wait already in progress
        // runs to its timeout first.
        this.thread = null;
    }
    
    static {
        // Fixed pool sizes are 20 enemies, 30 shots, 40 particles and 10 effects, and addEnemy and
        // addEffect fill only free slots. soundOn starts false here, but the constructor turns it
        // on.
        GameCanvas.stageIndex = 0;
        GameCanvas.invincibleTimer = 0;
        GameCanvas.frameTick = 0;
        GameCanvas.playerAlive = false;
        GameCanvas.enemies = new Enemy[20];
        GameCanvas.shots = new Bullet[30];
        GameCanvas.particles = new Bullet[40];
        GameCanvas.effects = new Effect[10];
        GameCanvas.effectCount = 0;
        GameCanvas.enemyCount = 0;
        GameCanvas.bulletCount = 0;
        GameCanvas.particleCount = 0;
        GameCanvas.lives = 3;
        GameCanvas.score = 0;
        GameCanvas.soundOn = false;
        GameCanvas.random = new Random();
    }
}
