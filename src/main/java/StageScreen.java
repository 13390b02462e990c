/*
 * Runs the game's in-play screens on a 240x320 canvas. paint picks a screen by state, and the play
 * screen first updates, then draws the background, enemies, hero, shots, particles, power-ups and
 * HUD each frame. Loading is spread over frames by loadStep, then the game is reset. Each stage
 * runs an intro, then startStage, then wave-by-wave spawning driven by the spawnTimers table. The
 * next wave starts when the last enemy of a fully spawned wave is removed; after the last wave the
 * hero flies off to the next intro or the win screen. The pool loops share the field counts: each
 * stops once it has met that many non-null slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageScreen extends GameCanvas {

	/**
	 * Top-left of the HP frame image; the bar inside it starts 4 px right and 3 px down.
	 */
	final int hudX = 33;
        final int hudY = 5;

	SpriteImage bulletSprite,blackBall,bombSprite;
	
	Image lifeIcon,bombIcon, hurtImage;
        Image hpFrame;
	
	SpriteImage[] powerUpSprites = new SpriteImage[7];
	SpriteImage[] enemySprites = new SpriteImage[14];
	SpriteImage[] shotSprites = new SpriteImage[3];
	SpriteImage supergirlSprite;
	SpriteImage burstSprite;
	
	
	/**
	 * Frames left before the current wave starts spawning, taken from row 0 of the wave.
	 */
	short startDelay = 0;
	
	/**
	 * Frames to wait after the last wave is cleared before a playing hero turns to the fly-out
	 * state; startStage sets it to 15.
	 */
	byte endDelay;
	
	/**
	 * levelIndex is the current wave; groupCount is that wave's row count including row 0, so its
	 * groups are rows 1..groupCount-1.
	 */
	byte levelIndex = 0, spawnedCount, totalSpawns, groupCount;
	
	boolean spawning = true;

	/**
	 * screenTimer counts frames down from 15 on the intro, win and game-over screens; loadStep
	 * picks the next loadSprites batch; bombTimer counts the frames left of a bomb.
	 */
	byte screenTimer, loadStep, bombTimer;

	/**
	 * Horizontal background offset, kept in 1..240 by drawBackground.
	 */
	int scrollX;

	/**
	 * m_bLoadEnd is set at load step 12 and makes the next loading frame leave for the stage
	 * intro.
	 */
	boolean autoFire, m_bLoadEnd;
	
	/**
	 * One row per wave group, indexed like the wave rows: [0] frames until the next spawn, [1]
	 * frames between spawns, [2] enemies spawned so far. Row 0 is unused.
	 */
	byte[][] spawnTimers = null;
        
	public StageScreen(GameMIDlet midlet){
		super(midlet);
		endDelay = 30;
	}
	
	public void drawBackground(Graphics G){
		// Moves 3 px left per frame; wrapping at 0 back to 240 keeps two copies enough to cover
		// the screen.
		scrollX-=3;
		if(scrollX<=0) scrollX+=240;
		// One copy starts at scrollX and the other ends there, so together they tile the 240-wide
		// screen. For example, at scrollX 90 one copy covers 90..330 and the other
		// covers -150..90.
		G.drawImage(backImage, scrollX, 0, Graphics.TOP|Graphics.LEFT);
		G.drawImage(backImage, scrollX, 0, Graphics.TOP|Graphics.RIGHT);
	}
	
	public void drawShots(Graphics G){
		byte count = 0;
		for(int i=0;i<shots.length;i++){
			if(shots[i]!=null){
				// Shot types start at 10, so type 10 uses shotSprites[0]; types here must be
				// 10..12.
				shots[i].draw(G,shotSprites[shots[i].type-10]);
				count++;
			}
			if(count>=bulletCount) break;
		}
		count = 0;
		for(int i=0;i<particles.length;i++){
			if(particles[i]!=null){
				// Particle type 0 uses bulletSprite and type 1 blackBall; other types are counted
				// but not drawn.
				switch(particles[i].type){
				case 0:particles[i].draw(G,bulletSprite);break;
				case 1:particles[i].draw(G,blackBall);break;			
				}
				count++;
			}
			if(count>=particleCount) break;
		}
	}
	
	/**
	 * Plays the death animation of something in state 6, with hitCount as its frame counter;
	 * setting state 0 at the end lets the update loops drop it.
	 */
	public void drawEffect(Graphics g,Enemy e){
		// The first burst uses this tick's frame 0..3; the extra bursts use hitCount-1, -2 and -3,
		// so each lags one frame behind the last.
		int burst = e.hitCount%4;
		switch(e.variant){
		// Variants 9 and 10 fall by dx each frame, blinking on even ticks, until posY passes 370.
		case 9:
		case 10:
			e.posY+=e.dx;
			if(e.posY-320>50) e.state=0;
			if(frameTick%2==0) e.draw(g,enemySprites[e.variant]);
			burstSprite.drawFrame(burst, g,e.posX-10,e.posY-15);		
			if(e.hitCount>0) burstSprite.drawFrame((e.hitCount-1)%4, g,e.posX+5,e.posY);	
			if(e.hitCount>1) burstSprite.drawFrame((e.hitCount-2)%4, g,e.posX-2,e.posY+12);			
			// Wrapping 100 back to 10 keeps hitCount above 1, so all three bursts stay on until
			// the wreck falls off screen.
			if(++e.hitCount==100) e.hitCount=10;
			break;
		case 12:
			if(frameTick%2==0) e.draw(g,enemySprites[e.variant]);
			burstSprite.drawFrame(burst, g,e.posX-5,e.posY-5);			
			if(e.hitCount>1) burstSprite.drawFrame((e.hitCount-2)%4, g,e.posX+5,e.posY+5);		
			if(++e.hitCount==50) e.state=0;			
			break;
		case 13:
			if(frameTick%2==0) e.draw(g,enemySprites[e.variant]);
			burstSprite.drawFrame(burst, g,e.posX-17,e.posY-15);			
			if(e.hitCount>0) burstSprite.drawFrame((e.hitCount-1)%4, g,e.posX+8,e.posY+25);
			if(e.hitCount>1) burstSprite.drawFrame((e.hitCount-2)%4, g,e.posX-12,e.posY+18);		
			if(e.hitCount>2) burstSprite.drawFrame((e.hitCount-3)%4, g,e.posX+5,e.posY-5);	
			if(++e.hitCount==50) e.state=0;			
			break;
		default:
			// Other variants show burst frames 0..3 once, one per frame, and end when hitCount
			// reaches 4.
			burstSprite.drawFrame(e.hitCount, g,e.posX,e.posY);
			if(++e.hitCount==4) e.state=0;
			break;
		}		
	}
	
	public void drawEnemies(Graphics g){
		byte count = 0;
		for(int i=0;i<enemies.length;i++){
			if(enemies[i]!=null){
				// Dying enemies get only the burst animation; the others are drawn, plus the hurt
				// overlay while their shield is above 0.
				if(enemies[i].state==6)drawEffect(g,enemies[i]);
				else {
				  enemies[i].draw(g,enemySprites[enemies[i].variant]);
                                  if(enemies[i].shield>0) drawHurtEffect(g,enemies[i]);
                                }
				count++;
			}
			if(count>=enemyCount) break;
		}
	}
	
	private void drawGameOverScreen(Graphics g){
		// The full screen is drawn only on the first frame, at screenTimer 15, and the timer then
		// counts down; only at 0 does a key press leave.
		if(screenTimer==15){
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(loadImage("/gameover.png"), 120, 0, Graphics.TOP|Graphics.HCENTER);
			if(score>scores[4]) {
				g.setColor(0x00FF00);
				g.drawString("Your score entered Rank", 120, 150, Graphics.TOP|Graphics.HCENTER);				
			}else {
				g.setColor(0xffff00);
				g.drawString("Your score does not enter Rank", 120, 150, Graphics.TOP|Graphics.HCENTER);				
			}						
		}
		if(screenTimer>0)screenTimer--;
		if(screenTimer==0&&pressedKeys!=0) {
			stageIndex=0;
			// A score above scores[4] goes to name entry (state 15), any other to the menu (state
			// 4); screenTimer is reset to 15 for the next screen.
			if(score>scores[4]){
				setState((byte)15);
			}else
			setState((byte)4);
			menuIndex=0;
			screenTimer=15;
		}else if(screenTimer==1){
			g.setColor(0xff0000);
			g.drawString(GameData.getString(6), 120, 170, Graphics.TOP|Graphics.HCENTER);
		}		
	}
	
	public void playFrame(Graphics g){
		// Key 17 quits to the menu with the continue entry selected, key 18 opens pause; both
		// return before anything is updated or drawn.
		if(isKeyPressed((byte)17)){
			wipeToState((byte)4);
			menuIndex=GameData.MENU_CONTINUE;
			return;
		}else
		if(isKeyPressed((byte)18)){
			setState((byte)17);
			return;
		}
		if(soundOn) startSound();
		// Updates run before drawing so each frame shows the new positions; the draw order sets
		// layering, with the HUD on top.
		updateAll();
		drawBackground(g);
		drawEnemies(g);
		drawPlayer(g);
		drawShots(g);
		drawPowerUps(g);	
		drawHud(g);
	}
	
	/**
	 * Draws one 32x32 row of the hurt strip chosen by shield and then decrements shield. For
	 * example, shield 3 draws the rows at y 64, 32 and 0 on three frames. Variant 9 is drawn 14 px
	 * further left.
	 */
	public void drawHurtEffect(Graphics g,Enemy e){
            switch( e.variant ){
            case 9:drawImageClipped(g, hurtImage,0,(e.shield-1)*32,32,32, e.posX-30, e.posY-16);break;
            default:
                drawImageClipped(g, hurtImage,0,(e.shield-1)*32,32,32, e.posX-16, e.posY-16);
            }
            e.shield--;
	}
	
	private void drawLoading(Graphics g){
		// Loading is done: reset the game and go to the stage intro with its timer at 15.
		if(m_bLoadEnd){
			loadStep=0;
			resetGame();
			screenTimer=15;
			wipeToState((byte)7);
			return;
		}
		// One batch per frame; the bar grows 10 px per step and stays at 100 px from step 10 until
		// step 12 ends loading.
		loadSprites();
		loadStep++;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.drawString("Loading...", 120, 80, Graphics.TOP|Graphics.HCENTER);
		g.fillRect(70, 120, loadStep>10?100:loadStep*10, 5);
	}
	
	public void drawPowerUps(Graphics G){
		byte count = 0;
		for(int i=0;i<effects.length;i++){
			if(effects[i]!=null){
				effects[i].draw(G,powerUpSprites[effects[i].type]);
				count++;
			}
			if(count>=effectCount) break;
		}
	}
	
	/**
	 * The first frame loads and draws the stage background and title. The title shows stageIndex+1
	 * because stageIndex grows only when the intro ends.
	 */
	private void drawStageIntro(Graphics g){
		if(screenTimer==15){
			loadBackground();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);
			drawOutlinedText("Stage "+(stageIndex+1), g, 120, 80, 0xffffff, 0, Graphics.TOP|Graphics.HCENTER);			
			coverImage=null;
		}
		// After 15 frames the stage number advances, the stage is set up and play (state 5)
		// starts.
		if(--screenTimer==0){
			stageIndex++;
			startStage();
			wipeToState((byte)5);
			screenTimer=15;
		}
	}
	
	private void drawPauseScreen(Graphics g){
		// Key 17 quits to the menu and key 18 resumes play; clearKeys then drops the press so it
		// is not seen again.
		if(isKeyPressed((byte)17)){
			wipeToState((byte)4);
			menuIndex=GameData.MENU_CONTINUE;
		}else if(isKeyPressed((byte)18)){
			setState((byte)5);
		}
		clearKeys();
		g.setColor(0xffffff);
		g.fillRect(80, 60, 80, 25);
		g.fillRect(0, 297, 240, 1);
		g.setColor(0xBBBBBB);
		g.fillRect(0, 298, 240, 22);
		g.setColor(0);
		if(frameTick%2==0) g.drawString("PAUSE", 120, 66, Graphics.TOP|Graphics.HCENTER);
		g.drawString("RETURN", 0, 316, Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("CONTINUE", 240, 316, Graphics.BOTTOM|Graphics.RIGHT);		
	}
	
	public void drawPlayer(Graphics G){
		// While a bomb is active its blast cycles frames bombTimer%3 at the screen center, even
		// when the hero is dead.
		if(bombTimer>0)bombSprite.drawFrame(bombTimer%3, G,120,160);
		if(hero.state==0) return;
		if(hero.shield>0){
			// blink between the two sprites while invulnerable
			if(hero.shield%2==0)
				hero.draw(G,girlSprite);
			else
				hero.draw(G,supergirlSprite);
		}else{
			// A hero in state 6 plays its death animation through drawEffect.
			if(hero.state==6) drawEffect(G,hero);
			else hero.draw(G,girlSprite);
		}
	}

public void drawHud(Graphics g) {
    // The bar is 3 px per point of hp. For example, hp 20 gives a 60 px bar.
    int barW = hero.hp * 3;
    int bx = hudX + 4;
    int by = hudY + 3;

    g.setClip(0, 0, 240, 320);

    // HP bar: three colored bands; the darker part past the current HP shrinks one pixel per frame.
    g.setColor(0xFFA1AF); g.fillRect(bx, by,     barW, 2);
    g.setColor(0xFF0027); g.fillRect(bx, by + 2, barW, 3);
    g.setColor(0xC50825); g.fillRect(bx, by + 5, barW, 2);

    // For example, hp falling from 20 to 15 makes barW 45 while hpTrail is still 60, so a dark 15
    // px segment shrinks over 15 frames.
    if (hpTrail > barW) {        
        g.setColor(0xB3061A);g.fillRect(bx + barW, by,     hpTrail - barW, 2);
        g.setColor(0x84080A);g.fillRect(bx + barW, by + 2, hpTrail - barW, 3);
        g.setColor(0x5F0000);g.fillRect(bx + barW, by + 5, hpTrail - barW, 2);
        hpTrail--;
    }

    g.drawImage(hpFrame, hudX, hudY, Graphics.TOP | Graphics.LEFT);
    g.drawImage(lifeIcon, 3,   hudY, Graphics.TOP | Graphics.LEFT);

    // Lives & Score
    g.setColor(0xFFFFFF);
    // Shows spare lives: with 3 lives it shows 2.
    int lifeCount = (lives > 0) ? lives - 1 : 0;
    g.drawString(lifeCount + "", 25, 3, Graphics.TOP | Graphics.LEFT);     
    g.drawString(score + "", 230, 5, Graphics.TOP | Graphics.RIGHT);

    // Bomb icons, at most nine
    for (int i = 0; i < bombs; i++) {
        g.drawImage(bombIcon, 5 + i * 18, 317, Graphics.BOTTOM | Graphics.LEFT);
        if (i >= 8) break;
    }
}
	
	/**
	 * Same flow as the game-over screen, with the win image.
	 */
	private void drawWinScreen(Graphics g){
		if(screenTimer==15){
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);			
			g.drawImage(loadImage("/win.png"), 120, 0, Graphics.TOP|Graphics.HCENTER);			
			if(score>scores[4]) {
				g.setColor(0x00FF00);
				g.drawString("Your score entered Rank", 120, 150, Graphics.TOP|Graphics.HCENTER);				
			}else {
				g.setColor(0xffff00);
				g.drawString("Your score does not enter Rank", 120, 150, Graphics.TOP|Graphics.HCENTER);				
			}			
		}
		if(screenTimer>0)screenTimer--;
		if(screenTimer==0&&pressedKeys!=0) {
			stageIndex=0;			
			if(score>scores[4]){
				setState((byte)15);
			}else
			setState((byte)4);
			menuIndex=0;
			screenTimer=15;
		}else if(screenTimer==1){
			g.setColor(0xff0000);
			g.drawString(GameData.getString(6), 120, 170, Graphics.TOP|Graphics.HCENTER);
		}		
	}
	
	public void updateAll(){
		updateShots();
		updateEnemies();
		updatePlayer();
		updatePowerUps();
	}

	
	/**
	 * Drops the stage-specific sprites 9, 10, 12 and 13, then loads only those the new stage uses.
	 * stageIndex has already grown here, so case 1 is the first stage.
	 */
	private void loadStageSprites(){
		enemySprites[10]=null;
		enemySprites[9]=null;
		enemySprites[12]=null;
		enemySprites[13]=null;
		switch(stageIndex){
		case 1:enemySprites[10] = new SpriteImage("/enemy10.png",2,43,39);break;
		case 2:enemySprites[9] = new SpriteImage("/enemy9.png",2,25,48);break;
		case 3:
                    enemySprites[12]= new SpriteImage("/enemy12.png",2,19,20);
                    enemySprites[13] = new SpriteImage("/enemy13.png",2,35,35);break;
		}	
	}
	
	private void loadBackground(){
		// Called from the intro before stageIndex grows, so stage index 0 loads back1.png.
		backImage = loadImage("/back"+(stageIndex+1)+".png");
		scrollX=0;		
	}
	
	/**
	 * The hero flies in from x -20 in state 5 with 40 frames of shield. Every pool is emptied and
	 * its count zeroed before the stage's waves load.
	 */
	private void startStage(){
		bossActive=false;
		hero.shield=40;
		hero.posX=-20;
		hero.posY=80;
		autoFire=false;
		effectCount=0;
		enemyCount=0;
		particleCount=0;
		bulletCount=0;
		levelIndex = 0;endDelay = 15;
		hero.state=5;
		bombTimer=0;
		for(int i=0;i<enemies.length;i++)enemies[i]=null;
		for(int i=0;i<particles.length;i++)particles[i]=null;
		for(int i=0;i<shots.length;i++)shots[i]=null;
		for(int i=0;i<effects.length;i++)effects[i]=null;
		waves = GameData.getStageData(stageIndex);
		// spawnTimers gets as many rows as the longest wave, so every wave's group indices fit.
		byte maxLen = 0;
		for(int i=0;i<waves.length;i++)
			if(waves[i].length>maxLen) maxLen=(byte)waves[i].length;
		spawnTimers = new byte[maxLen][3];
		initWave(levelIndex);
		loadStageSprites();
	}
	
	/**
	 * Readies a wave. In each group row, [0] and [2] go to addEnemy and spawnInterval, [1] is the
	 * group's count, and an optional [3] times 10 is the first countdown. For example, row
	 * {x,5,y,3} spawns 5 enemies, the first after 30 frames.
	 */
	private void initWave(byte wave){
		spawning=true;spawnedCount=0;
		groupCount=(byte)waves[wave].length;
		totalSpawns=0;
		// row 0 holds the start delay, rows 1.. describe the enemy groups
		for(int i=1;i<groupCount;i++)
			totalSpawns+=waves[wave][i][1];
		startDelay=waves[wave][0][0];
		for(int i=1;i<groupCount;i++){
			if(waves[wave][i].length==4) spawnTimers[i][0]=(byte)(waves[wave][i][3]*10);
			else spawnTimers[i][0]=0;
			spawnTimers[i][1]=spawnInterval(waves[wave][i][2],waves[wave][i][0]);
			spawnTimers[i][2]=0;
		}		
	}

	
	/**
	 * Steps 3, 6 and 8 to 11 load nothing and only advance the progress bar; step 12 marks loading
	 * done.
	 */
	private void loadSprites(){
		switch(loadStep){
		case 0:
			supergirlSprite = new SpriteImage("/supergirl.png",2,24,15);
			powerUpSprites[0] = new SpriteImage("/bighp.png",2,7,12);
			powerUpSprites[1] = new SpriteImage("/smallhp.png",2,5,9);
			powerUpSprites[2] = new SpriteImage("/addshot.png",2,8,8);
			powerUpSprites[3] = new SpriteImage("/addfire.png",2,8,8);
			powerUpSprites[4] = new SpriteImage("/score.png",3,4,5);
			powerUpSprites[5] = new SpriteImage("/addspeed.png",2,12,6);
			powerUpSprites[6] = new SpriteImage("/addbomb.png",2,11,9);
			break;
		case 1:
			enemySprites[0] = new SpriteImage("/enemy0.png",2,5,6);
			enemySprites[1] = new SpriteImage("/enemy1.png",2,8,8);
			enemySprites[2] = new SpriteImage("/enemy2.png",2,8,8);
			enemySprites[3] = new SpriteImage("/enemy3.png",2,13,15);
			enemySprites[4] = new SpriteImage("/enemy4.png",2,13,10);
			break;
		case 2:
			enemySprites[5] = new SpriteImage("/enemy5.png",2,15,13);
			enemySprites[6] = new SpriteImage("/enemy6.png",2,13,16);
			enemySprites[7] = new SpriteImage("/enemy7.png",2,15,16);
			enemySprites[8] = new SpriteImage("/enemy8.png",2,17,15);
			break;
		case 4:
			shotSprites[0] = new SpriteImage("/star.png",2,6,6,12,12);
			shotSprites[1] = new SpriteImage("/fire1.png",2,15,3);
			shotSprites[2] = new SpriteImage("/fire2.png",2,15,3);
			bulletSprite = new SpriteImage("/bullet10.png",1,3,3);
			blackBall = new SpriteImage("/blackball.png",4,12,12);
                        hpFrame=loadImage("/hpframe.png");
			lifeIcon = loadImage("/life.png");
			break;
		case 5:
			burstSprite = new SpriteImage("/burst.png",4,23,21);
			hurtImage = loadImage("/hurt.png");
			bombSprite = new SpriteImage("/bomb.png",3,62,62);
			bombIcon = loadImage("/havebomb.png");
			break;
		case 7:
			loadSound();
			break;
		case 12:m_bLoadEnd=true;break;
		}		
	}
	
	/**
	 * Only while the hero is in play (state 4). Key 5 or fire toggles auto fire and sets pattern
	 * to 1 unless it is 10. Key 9 starts an 8-frame bomb if none is active and one is left.
	 */
	public void updateGame(){
		if(hero.state==4){			
			if(isKeyPressed((byte)5)||isKeyPressed(KEY_FIRE)){
				autoFire = !autoFire;
				if(hero.pattern!=10)hero.pattern=1;
			}
			if(isKeyPressed((byte)9)){
				if(bombTimer==0&&bombs>0){
					bombTimer=8;bombs--;
				}
			}
		}		
	}
	
	private void resetGame(){
		menuHasContinue=true;
		hero=new Enemy(-20,80);
		lives=3;
		score=0;
		stageIndex=0;
	}
	

		/**
		 * Exceptions from any screen are swallowed, and pressedKeys is cleared in finally, so a
		 * press counts for one frame only.
		 */
		public void paint(Graphics g){		
		try{
			g.setClip(0,0,240,320);
			g.setFont(font);
			switch(getState()){
			case 2:drawLoading(g);break;
			case 3:drawLogo(g);break;
			case 4:drawMenu(g);break;
			case 5:playFrame(g);break;
			case 7:drawStageIntro(g);break;
			case 8:showHelp();break;
			case 9:drawOptions(g);break;
			case 11:drawCover(g);break;				
			case 12:drawWinScreen(g);break;
			case 13:drawTransition(g);break;
			case 14:drawRank(g);break;
			case 15:drawNameEntry(g);break;
			case 16:
				drawGameOverScreen(g);break;
			case 17:drawPauseScreen(g);break;
			}			
	}catch(Exception e){}
		finally{
			pressedKeys=0;
		}
	}
	
	/**
	 * An object whose state turns 0 is freed and its count decreased, so the early break still
	 * compares against the live ones.
	 */
	public void updateShots(){
		byte count = 0;
		for(int i=0;i<shots.length;i++){
			if(shots[i]!=null){
				shots[i].move(true);
				if(shots[i].state==0){
					shots[i]=null;bulletCount--;
				}else count++;
			}
			if(count>=bulletCount) break;
		}
		count = 0;
		for(int i=0;i<particles.length;i++){
			if(particles[i]!=null){
				particles[i].move(false);
				if(particles[i].state==0){
					particles[i]=null;particleCount--;
				}else count++;
			}
			if(count>=particleCount) break;
		}
	}
	
	public void updateEnemies(){
		byte count = 0;
		for(int i=0;i<enemies.length;i++){
			if(enemies[i]!=null){
				enemies[i].update();
				if(enemies[i].state==0){
					enemies[i]=null;
					enemyCount--;
					// last enemy of a fully spawned wave is gone: start the next wave
					if(enemyCount==0&&!spawning){
						levelIndex++;
						// After the last wave levelIndex equals waves.length and no wave starts,
						// which lets the end countdown below run.
						if(levelIndex<waves.length) {
							initWave(levelIndex);
						}
					}
				}else count++;
			}
			if(count>=enemyCount) break;
		}
		// After startDelay reaches 0, each group whose countdown is 0 and has spawned fewer than
		// its count spawns one enemy and restarts the countdown from its interval; otherwise the
		// countdown drops by one.
		if(spawning){
			if(startDelay==0){
				for(int i=1;i<groupCount;i++){
					if(spawnTimers[i][0]==0){
						if(spawnTimers[i][2]<waves[levelIndex][i][1]){
							spawnTimers[i][0]=spawnTimers[i][1];
							spawnTimers[i][2]++;spawnedCount++;
							addEnemy(waves[levelIndex][i][0],waves[levelIndex][i][2]);
						}
					}else spawnTimers[i][0]--;
				}
				// Once totalSpawns enemies have spawned, spawning stops, and the wave ends when
				// enemyCount falls to 0.
				if(spawnedCount>=totalSpawns) spawning=false;
			}else startDelay--;
		}
		// All waves are done: after endDelay frames a playing hero turns to state 5 and flies out.
		if(levelIndex==waves.length){
			if(endDelay==0){
				if(hero.state==4) hero.state=5;
			}else endDelay--;
		}
	}
	
	public void updatePowerUps(){
		byte count = 0;
		for(int i=0;i<effects.length;i++){
			if(effects[i]!=null){
				effects[i].update();
				if(effects[i].state==0){
					effects[i]=null;
					effectCount--;
				}else count++;
			}
			if(count>=effectCount) break;
		}
	}

	public void updatePlayer(){
		// The fire timer and shield count down every frame in any state.
		if(hero.timer>0) hero.timer--;
		if(hero.shield>0) hero.shield--;
		switch(hero.state){
		case 0:
			hero.deathTimer--;
			// At 0 a life is spent and the hero is replaced, or the game-over state is set.
			if(hero.deathTimer==0){
				lives--;
				if(lives==0){
					wipeToState((byte)16);
					menuIndex=0;
				}else{
					hero = new Enemy(-20,80);
				}
			}
			break;
		case 4:
			// Each held key moves the hero dx px per frame, kept within y 30..295 and x 10..230.
			if( isKeyPressed((byte)11)&&hero.posY>30)
				hero.posY-=hero.dx;
			if( isKeyPressed(KEY_DOWN)&&hero.posY<295)
				hero.posY+=hero.dx;
			if( isKeyPressed(KEY_LEFT)&&hero.posX>10)
				hero.posX-=hero.dx;
			if( isKeyPressed((byte)12)&&hero.posX<230)
				hero.posX+=hero.dx;
			// Auto fire shoots whenever timer is 0, then waits fireInterval frames.
			if(autoFire&&hero.timer==0){
				hero.fire();
				hero.timer=hero.fireInterval;
			}
			if(bombTimer>0) detonateBomb();			
			break;
		case 5:
			if(bombTimer>0) bombTimer--;
			if(autoFire) autoFire=false;			
			// In state 5 the hero moves right by dx each frame with no input.
			hero.posX+=hero.dx;
			// flying in at stage start, flying out once the stage is cleared
			if(endDelay==0){
				// Leaves once past the right edge: to the next intro while stageIndex <
				// stageCount, else to the win screen.
				if(hero.posX>240+hero.radius*2){
					wipeToState(stageIndex<GameData.stageCount?(byte)7:(byte)12);
				}
			}else{
				// Flying in: control passes to the player past x 60.
				if(hero.posX>60)hero.state=4;
			}
			break;
		}
	}

	/**
	 * Each bomb frame decrements bombTimer, calls hitEnemy with 5 on every enemy in state 1 and
	 * removes all particles. An 8-frame bomb reaches such an enemy up to 8 times.
	 */
	public void detonateBomb(){
		bombTimer--;
		byte count = 0;
		for(int i=0;i<enemies.length;i++){
			if(enemies[i]!=null){
				if (enemies[i].state==1) hitEnemy(enemies[i],(byte)5);
				count++;
			}
			if(count>=enemyCount)break;
		}
		count = 0;
		for(int i=0;i<particles.length;i++){
			if(particles[i]!=null){
				particles[i]=null;
				count++;
			}
			if(count>=particleCount)break;
		}
		particleCount=0;
	}
}
