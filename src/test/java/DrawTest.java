import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Draws frames of the game's sheet into an image and reads the pixels back. Row 1 of the sheet
 * holds the wander kind's frames: a 16 by 16 block at 0, 16 and a 12 by 12 block at 18, 18, each
 * with its right 4 or 3 columns dark.
 */
public class DrawTest {

	static final int LIGHT = 0x00c000;
	static final int DARK = 0x006000;
	static final int WHITE = 0xffffff;
	// x 0, y 16, w 16, h 12, then x 18, y 18, w 12, h 12
	static final int[] LOOKUP = {16 << 16 | 16 << 8 | 12, 18 << 24 | 18 << 16 | 12 << 8 | 12};

	private Image screen;

	@Before
	public void setUp() throws InterruptedException {
		GenGameTest.host(true);
		this.screen = Image.createImage(64, 64);
		Display.graphics = this.screen.getGraphics();
		Display.screenWidth = 64;
		Display.screenHeight = 64;
	}

	private int pixel(int x, int y) {
		int[] rgb = new int[1];
		this.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	private static SpriteSheet sheet(boolean multi) throws IOException {
		// Frames 2 and 3 read the same rectangles as 0 and 1, mirrored by wrap mode 4.
		return SpriteSheet.load("/sheet.png", LOOKUP, new byte[] {0, 1, 0, 1}, new byte[] {0, 0, 4, 4}, multi);
	}

	// Frame 0 drawn at 10, 20: just its 16 by 12 rectangle of the sheet.
	private void assertFrameZero(SpriteSheet sheet) {
		assertEquals(16, sheet.getFrameWidth(0));
		assertEquals(12, sheet.getFrameHeight(0));
		sheet.drawFrame(0, 10, 20);
		assertEquals(LIGHT, pixel(10, 20));
		// 22, 31 is in the dark right columns 22..25, on the last of the 12 rows.
		assertEquals(DARK, pixel(22, 31));
		assertEquals(WHITE, pixel(9, 20));
		// Just below the 12 rows, the sheet's rows 12..15 of the block stay undrawn.
		assertEquals(WHITE, pixel(10, 32));
		// 28 is past the 16 columns, at 10..25.
		assertEquals(WHITE, pixel(28, 24));
	}

	@Test
	public void oneImageDrawsJustTheFrameThenResetsTheClip() throws IOException {
		assertFrameZero(sheet(false));
		// The clip is restored to the full 64 by 64 after drawing.
		assertEquals(64, Display.graphics.getClipWidth());
		assertEquals(64, Display.graphics.getClipHeight());
	}

	@Test
	public void oneImageAFrameDrawsTheSameFrame() throws IOException {
		assertFrameZero(sheet(true));
	}

	@Test
	public void wrapModeFourReadsTheMirroredFrame() throws IOException {
		for (int multi = 0; multi < 2; multi++) {
			sheet(multi == 1).drawFrame(2, 10, 20);
			assertEquals(DARK, pixel(10, 20));
			// Mirrored, the dark columns come first and 25, the last column, is light.
			assertEquals(LIGHT, pixel(25, 20));
		}
	}

	@Test
	public void animationDrawsItsFramesAndWraps() throws IOException, InterruptedException {
		AnimFrame anim = new AnimFrame(sheet(false), 0, 2);
		// Frame 1 is the 12 by 12 block: 40..51 across, dark from 49, white from 52.
		anim.drawFrame(1, 40, 40, 0);
		assertEquals(LIGHT, pixel(40, 40));
		assertEquals(DARK, pixel(49, 40));
		assertEquals(WHITE, pixel(52, 40));
		anim.drawFrame(0, 10, 20, 4);
		assertEquals(DARK, pixel(10, 20));
		assertEquals(1, anim.nextFrame(0, 100));
		assertEquals(0, anim.nextFrame(1, 100));

		Actor target = new Actor(Actor.TYPE_ORBIT, 0, 0);
		target.update(100);
		// The frame stays 0 after the first update and moves to 1 on the second.
		assertEquals(0, target.frame);
		target.update(100);
		assertEquals(1, target.frame);
		// Slot 0 of a chaser's table is empty: the frame stays.
		Actor chaser = new Actor(Actor.TYPE_PATROL, 0, 0);
		chaser.animIndex = 0;
		chaser.update(100);
		assertEquals(1, chaser.frame);
	}

	@Test
	public void actorDrawsLessTheCameraHiddenAndMirrored() {
		GenGame.cameraX = -20;
		GenGame.cameraY = -30;
		Actor wander = new Actor(Actor.TYPE_CHASE, 5, 6);
		wander.frame = 0;
		wander.flags = 1;
		wander.draw();
		// Drawn at 5 + 20, 6 + 30 = 25, 36; flag 1 hides it.
		assertEquals(WHITE, pixel(25, 36));
		wander.flags = 0;
		wander.draw();
		assertEquals(LIGHT, pixel(25, 36));
		// 25 + 12 = 37 is in the dark right columns.
		assertEquals(DARK, pixel(37, 36));
		assertEquals(WHITE, pixel(24, 36));
		wander.flags = 2;
		wander.draw();
		// Flag 2 mirrors, so the dark columns come first.
		assertEquals(DARK, pixel(25, 36));
		assertEquals(LIGHT, pixel(37, 36));
	}

}
