/*
 * Moves one projectile in fixed-point coordinates, stored as pixels times 100, so that velocities
 * smaller than a pixel build up over frames. The constructor scales the spawn point and sets a
 * velocity, either from a table angle or, for angle -1, toward GameCanvas.hero. It also picks a
 * collision radius by type. Each frame, move advances the position and tests for a hit against
 * enemies or the hero, depending on who fired. It sets state to 0 on a hit or once the bullet
 * leaves the 240 by 320 area, and callers read state to decide whether to keep it.
 */
import javax.microedition.lcdui.Graphics;

public class Bullet {
    public int x;
    public int y;
    public byte radius;
    public short angle;
    public short velocityX;
    public short velocityY;
    public byte state; // 0=Dead, 1=Active
    public byte damage;
    public byte type;

    public Bullet(int x, int y, byte bulletType, byte damage, int angle, int speed) {
        // Positions are kept in hundredths of a pixel, so a spawn at (50, 80) is stored as (5000,
        // 8000); draw and the hit tests divide by 100 to get back to pixels.
        this.x = x * 100;
        this.y = y * 100;
        this.state = 1;
        this.angle = (short) angle;

        // Runs after x and y are scaled, because aiming at the player reads the scaled position.
        setDirection(angle, speed);
        this.damage = damage;
        this.type = bulletType;

        // Set collision radius based on bullet type
        switch (bulletType) {
            // Types not listed keep the default radius 0, so their collisions rely on the target's
            // radius alone.
            case 0:
                this.radius = 3;
                break;
            case 1:
                this.radius = 11;
                break;
            case 10:
                this.radius = 5;
                break;
            case 11:
            case 12:
                this.radius = 4;
                break;
        }
    }

    public void draw(Graphics g, SpriteImage bullet) {
        // Integer division truncates, so a stored 5099 draws at pixel 50.
        int drawX = this.x / 100;
        int drawY = this.y / 100;

        bullet.draw(g, drawX, drawY);

        // Type 10 also draws two trailing frames behind the bullet
        if (type == 10) {
            int wing1X = 0;
            int wing1Y = 0;
            int wing2X = 0;
            int wing2Y = 0;

            // Calculate wing positions based on angle
            switch (angle) {
                case 0: // Right
                    wing1X = drawX - 10;
                    wing1Y = drawY;
                    wing2X = wing1X - 6;
                    wing2Y = drawY;
                    break;
                case 30:
                    wing1X = drawX - 8;
                    wing1Y = drawY - 5;
                    wing2X = wing1X - 4;
                    wing2Y = wing1Y - 3;
                    break;
                case 60:
                    wing1X = drawX - 4;
                    wing1Y = drawY - 8;
                    wing2X = wing1X - 3;
                    wing2Y = wing1Y - 6;
                    break;
                case 300:
                    wing1X = drawX - 4;
                    wing1Y = drawY + 8;
                    wing2X = wing1X - 3;
                    wing2Y = wing1Y + 6;
                    break;
                case 330:
                    wing1X = drawX - 8;
                    wing1Y = drawY + 5;
                    wing2X = wing1X - 4;
                    wing2Y = wing1Y + 3;
                    break;
            }

            // The nearer trailing position uses drawDirectional index 1 and the farther one index
            // 2.
            bullet.drawDirectional(g, wing1X, wing1Y, 1);
            bullet.drawDirectional(g, wing2X, wing2Y, 2);
        }
    }

    /**
     * Builds a velocity pointing from the bullet to the hero, with dx and dy in hundredths, each
     * scaled by speed over the distance from GameCanvas.isqrt. With dx 3000, dy 4000, a distance
     * of 5000 and speed 200, the velocity becomes (120, 160).
     */
    private void aimAtPlayer(int speed) {
        int dx = GameCanvas.hero.posX * 100 - this.x;
        int dy = GameCanvas.hero.posY * 100 - this.y;
        int distance = GameCanvas.isqrt(dx * dx + dy * dy);

        // A bullet spawned exactly on the hero has no direction, so it moves left at full speed,
        // which also avoids dividing by zero.
        if (distance == 0) {
            this.velocityX = (short) -speed;
            this.velocityY = 0;
        } else {
            this.velocityX = (short) (speed * dx / distance);
            this.velocityY = (short) (speed * dy / distance);
        }
    }

    /**
     * Angle -1 selects aiming at the player. Otherwise the table values, scaled by 10000, are
     * divided by 100, so the velocity is in hundredths of a pixel per frame. For speed 4 at angle
     * 30, cos gives 8660 and sin gives 5000, so the velocity is (346, 200).
     */
    private void setDirection(int angle, int speed) {
        if (angle == -1) {
            // Speed is multiplied by 100 here because aimAtPlayer works in the same hundredths as
            // the positions.
            aimAtPlayer(speed * 100);
        } else {
            this.velocityX = (short) (speed * GameData.cos(angle) / 100);
            this.velocityY = (short) (speed * GameData.sin(angle) / 100);
        }
    }

    /**
     * Kills the bullet and returns true on the first enemy in state 1 that it overlaps.
     */
    public boolean checkEnemyHit() {
        // Counts non-null slots so the scan stops once GameCanvas.enemyCount of them have been
        // seen; with enemyCount 2 and enemies in slots 0 and 3, slots after 3 are never read.
        byte count = 0;
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            if (GameCanvas.enemies[i] != null) {
                if (GameCanvas.enemies[i].state == 1) {
                    int dx = Math.abs(this.x / 100 - GameCanvas.enemies[i].posX);
                    int dy = Math.abs(this.y / 100 - GameCanvas.enemies[i].posY);
                    int sumRadius = this.radius + GameCanvas.enemies[i].radius;

                    // A quick box test runs before the exact circle test. With a summed radius of
                    // 13, offsets (9, 9) hit because 162 <= 169, while offsets (10, 10) miss
                    // because 200 > 169.
                    if (dx < sumRadius && dy < sumRadius && dx * dx + dy * dy <= sumRadius * sumRadius) {
                        this.state = 0; // Bullet dies
                        // The bullet hits at most one enemy per frame, and its damage is passed on
                        // to the hit handling.
                        GameCanvas.hitEnemy(GameCanvas.enemies[i], this.damage);
                        return true;
                    }
                }
                count++;
            }
            if (count >= GameCanvas.enemyCount) {
                break;
            }
        }
        return false;
    }

    /**
     * On contact the bullet is used up even when the shield is nonzero; the shield only skips the
     * damage call.
     */
    public boolean checkPlayerHit() {
        // No hit while the player is in state 0 or 6
        if (GameCanvas.hero.state == 0
                || GameCanvas.hero.state == 6) {
            return false;
        }

        int dx = Math.abs(this.x / 100 - GameCanvas.hero.posX);
        int dy = Math.abs(this.y / 100 - GameCanvas.hero.posY);
        int sumRadius = this.radius + GameCanvas.hero.radius;

        if (dx < sumRadius && dy < sumRadius && dx * dx + dy * dy <= sumRadius * sumRadius) {
            this.state = 0; // Bullet dies

            if (GameCanvas.hero.shield == 0) {
                GameCanvas.damagePlayer(damage);
            }

            return true;
        }
        return false;
    }

    /**
     * Works in pixels on a 240 by 320 area. The left, top and bottom edges wait until the whole
     * circle is outside, while the right edge compares only the centre.
     */
    public boolean isOffScreen() {
        if (this.x / 100 + radius < 0)
            return true;
        if (this.x / 100 > 240)
            return true;
        if (this.y / 100 + radius < 0)
            return true;
        if (this.y / 100 - radius > 320)
            return true;
        return false;
    }

    /**
     * The position moves before the hit test, so hits are judged at the new location. The return
     * values of the tests are ignored because they set state themselves.
     */
    public void move(boolean playerBullet) {
        this.x += velocityX;
        this.y += velocityY;

        if (playerBullet) {
            checkEnemyHit();
        } else {
            checkPlayerHit();
        }

        // Despawn once off-screen
        if (isOffScreen()) {
            this.state = 0;
        }
    }
}
