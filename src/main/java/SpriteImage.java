/*
 * Draws one frame from a sprite sheet: it clips to a frame-sized rectangle at the hot spot, then
 * draws the whole sheet shifted so the wanted frame lands inside the clip. Frames stack downward,
 * and drawDirectional also steps sideways by frame width; draw() picks its row from frameMode and
 * the shared GameCanvas.frameTick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//------------------------------------------------------------------------
//
// 図形情報(引数: 要img, 要枚数, X中心位置, Y中心位置)
//
//------------------------------------------------------------------------
public class SpriteImage {
	private Image image;
	private short frameWidth;
	private short frameHeight;
	private byte offsetX;
	private byte offsetY;
	private byte frameMode;

        //============================
        //
        // コンストラクタ１（パターン）
        //
        //============================
	public SpriteImage(String pn, int dpa, int fx, int fy) {
		image = GameCanvas.loadImage(pn);
		frameWidth = (short) image.getWidth();
		// Frames span the full sheet width and stack vertically: a 32 by 64 sheet with dpa 4 gives
		// 32 by 16 frames.
		frameHeight = (short) (image.getHeight() / dpa);
		// The offsets are cast to byte, so hot-spot values must lie within -128 to 127.
		offsetX = (byte) fx;
		offsetY = (byte) fy;
		frameMode = (byte) dpa;
	}

        //============================
        //
        // コンストラクタ２（生画像）
        //
        //============================
	public SpriteImage(String pn, int dpa, int fx, int fy, int sx/*幅*/, int sy/*高*/) {
		image = GameCanvas.loadImage(pn);
		frameWidth = (short) sx;
		frameHeight = (short) sy;
		offsetX = (byte) fx;
		offsetY = (byte) fy;
		frameMode = (byte) dpa;
	}

        //============================
        //
        // 画像フレーム描画
        //
        //============================
	public void drawFrame(int n, Graphics g, int x, int y) {
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
		// Frame n sits n * frameHeight down the sheet; e.g. n 2 with 16 px frames shows sheet rows
		// 32 to 47. The clip stays set after the call.
		g.drawImage(image, x - offsetX, y - offsetY - (n * frameHeight), Graphics.TOP | Graphics.LEFT);
	}

	
        //============================
        //
        // 向き付き描画
        //
        //============================
	public void drawDirectional(Graphics g, int x, int y, int dir) {
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
		// dir picks the column, and frameTick % 2 alternates between the first two rows.
		g.drawImage(image, x - offsetX - (dir * frameWidth), y - offsetY - ((GameCanvas.frameTick % 2) * frameHeight), Graphics.TOP | Graphics.LEFT);
	}
        
        //============================
        //
        // 描画
        //
        //============================
	public void draw(Graphics g, int x, int y) {
		
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);

		// A frameMode other than 1, 2 or 4 draws nothing but still leaves the clip set.
		switch (frameMode) {
                case 2: // 2フレーム交互
			g.drawImage(image, x - offsetX, y - offsetY - ((GameCanvas.frameTick % 2) * frameHeight), Graphics.TOP | Graphics.LEFT);
			break;
                case 4: // 4フレーム
			// This assumes GameCanvas.frameTick stays within 0 to 3; a larger value points outside the
			// sheet and draws nothing.
			g.drawImage(image, x - offsetX, y - offsetY - (GameCanvas.frameTick * frameHeight), Graphics.TOP | Graphics.LEFT);
			break;
                case 1: // 単画像
			g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		}
		
	}
        
}
