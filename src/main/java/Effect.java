/*
 * Runs a pickup that moves in whole pixels, bounces off the edges of the play area a limited
 * number of times, and gives a reward by type when it touches GameCanvas.hero. The constructor
 * picks radius, power and starting velocity by type, then copies the bounce budget. update, called
 * once per frame, moves the pickup, swaps types 2 and 3 every 20 frames and reflects it off walls
 * while bounces remain. It then tests for player contact and for leaving the screen. Either result
 * sets state to 0, which callers use to drop the effect.
 */
import javax.microedition.lcdui.Graphics;

public class Effect {
    int x;
    int y;
    byte velocityX;
    byte velocityY;
    byte radius;
    byte state; // 0=Dead, 1=Active
    /**
     * Frames since spawn; it drives the type 4 animation and the 20-frame type swap in update.
     */
    int frameCounter = 0;

    byte type; // decides the effect applied on pickup
    byte bounces; // initial number of wall bounces
    /**
     * Amount the pickup grants; types 2 and 3 leave it at 0, and only type 4 takes the
     * constructor's power argument.
     */
    int power;
    byte bounceCount = 0;

    public Effect(int x, int y, int type, int power) {
        this.x = x;
        this.y = y;
        this.bounces = GameData.PICKUP_BOUNCES;
        this.state = 1;
        this.type = (byte) type;

        // Types outside 0 to 6 match no case and keep radius, power and velocity at 0.
        switch (type) {
            case 0:
                this.radius = 8;
                this.power = 10;
                // Pickups in the right half start moving left and those in the left half start
                // moving right, so all head toward x 120; the vertical sign comes from the parity
                // of the random value.
                this.velocityX = (byte) (x > 120 ? -3 : 3);
                this.velocityY = (byte) (GameCanvas.nextRandom() % 2 == 0 ? -3 : 3);
                break;
            case 1:
                this.radius = 6;
                this.power = 5;
                this.velocityX = (byte) (x > 120 ? -3 : 3);
                this.velocityY = (byte) (GameCanvas.nextRandom() % 2 == 0 ? -3 : 3);
                break;
            case 2:
                this.radius = 8;
                this.velocityX = (byte) (x > 120 ? -3 : 3);
                this.velocityY = (byte) (GameCanvas.nextRandom() % 2 == 0 ? -3 : 3);
                break;
            case 3:
                this.radius = 8;
                this.velocityX = (byte) (x > 120 ? -3 : 3);
                this.velocityY = (byte) (GameCanvas.nextRandom() % 2 == 0 ? -3 : 3);
                break;
            case 4:
                this.radius = 4;
                this.power = power;
                // Type 4 drifts left at 2 pixels per frame and, with no bounces, leaves through
                // the left edge unless collected.
                this.velocityX = -2;
                this.velocityY = 0;
                this.bounces = 0; // no bounces
                break;
            case 5:
                this.radius = 6;
                this.power = 1;
                this.velocityX = (byte) (x > 120 ? -3 : 3);
                this.velocityY = (byte) (GameCanvas.nextRandom() % 2 == 0 ? -3 : 3);
                break;
            case 6:
                this.radius = 8;
                this.power = 1;
                this.velocityX = (byte) (x > 120 ? -3 : 3);
                this.velocityY = (byte) (GameCanvas.nextRandom() % 2 == 0 ? -3 : 3);
                break;
        }
        // The bounce budget is copied after the switch so type 4 starts with 0 and every other
        // type with PICKUP_BOUNCES.
        this.bounceCount = bounces;
    }

    public void draw(Graphics g, SpriteImage sprite) {
        // frameCounter % 3 cycles through frames 0, 1 and 2, one step per update.
        if (type == 4) { // animated
            sprite.drawFrame(frameCounter % 3, g, x, y);
        } else {
            sprite.draw(g, x, y);
        }

    }

    /**
     * Returns true after applying the reward. Nothing is collected while the hero is in state 0 or
     * 6, and overlap uses the same box-then-circle test as bullets.
     */
    private boolean checkPlayerHit() {
        if (GameCanvas.hero.state == 0 || GameCanvas.hero.state == 6) {
            return false;
        }

        int dx = Math.abs(x - GameCanvas.hero.posX);
        int dy = Math.abs(y - GameCanvas.hero.posY);
        int hitDist = radius + GameCanvas.hero.radius;

        if (dx < hitDist && dy < hitDist && dx * dx + dy * dy <= hitDist * hitDist) {
            this.state = 0; // Despawn

            // Apply effects based on type
            switch (type) {
                case 0:
                case 1:
                    // Example: hp 15 plus a type 0 pickup of power 10 gives 25, which is then
                    // clamped to 20.
                    GameCanvas.hero.hp += power;

                    // HP is capped at 20 and mirrored into GameCanvas.hpLevel after each
                    // pickup.
                    if (GameCanvas.hero.hp > 20) {
                        GameCanvas.hero.hp = 20;
                    }
                    GameCanvas.hpLevel = (byte) GameCanvas.hero.hp;
                    break;
                case 2:
                    // Because update swaps types 2 and 3 every 20 frames, whether setMode gets
                    // true or false depends on when the pickup is touched.
                    GameCanvas.hero.setMode(true);
                    break;
                case 3:
                    GameCanvas.hero.setMode(false);
                    break;
                case 4:
                    // Type 4 ignores power here and always adds 1000.
                    GameCanvas.score += 1000;
                    break;
                case 5:
                    // Adds power to hero.dx and clamps the result to at most 7.
                    GameCanvas.hero.dx += power;
                    if (GameCanvas.hero.dx > 7) {
                        GameCanvas.hero.dx = 7;
                    }
                    break;
                case 6:
                    // The stock only grows while below 100, so a single pickup can take it
                    // slightly past 100.
                    if (GameCanvas.bombs < 100) {
                        GameCanvas.bombs += this.power;
                    }
                    break;
            }

            return true;
        }
        return false;
    }

    /**
     * True only once the whole circle lies outside the 240 by 320 area.
     */
    private boolean isOffScreen() {
        if (x + radius < 0)
            return true;
        if (x - radius > 240)
            return true;
        if (y + radius < 0)
            return true;
        if (y - radius > 320)
            return true;
        return false;
    }

    /**
     * Order per frame: move, swap type, bounce, then the hit and off-screen tests.
     */
    public void update() {
        x += velocityX;
        y += velocityY;
        frameCounter++;
        // At frames 20, 40, 60 and so on, type 2 becomes type 3 and type 3 becomes type 2; other
        // types are unaffected.
        if (frameCounter % 20 == 0) {
            if (type == 2) {
                type = 3;
            } else if (type == 3) {
                type = 2;
            }
        }

        // Each edge contact spends one bounce, so touching a corner spends two in one frame. Once
        // the budget reaches 0, the pickup stops reflecting and drifts out, and isOffScreen then
        // despawns it.
        if (bounceCount > 0) {
            if (x - radius <= 0) {
                // Taking abs rather than negating always points the velocity away from the wall,
                // so a pickup still within the margin next frame is not turned back into it.
                velocityX = (byte) (Math.abs(velocityX));
                bounceCount--;
            }
            if (x + radius >= 240) {
                velocityX = (byte) (-Math.abs(velocityX));
                bounceCount--;
            }
            // The top and bottom checks use fixed margins of 30 and 20 instead of the radius.
            if (y - 30 <= 0) {
                velocityY = (byte) (Math.abs(velocityY));
                bounceCount--;
            }
            if (y + 20 >= 320) {
                velocityY = (byte) (-Math.abs(velocityY));
                bounceCount--;
            }

        }

        // Check hit or off-screen
        if (checkPlayerHit() || isOffScreen()) {
            this.state = 0; // Despawn
        }
    }
}
