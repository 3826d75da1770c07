/*
 * Builds a sprite sheet from one image and a table of frame rectangles packed as x<<24 | y<<16 |
 * w<<8 | h, each field 8 bits. load either cuts each frame into its own image (multi) or keeps the
 * sheet and a repacked rectangle per frame. In both modes it mirrors x against the sheet width
 * where the wrap mode is 4. drawFrame and the size getters branch on the mode load recorded.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

	private Image sheet;
	private Image[] frames;
	private int[] packedFrames;
	public int frameCount;
	private boolean multiImage;

	/**
	 * frameIndices picks a frameLookup entry per frame, and wrapModes is read at the same index,
	 * so it needs at least frameCount entries; byte values above 127 are negative indices.
	 */
	public static SpriteSheet load(String path, int[] frameLookup, byte[] frameIndices, byte[] wrapModes, boolean multi) throws IOException {
		SpriteSheet self = new SpriteSheet();
		self.frameCount = frameIndices.length;
		Image sheet = Display.loadImage(path);
		int width = sheet.getWidth();
		if (multi) {
			self.multiImage = true;
			self.frames = new Image[self.frameCount];
			for (int i = 0; i < self.frameCount; i++) {
				int fr = frameLookup[frameIndices[i]];
				int h = fr & 255;
				int w = (fr >>>= 8) & 255;
				int y = (fr >>>= 8) & 255;
				int x = (fr >>>= 8) & 255;
				self.frames[i] = Image.createImage(w, h);
				if (wrapModes[i] == 4) {
					// Example: sheet width 200, x 10 and w 30 give x 160.
					x = width - x - w;
				}
				// Drawing at -x, -y puts the frame's corner at the origin.
				self.frames[i].getGraphics().drawImage(sheet, -x, -y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			self.sheet = sheet;
			self.packedFrames = new int[self.frameCount];
			for (int i = 0; i < self.frameCount; i++) {
				int fr = frameLookup[frameIndices[i]];
				int h = fr & 255;
				int w = (fr >>>= 8) & 255;
				int y = (fr >>>= 8) & 255;
				int x = (fr >>>= 8) & 255;
				if (wrapModes[i] == 4) {
					x = width - x - w;
				}
				self.packedFrames[i] = x << 24 | y << 16 | w << 8 | h;
			}
		}
		return self;
	}

	public final int getFrameWidth(int frameIndex) {
		if (!this.multiImage) {
			return this.packedFrames[frameIndex] >>> 8 & 255;
		}
		return this.frames[frameIndex].getWidth();
	}

	public final int getFrameHeight(int frameIndex) {
		if (!this.multiImage) {
			return this.packedFrames[frameIndex] & 255;
		}
		return this.frames[frameIndex].getHeight();
	}

	public final void drawFrame(int frameIndex, int screenX, int screenY) {
		if (this.multiImage) {
			Display.graphics.drawImage(this.frames[frameIndex], screenX, screenY, Graphics.TOP | Graphics.LEFT);
		} else {
			int frame = this.packedFrames[frameIndex];
			int h = frame & 255;
			int w = (frame >>>= 8) & 255;
			int y = (frame >>>= 8) & 255;
			int x = (frame >>>= 8) & 255;
			Graphics g = Display.graphics;
			// Clips to the frame's box and draws the whole sheet shifted so only the frame shows,
			// then resets the clip to the full screen, discarding any earlier clip.
			g.clipRect(screenX, screenY, w, h);
			g.drawImage(this.sheet, screenX - x, screenY - y, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		}
	}

}
