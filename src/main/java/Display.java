import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: paints the units and keeps the keys held for GenGame.updatePlayer.
 */
public final class Display extends Canvas {

	// The Graphics being painted; SpriteSheet draws with it.
	public static Graphics graphics;
	public static int screenWidth;
	public static int screenHeight;
	// Bit (1 << game action) is set while that key is held.
	public static int keysHeld;
	// Set by each press of FIRE, cleared when GenGame.updatePlayer handles it.
	public static boolean firePressed;

	public Display() {
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public static Image loadImage(String path) throws IOException {
		return Image.createImage(path);
	}

	protected final void paint(Graphics g) {
		// Stored before any unit draws, since the units paint through this field rather than
		// through g.
		graphics = g;
		g.setColor(0x000000);
		// Clears the whole screen each paint, so nothing from the last frame remains.
		g.fillRect(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < GenGame.units.length; i++) {
			GenGame.units[i].draw();
		}
		g.setColor(0xffffff);
		g.drawString(String.valueOf(GenGame.laneCount), 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// getGameAction gives 0 for a key with no game action, so such keys set bit 0.
		keysHeld |= 1 << action;
		if (action == FIRE) {
			// Kept apart from keysHeld so a press and release between two ticks still fires once.
			firePressed = true;
		}
	}

	protected final void keyReleased(int keyCode) {
		// Clears only this key's bit; other held keys keep moving the player.
		keysHeld &= ~(1 << getGameAction(keyCode));
	}

}
