/*
 * Drives one shooter actor per instance on a 240 by 320 field. The (int, byte) constructor builds
 * a wave enemy or boss: its size and endurance come from the variant, and its start point and
 * movement script come from the kind. The (int, int) constructor builds the player's ship. For
 * enemies, update() runs once per frame: it advances tick through the kind's script, moves the
 * actor, puts enemy bullets into the first free GameCanvas.particles slot through fireAt() and
 * fireRing(), and then runs the contact test against GameCanvas.hero. For the player, setMode()
 * picks the next weapon level and applyMode() loads its bullet settings, after which fire() adds
 * shots to GameCanvas.shots. Shared state lives in static GameCanvas fields: the hero, the bullet
 * arrays and counters, the boss flag and the random helpers.
 */
import javax.microedition.lcdui.Graphics;

//--------------------------------------------------
//
// 敵　CLASS
//
//--------------------------------------------------
public class Enemy {
        
        // 移動種別
        public byte kind;
        
        // タイプ
        public byte variant;
        
        // X,Y座標
        public int posX, posY;
        
        // 移動量
        public byte dx, dy;
        
        // 状態(0:未使用,1:通常)
        public byte state;
        
        // タイマ
        public short tick;
        
        // 撃つ弾の速度
        public byte bulletSpeed;
        
        // 発射可能弾数
        public byte level;
        
        // 耐力点数
        public int points;
        
        // 攻撃力
        public byte damage;

        // 命中半径
        public byte radius,shield;
        
        // 死亡後の待ち時間
        public byte deathTimer = 20;
        
        // 撃つ弾の種別、残連射数
        public byte bulletType,burstLeft;
        
        // 弾の攻撃力
        public byte bulletDamage;
        
        // 耐力基準値
        public short hp;
        
        /**
         * Within this class both are only assigned: the player constructor sets timer to 0 and
         * fireInterval to 4, and applyMode sets fireInterval to 4 for the fan, or to 3 and 2 for
         * lane levels 1 and 2.
         */
        public byte timer,fireInterval;
        
        // モード(faceライン系統,弾発射方向数,等)
        public byte fireMode;
        
        // 発射パターン
        public byte pattern;
        
        public byte hitCount;
        
        // パターン遷移方向
        public boolean reverse;
        
        //============================
        //
        // 初期化関数１
        //
        //============================
        public Enemy(int ax, byte type) {
                
                // 今何フレ目？
                tick = 0;

                // 発生タイプ
                kind = (byte) ax;

                // 初期状態を設定
                variant = type;
                // State 1 is the only state collidesWithPlayer accepts, so a new enemy can touch
                // the player from its first frame; update() skips only states 0 and 6.
                state = 1;
                // Default speed for kinds that move by dx; variant 9 raises it to 4, and kind 11
                // replaces dx and dy with an aimed vector.
                dx = 3;
                // level caps how many shots a drifting enemy fires: burstLeft is copied from it
                // after the variant switch, so kinds 1 to 5 fire at most once each.
                level = 1;

                // damage is what collidesWithPlayer passes to GameCanvas.damagePlayer on contact.
                damage = 5;
                bulletType = 0;
                // bulletDamage and bulletSpeed go unchanged into each Bullet that fireAt builds;
                // variant 13 later switches bulletType to 1.
                bulletDamage = 3;
                bulletSpeed = 6;
                hitCount = 0;

                // 初期タイプ依存設定（大きさ、耐久力）
                switch (variant) {
                // radius feeds the contact test, isOffScreen and the start offset below, and hp
                // feeds points; a variant outside 0 to 13 keeps both at 0.
                case 0:
                        radius = 5;
                        hp = 8;
                        break;
                case 1:
                        radius = 7;
                        hp = 8;
                        break;
                case 2:
                        radius = 7;
                        hp = 10;
                        break;
                case 3:
                        radius = 11;
                        hp = 18;
                        break;
                case 4:
                        radius = 10;
                        hp = 20;
                        break;
                case 5:
                        radius = 12;
                        hp = 20;
                        break;
                case 6:
                        radius = 14;
                        hp = 30;
                        break;
                case 7:
                        radius = 14;
                        hp = 30;
                        break;
                case 8:
                        radius = 13;
                        hp = 50;
                        dx = 3;
                        break;
                case 9:
                        dx = 4;
                        // Variants 9, 10, 12 and 13 mark a boss fight by setting
                        // GameCanvas.bossActive.
                        GameCanvas.bossActive = true;
                        radius = 21;
                        hp = 1000;
                        break;
                case 10:
                        GameCanvas.bossActive = true;
                        radius = 30;
                        hp = 1000;
                        // Kind 10 counts tick up from -8 while sliding in 3 px per frame, which
                        // gives a 24 px entrance.
                        tick = -8;
                        break;
                case 11:
                        radius = 8;
                        hp = 1;
                        break;
                case 12:
                        GameCanvas.bossActive = true;
                        radius = 13;
                        hp = 1200;
                        break;
                case 13:
                        GameCanvas.bossActive = true;
                        bulletType = 1;
                        radius = 30;
                        hp = 1200;
                        break;
                }

                
                // 全タイプ共通設定
                points = hp * 10;
                // points was set on the line above as hp * 10, e.g. 180 for variant 3 and 10000
                // for a 1000 hp boss; burstLeft is the live counter that kinds 1 to 5 spend,
                // starting at level 1.
                burstLeft = this.level;
                
                // 開始位置
                switch (ax) {
                // Kinds 1 to 5 and 8 to 10 start at x = 240 + radius, so the circle just touches
                // the right edge; isOffScreen needs posX - radius > 240, so it stays false and the
                // enemy slides in without being removed. E.g. variant 3 (radius 11) starts at x
                // 251; kinds 6 and 7 do the same at the top and bottom edges.
                case 1:
                        posX = 240 + radius;
                        posY = 100;
                        break;
                case 2:
                        posX = 240 + radius;
                        posY = 160;
                        break;
                case 3:
                        posX = 240 + radius;
                        posY = 220;
                        break;
                case 4:
                        posX = 240 + radius;
                        posY = 80;
                        break;
                case 5:
                        posX = 240 + radius;
                        posY = 240;
                        break;
                case 6:
                        posX = 60;
                        posY = -radius;
                        break;
                case 7:
                        posX = 60;
                        posY = 320 + radius;
                        break;
                case 8:
                        posX = 240 + radius;
                        // Spreads kind 8's entry height at random; update() then steers it toward
                        // the hero's y.
                        posY = GameCanvas.randomRange(50,150);
                        break;

                case 9:
                        posX = 240 + radius;
                        posY = 160;
                        break;
                case 10:
                        posX = 240 + radius;
                        posY = 160;
                        break;
                case 11:
                        posX = GameCanvas.randomRange(50,170);
                        posY = 0;

                        // aimAtPlayer reads GameCanvas.hero, so a kind 11 enemy can only be built
                        // once the hero exists; the vector set here is never recomputed.
                        aimAtPlayer(6);
                        // 突撃ベクトルを設定する。
                        break;

                case 12:
                        // Kinds 12 and 13 start at tick -20, so their scripts first slide the boss
                        // 4 px left per frame for 20 frames, 80 px in all (268 to 188 here, 278 to
                        // 198 for kind 13).
                        tick = -20;
                        posX = 268;
                        posY = 149;
                        break;
                case 13:
                        tick = -20;
                        posX = 278;
                        posY = 179;
                        break;
                }
        }
        
        //============================
        //
        // 初期化関数２
        //
        //============================
        public Enemy(int ax, int ay) {
                // Constructor for the player-controlled object: state 5 and variant 100 keep it
                // out of the wave logic, and fire() writes its shots into GameCanvas.shots.
                posX = ax;
                posY = ay;
                variant = 100;
                radius = 11;
                dx = 5;
                hp = 20;
                // Derived from hp: 20 * 3 = 60, which fits in a byte.
                GameCanvas.hpTrail = (byte) (hp * 3);
                
                state = 5;
                bulletType = 10;
                
                damage = 5;       
                bulletDamage = 10;               
                hitCount = 0;
                deathTimer = 20;
                // collidesWithPlayer only calls damagePlayer while hero.shield is 0, so contact
                // does no damage as long as this stays above 0.
                shield = 40;
                // The bomb stock lives in shared GameCanvas state, so building another player
                // object resets it to 3.
                GameCanvas.bombs = 3;       
                bulletSpeed = 12;
                timer = 0;
                fireInterval = 4;
                // fireMode 0 with pattern 1 fires single shots from the centre lane; reverse true
                // makes a later mode 2 bounce begin by increasing pattern (1 to 2).
                fireMode = 0;
                pattern = 0x01;
                reverse = true;
        }
        
        // 8方向玉撃ち
        private void fireRing() {
                
                // 全部撃つ。
                fireAt(0);
                
                // Each call claims its own free particle slot, so a full ring needs eight free
                // slots; when fewer are free, the later angles are dropped.
                fireAt(45);
                fireAt(90);
                fireAt(135);
                fireAt(180);
                fireAt(225);
                fireAt(270);
                fireAt(315);
                
        }
        
        //============================
        //
        // 直線弾発射用関数
        //
        //============================
        public void fireAt(int axis) {
        	// Scans GameCanvas.particles for the first null slot and fills only that one; if the
        	// array is full, no shot is made. axis goes to Bullet unchanged: callers pass angles
        	// such as 0 to 315 in 45-degree steps, values past 360 from kind 12's sweep, and -1.
        	int i,bx,by;
                for (i=0;i < GameCanvas.particles.length;i++) {
        			if (GameCanvas.particles[i] == null) {
                                bx = posX;
                                by = posY;
        				
        				// Boss variants 9, 10 and 12 shift the muzzle away from the centre, e.g.
        				// variant 9 at (200, 160) fires from (185, 164); every other variant fires
        				// from posX, posY.
        				switch (variant) {
                                case 9:
                                        bx -= 15;
                                        by += 4;
                                        break;
                                case 10:
                                        by -= 8;
                                        bx -= 8;
                                        break;
                                case 12:
                                        bx -= 7;
                                        by -= 2;
                                        break;
                                default:
                                        break;
                                }
                                
                                // The bullet type is 0 for most wave enemies and 1 for variant
                                // 13.
                                GameCanvas.particles[i] = new Bullet(bx, by, bulletType, bulletDamage, axis, bulletSpeed);
        				// The break leaves the loop after one bullet, so each call adds at most
        				// one and raises particleCount by one.
        				GameCanvas.particleCount++;
        				break;
        			}
        		}
                }
        
        
        //============================
        //
        // 扇弾発射用関数
        //
        //============================
        public void fire() {
                // Player weapon: pattern 10 means fan mode, and any other pattern picks a lane for
                // a single forward shot. Shots spawn 20 px ahead of posX in GameCanvas.shots, and
                // bulletCount is raised once for each one.
                int i;
                
                if (pattern == 10) {
                        
                        byte maxShots;
                        // The count is checked after the increment, so the fan fires maxShots + 1
                        // bullets: fireMode 1 gives 3 at 0, 30 and 330, and fireMode 2 gives 5,
                        // adding 60 and 300. setMode only reaches fan mode with fireMode 1 or 2,
                        // so indices never pass 4.
                        maxShots = (byte) (fireMode * 2);
                        
                        byte shotIndex = 0;
                        
                        for (i=0;i < GameCanvas.shots.length;i++) {
                                // Shots fill free slots in array order; if fewer than maxShots + 1
                                // are free, the outer fan angles are the ones lost.
                                if (GameCanvas.shots[i] == null) {
                                        
                                        switch (shotIndex) {
                                        case 0: GameCanvas.shots[i] = new Bullet(posX + 20, posY, bulletType, bulletDamage, 0, bulletSpeed); break;
                                        case 1: GameCanvas.shots[i] = new Bullet(posX + 20, posY, bulletType, bulletDamage, 30, bulletSpeed); break;
                                        case 2: GameCanvas.shots[i] = new Bullet(posX + 20, posY, bulletType, bulletDamage, 330, bulletSpeed); break;
                                        case 3: GameCanvas.shots[i] = new Bullet(posX + 20, posY, bulletType, bulletDamage, 60, bulletSpeed); break;
                                        case 4: GameCanvas.shots[i] = new Bullet(posX + 20, posY, bulletType, bulletDamage, 300, bulletSpeed); break;
                                        }

                                        GameCanvas.bulletCount++;
                                        
                                        shotIndex++;
                                        if (shotIndex > maxShots) {
                                                break;
                                        }
                                }
                        }
                }
                else {
                        for (i=0;i < GameCanvas.shots.length;i++) {
                                // Only the first free slot gets a shot, and the break at the end
                                // leaves the loop; with no free slot nothing fires and pattern
                                // does not advance.
                                if (GameCanvas.shots[i] == null) {
                                        switch (pattern) {
                                        // Lanes 0, 1 and 2 put the shot 6 px above, level with, or
                                        // 6 px below posY.
                                        case 0: GameCanvas.shots[i] = new Bullet(posX + 20, posY - 6, bulletType, bulletDamage, 0, bulletSpeed); break;
                                        case 1: GameCanvas.shots[i] = new Bullet(posX + 20, posY, bulletType, bulletDamage, 0, bulletSpeed); break;
                                        case 2: GameCanvas.shots[i] = new Bullet(posX + 20, posY + 6, bulletType, bulletDamage, 0, bulletSpeed); break;
                                        }
                                        GameCanvas.bulletCount++;
                                        
                                        // パターン遷移処理
                                        switch (fireMode) {
                                        // Lane stepping after each shot: mode 0 stays in the
                                        // centre, mode 1 cycles 0, 1, 2, 0, and mode 2 bounces
                                        // between 0 and 2, with reverse holding the current
                                        // direction.
                                        case 0:
                                                pattern = 1;
                                                break;          
                                        case 1: // 上中下順送り
                                                pattern++;
                                                if (pattern > 2) {
                                                        pattern = 0;
                                                }
                                                break;
                                        case 2: // 上中下往復
                                                // reverse flips on reaching an end lane, so each end
                                                // lane is shot once per bounce; from pattern 1 with
                                                // reverse true, the lanes fired run 1, 2, 1, 0, 1,
                                                // 2.
                                                if (reverse) { //遡り
                                                        pattern++;
                                                        if (pattern == 2) {
                                                                reverse = false;
                                                        }
                                                }
                                                else { // 戻り
                                                        pattern--;
                                                        if (pattern == 0) {
                                                                reverse = true;
                                                        }
                                                }
                                                break;
                                        }

                                        
                                        break;
                                }
                        }
                }
        }
        
        //============================
        //
        // 発射モード設定関数
        //
        //============================
        public void setMode(boolean strong) {
                // Upgrades the player weapon by one step per call; strong picks fan (true) or
                // lanes (false). The current kind is read as pattern == 10, because lane patterns
                // stay between 0 and 2 and only the fan sets 10.
                switch (fireMode) {
                case 0: // 低単発
                        applyMode(1, strong);
                        break;
                case 1: // 低三連
                        // At level 1, picking the same kind again climbs to level 2, while picking
                        // the other kind switches kind but stays at level 1; e.g. lanes at level 1
                        // with strong false gives applyMode(2, false).
                        if (strong == (pattern == 10)) {
                                applyMode(2, strong);
                        }
                        else {
                                applyMode(1, strong);
                        }
                        break;
                case 2: // 高散弾
                        // Level 2 is the top: later calls keep level 2 and only switch the kind
                        // when strong changes.
                        applyMode(2, strong);
                        break;
                }
        }
        
        //============================
        //
        // 描画関数
        //
        //============================
        public void draw(Graphics graphics, SpriteImage s) {
                // SpriteImage subtracts its own offsets, so posX, posY act as the sprite's hot
                // spot rather than its top-left corner.
                s.draw(graphics, posX, posY);
        }
        
        //============================
        //
        // モード設定関数
        //
        //============================
        private void applyMode(int newMode, boolean strong) {

                // Stores the level and loads the matching bullet settings. Fan mode always uses
                // bullet type 10, interval 4 and pattern 10, and lowers per-shot damage from 9 to
                // 8 as level 2 adds two more bullets.
                fireMode = (byte)newMode;

                if (strong) {
                        bulletType = 10;
                        fireInterval = 4;
                        pattern = 0x0a;
                        switch(newMode) {
                        case 0:
                                break;
                        case 1:
                                bulletDamage = 9;
                                break;
                        case 2:
                                bulletDamage = 8;
                                break;
                        }
                }
                else {
                        // Lane mode restarts in the centre lane; reverse is left as it was, so a
                        // mode 2 bounce continues in its earlier direction.
                        pattern = 0x01;
                        switch(newMode) {
                        case 0:
                                break;
                        case 1:
                                // Lane shots hit harder as the level rises (13, then 15).
                                bulletType = 11;
                                bulletDamage = 13;
                                fireInterval = 3;
                                break;
                        case 2:
                                bulletType = 12;
                                bulletDamage = 15;
                                fireInterval = 2;
                                
                                break;
                        }
                }
        }
        
        //============================
        //
        // プレイヤーを狙う関数
        //
        //============================
        private void aimAtPlayer(int speed) {
                
                // プレイヤーと自機の座標差
                int vx = (GameCanvas.hero.posX - posX) * 100;
                // The differences are scaled by 100 so the integer root keeps two more digits; on
                // the 240 by 320 field the squares stay within int (at most 24000² + 32000², about
                // 1.6e9).
                int vy = (GameCanvas.hero.posY - posY) * 100;
                
                // 座標差の距離
                int vd = GameCanvas.isqrt((vx * vx) + (vy * vy));
                
                // 速度ベクトル
                dx = (byte) (speed * vx / vd);
                // Example with speed 6 and the hero 30 right and 40 below: vx 3000, vy 4000, vd
                // 5000, dx = 18000 / 5000 = 3, dy = 24000 / 5000 = 4. Truncation toward zero
                // leaves the real speed slightly under 6.
                dy = (byte) (speed * vy / vd);
        }
        
        //============================
        //
        // プレイヤーとの衝突判定
        //
        //============================
        public boolean collidesWithPlayer() {

                // 未稼動もしくはダメージ中は判定を無視する。
                if (state != 1)
                        return false;
                
                // Hero states 0 and 6 are the same states that make update() skip an actor.
                if (GameCanvas.hero.state == 0 || GameCanvas.hero.state == 6)
                        return false;

                // プレイヤーとの水平距離と垂直距離
                int hd;
                int vd;
                
                hd = Math.abs(posX - GameCanvas.hero.posX);
                vd = Math.abs(posY - GameCanvas.hero.posY);
                
                // 半径の和
                int sumRadius = radius + GameCanvas.hero.radius;
                
                // Cheap axis checks reject most pairs before any multiply. The box test uses >=
                // but the circle test uses >; e.g. radii 5 and 11 sum to 16, so hd 10, vd 12 is a
                // hit (244 <= 256) while hd 12, vd 12 is not (288 > 256).
                if (hd >= sumRadius)
                        return false;
                if (vd >= sumRadius)
                        return false;
                
                if (hd * hd + vd * vd > sumRadius * sumRadius) {
                        return false;
                }

                // Contact damages the player only when the player has no shield left;
                // the function still returns true, so the caller handles the hit either way.
                if (GameCanvas.hero.shield == 0) {
                        // The player's damage is applied here, inside the test, before update()
                        // goes on to call hitEnemy.
                        GameCanvas.damagePlayer(damage);
                }
                
                return true;
        }
        
        //============================
        //
        // オフスクリーンチェック
        //
        //============================
        private boolean isOffScreen() {
                // Returns true only once the whole circle has left the 240 by 320 field on some
                // side; e.g. radius 10 goes off the left only when posX < -10, and a circle just
                // touching an edge still counts as on screen.
                if (posX + radius < 0) {
                        return true;
                }
                else if (posX - radius > 240) {
                        return true;
                }
                else if (posY + radius < 0) {
                        return true;
                }
                else if (posY - radius > 320) {
                        return true;
                }
                else {
                        return false;
                }
        }
        
        //============================
        //
        // 更新
        //
        //============================
        public void update() {
                // States 0 and 6 freeze the actor; any other state, including the 2 and 3 used by
                // kind 10, runs its script.
                if (state == 6 ||state == 0) return;
                
                // kind, fixed by the constructor's first argument, selects the script; a kind with
                // no case here only gets the contact check below.
                switch (kind) {
                case 1: // 上から下
                case 2: // 正面から
                case 3: // 下から上
                        // tick runs 1 to 9 and then 0, so the weave spends five frames going down
                        // and five going up; with dx 3 the enemy swings 15 px and is back on its
                        // line every 10 frames.
                        tick++;
                        
                        // ふりふり移動
                        if (tick >= 10)
                                tick = 0;
                        posX -= dx;
                        if (tick < 5)
                                posY += dx;
                        else
                                posY -= dx;
                        
                        // 移動しつつ弾を撃つ
                        if ((GameCanvas.nextRandom() % 20) == 0 && burstLeft > 0) {
                                // Fires only on frames where nextRandom() % 20 is 0 and while
                                // burstLeft lasts, so with level 1 each of these enemies shoots at
                                // most once.
                                fireAt(-1);
                                --burstLeft;
                        }

                        // 画面左方向へ外れたら消す。
                        if (posX < -radius) {
                                // Only the left edge is checked because these kinds always move
                                // left and their weave has no net vertical drift.
                                state = 0;
                        }
                        break;
                case 4: // 斜め下へ
                case 5: // 斜め上へ
                        tick++;

                        // 移動
                        posX -= dx;
                        // Kind 4 drifts down-left and kind 5 up-left, dx px on each axis per
                        // frame; either can leave through the top or bottom, hence the full
                        // isOffScreen test.
                        if (kind == 4)
                                posY += dx;
                        else
                                posY -= dx;
                        
                        // 移動しつつ弾を撃つ
                        if ((GameCanvas.nextRandom() % 20) == 0 && burstLeft > 0) {
                                // Unlike kinds 1 to 3, these fire at a fixed axis of 180.
                                fireAt(180);
                                --burstLeft;
                        }

                        // 画面外へ外れたら消す。
                        if (isOffScreen()) {
                                state = 0;
                        }
                        break;
                
                // プレイヤー追尾
                case 8:
                        // Kind 8 moves left by dx and closes on the hero's y at 2 px per frame,
                        // holding still within 8 px: at y 100, a hero at 105 causes no move, while
                        // a hero at 120 moves it to 102.
                        posX -= dx;
                        
                        // プレイヤーのY座標に寄せる
                        if (posY - 8 > GameCanvas.hero.posY) {
                                posY -= 2;
                        }
                        else if (posY + 8 < GameCanvas.hero.posY) {
                                posY += 2;
                        }
                        
                        // 画面外へ外れたら消す。
                        if (isOffScreen()) {
                                state = 0;
                        }
                        break;
                case 9:
                        // Kind 9 loops a tick script. It enters 48 px left over ticks 0 to 11
                        // (with dx 4) and sweeps shots at ticks 16 to 40. At ticks 70 to 169 it
                        // moves up-left, down, then up-right, which cancel out, firing in the
                        // gaps; tick 175 jumps back to 14.
                        if (tick < 12) {
                                posX -= dx;
                        }
                        else if (tick >= 16 && tick < 29) {
                                // Sweeps from 90 at tick 16 to 270 at tick 28 in 15-degree steps.
                                fireAt(90 + ((tick - 16) * 15));
                        }
                        else if (tick >= 29 && tick < 41) {
                                // Sweeps back from 255 at tick 29 to 90 at tick 40.
                                fireAt(270 - ((tick - 28) * 15));
                        }
                        else if (tick >= 70 && tick < 80) {
                                // dx >> 1 halves the horizontal step, so with dx 4 the boss moves
                                // 2 left and 4 up per tick for 10 ticks.
                                posX -= dx >> 1;
                                posY -= dx;
                        }
                        else if (tick >= 110 && tick < 130) {
                                posY += dx;
                        }
                        else if (tick >= 160 && tick < 170) {
                                posX += dx >> 1;
                                posY -= dx;
                        }
                        else if (tick == 175) {
                                // Set to 14 before the increment below, so the next pass starts at
                                // 15 and the sweep resumes one tick later; the entrance at ticks 0
                                // to 11 is not repeated.
                                tick = 14;
                        }
                        else if (tick > 70 && tick < 160) {
                                // Reached only in the gaps the earlier ranges leave, so aimed
                                // shots come at ticks 80 to 104 and 136 to 152, every 8 ticks.
                                if ((tick % 8) == 0)
                                        fireAt(-1);
                        }
                        tick++;
        
                        break;
                case 10:
                        
                        // Kind 10 runs in phases. It slides in while tick is negative and spawns
                        // minions during ticks 0 to 39. At tick 40 it sets tick to randomRange(2,
                        // 4) * 100, and the hundreds digit then picks one attack script. Each
                        // attack ends with state 2, y -100 and tick 0, so the minion phase repeats
                        // before the next attack.
                        if (tick < 0) {
                                posX -= 3;
                                tick++;
                        }
                        else if (tick >= 0 && tick < 40) {
                                tick++;
                                // tick is incremented first, so minions (kind and variant 11)
                                // spawn at ticks 7, 14, 21, 28 and 35: five per phase.
                                if ((tick % 7) == 0) {
                                        GameCanvas.addEnemy(11, (byte) 11);
                                }
                        }
                        else if (tick == 40) {
                                
                                // 次の攻撃パターンと出現位置を決める
                                tick = (short) (GameCanvas.randomRange(2, 4) * 100);
                                // Picks one of three entry heights, 28 px apart, for the coming
                                // attack.
                                switch (GameCanvas.nextRandom() % 3) {
                                case 0: posY = 58; break;
                                case 1: posY = 86; break;
                                case 2: posY = 114; break;
                                }
                                // State 3 keeps update() running but is not 1, so the boss cannot
                                // touch the player until its attack sets state 1 at tick 202, 302
                                // or 402.
                                state = 3;
                        }
                        else {
                                tick++;
    
                                // tick / 100 keeps each attack inside its own hundred: tick is
                                // only set to 0 or to a multiple of 100, and every script resets
                                // before reaching the next hundred (at 282, 395 and 462).
                                switch (tick / 100) {
                                case 2:
                                        if (tick == 202) {
                                                state = 1;
                                        }
                                        // 8方向弾
                                        else if (tick > 202 && tick < 280) {
                                                // A ring every 10 ticks from 210 to 270 gives seven
                                                // rings of eight bullets.
                                                if ((tick % 10) == 0)
                                                        fireRing();
                                        }
                                        else if (tick == 280) {
                                                state = 3;
                                        }
                                        else if (tick == 282) {
                                                // State 2 with y at -100 parks the boss above the
                                                // field until tick 40 picks a new height.
                                                state = 2;
                                                posY = -100;
                                                tick = 0;
                                        }
                                        break;
                                
                                case 3:
                                        // This attack steps 30 px left (10 ticks of 3), fires 60
                                        // shots with angles from 0 to 354 in 6-degree steps, then
                                        // steps 30 px back at ticks 385 to 394.
                                        if (tick == 302) {
                                                state = 1;
                                        }
                                        else if (tick >= 303 && tick < 313) {
                                                posX -= 3;
                                        }
                                        else if (tick >= 313 && tick < 373) {
                                                fireAt((tick - 313) * 6);
                                        }
                                        else if (tick == 378) {
                                                state = 3;
                                        }
                                        else if (tick >= 385 && tick < 395) {
                                                posX += 3;
                                        }
                                        else if (tick == 395) {
                                                state = 2;
                                                posY = -100;
                                                tick = 0;
                                        }
                                        break;
                                
                                case 4:
                                        if (tick == 402) {
                                                state = 1;
                                        }
                                        
                                        else if (tick > 402 && tick < 460) {
                                                // Aimed shots at ticks 408 to 456, every 8 ticks:
                                                // seven in all.
                                                if ((tick % 8) == 0)
                                                        fireAt(-1);
                                        }
                                        else if (tick == 460) {
                                                state = 3;
                                        }
                                        else if (tick == 462) {
                                                state = 2;
                                                posY = -100;
                                                tick = 0;
                                        }
                                        break;
                                }
                        }    
                        break;
                
                case 11: // 小物
                        // Moves along the vector aimAtPlayer set at spawn; it never re-aims.
                        posX += dx;
                        posY += dy;
                        
                        // 画面外へ外れたら消す。
                        if (isOffScreen()) {
                                state = 0;
                        }
                        break;
                
                case 12:
                        
                        // Kind 12's loop undoes every move it makes: up 40 at ticks 20 to 29 and
                        // down 40 at 285 to 294, left 100 at 35 to 59 and back in the 88 to 120
                        // zigzag, down 80 and up 80, and left and right 99. After tick 340 resets,
                        // the boss stands where its entrance left it.
                        if (tick < 0) {
                                posX -= 4;
                        }
                        else if (tick >= 20 && tick < 30) {
                                posY -= 4;
                        }
                        else if (tick >= 35 && tick < 60) {
                                posX -= 4;
                        }
                        else if (tick >= 62 && tick < 87) {
                                posY += 2;
                        }
                        else if (tick >= 88 && tick < 121) {
                                // Ticks 88, 100 and 112 fire a ring, and the five ticks beside
                                // them hold still. The other 25 ticks move 4 right and 2 up,
                                // undoing the 100 px left and 50 px down of ticks 35 to 86.
                                switch (tick) {
                                case 88: case 100: case 112:
                                        fireRing();
                                        break;
                                case 89: case 99: case 101: case 111: case 113:
                                        break;
                                default:
                                        posX += 4;
                                        posY -= 2;
                                }
                        }
                        else if (tick >= 130 && tick < 150) {
                                posY += 4;
                        }
                        else if (tick >= 155 && tick < 180) {
                                posX -= 4;
                                // Even ticks 156 to 178 fire at 15 to 345 in 30-degree steps.
                                if (tick % 2 == 0)
                                        fireAt((tick - 155) * 15);
                        }
                        else if (tick >= 180 && tick < 205) {
                                posX += 4;
                                // Same formula with no restart, so the angles run from 375 at tick
                                // 180 to 735 at tick 204.
                                if (tick % 2 == 0)
                                        fireAt((tick - 155) * 15);
                        }
                        else if (tick >= 225 && tick < 245) {
                                posY -= 4;
                        }
                        else if (tick >= 250 && tick < 283) {
                                posX -= 3;
                                if (tick == 265)
                                        fireRing();
                        }
                        else if (tick >= 285 && tick < 295) {
                                posY += 4;
                        }
                        else if (tick >= 300 && tick < 333) {
                                posX += 3;
                        }
                        else if (tick == 340) {
                                // Reset to 0 and then incremented, so the next loop starts at tick
                                // 1 and repeats the pause at ticks 0 to 19; the negative-tick
                                // entrance never replays.
                                tick = 0;
                        }
        
                        tick++;
                        break;
                
                case 13:
                        
                        // Kind 13 uses the same loop layout as kind 12 with fewer shots; its moves
                        // also cancel (up 40, down 80, up 40, left and right 99), so every 340
                        // ticks it is back at its post-entrance spot.
                        if (tick < 0) {
                                posX -= 4;
                        }
                        else if (tick >= 5 && tick < 20) {
                                if (tick == 15)
                                        fireAt(-1);
                        }
                        else if (tick >= 20 && tick < 30) {
                                posY -= 4;
                        }
                        else if (tick >= 20 && tick < 70) {
                                // Ticks 20 to 29 are taken by the branch above, so this one covers
                                // 30 to 69 and fires at 30, 45 and 60.
                                if (tick % 15 == 0)
                                        fireAt(-1);
                        }
                        else if (tick >= 130 && tick < 150) {
                                posY += 4;
                        }
                        else if (tick == 230) {
                                fireAt(-1);
                        }
                        else if (tick >= 250 && tick < 283) {
                                posX -= 3;
                                if (tick == 250)
                                        fireAt(-1);
                        }
                        else if (tick >= 285 && tick < 295) {
                                posY -= 4;
                        }
                        else if (tick >= 300 && tick < 333) {
                                posX += 3;
                                if (tick == 305)
                                        fireRing();
                        }
                        else if (tick == 340) {
                                tick = 0;
                        }
                        
                        tick++;
                        break;
                }//ｓｗｉｔ(kind)
                
                // プレイヤーとの衝突チェック
                if (collidesWithPlayer()) {
                        // invincibleTimer blocks repeated hits within one lock period; the player's damage
                        // value is applied to this enemy.
                        if (GameCanvas.invincibleTimer == 0) {
                                GameCanvas.hitEnemy(this, GameCanvas.hero.damage);
                        }
                }
        }//void update()

}
