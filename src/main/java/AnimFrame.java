/**
 * One animation on a SpriteSheet: count frames from first, followed by their mirrored copies
 * (loaded with wrap mode 4).
 */
public final class AnimFrame {

	private SpriteSheet sheet;
	private int first;
	private int count;

	public AnimFrame(SpriteSheet sheet, int first, int count) {
		this.sheet = sheet;
		this.first = first;
		this.count = count;
	}

	public final void drawFrame(int frame, int screenX, int screenY, int mode) {
		int index = this.first + frame;
		if (mode == 4) {
			// Mode 4 skips the count plain frames to reach their mirrored copies, which follow
			// them on the sheet.
			index += this.count;
		}
		this.sheet.drawFrame(index, screenX, screenY);
	}

	/**
	 * Every nominal tick of ms shows the next frame.
	 */
	public final int nextFrame(int frame, int ms) {
		// Wraps after the last frame, so count must be above zero: with count 2, frame 1 goes back
		// to 0.
		return (frame + 1) % this.count;
	}

}
