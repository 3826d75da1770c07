import java.io.IOException;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the game's state, the player and the loop that runs the units.
 */
public final class GenGame extends MIDlet implements Runnable {

	public static Actor[] units;
	public static AnimFrame[] animations;
	public static int cameraX;
	public static int cameraY;
	public static int speedLevel;
	public static int laneCount;
	private static Random random = new Random();
	private static Display display;
	private Thread loop;

	/**
	 * Both ends are included.
	 */
	public static int randomRange(int min, int max) {
		// nextInt needs a positive bound, so max must not be below min; randomRange(0, 49) gives 0
		// once in 50.
		return min + random.nextInt(max - min + 1);
	}

	public static void updatePlayer(int elapsed) {
		Actor player = units[0];
		// 4 pixels per baseSpeed ms; integer division drops the rest, so one and a half of those
		// gives 6.
		int step = 4 * elapsed / Actor.baseSpeed;
		int keys = Display.keysHeld;
		if ((keys & 1 << Display.LEFT) != 0) {
			player.x -= step;
		}
		if ((keys & 1 << Display.RIGHT) != 0) {
			player.x += step;
		}
		if ((keys & 1 << Display.UP) != 0) {
			player.y -= step;
		}
		if ((keys & 1 << Display.DOWN) != 0) {
			player.y += step;
		}
		if (!Display.firePressed) {
			return;
		}
		// Cleared before the catch checks, so one press fires only once.
		Display.firePressed = false;
		Actor flash = null;
		boolean caught = false;
		for (int i = 1; i < units.length; i++) {
			Actor a = units[i];
			// The last static unit becomes the flash; units must hold one whenever a catch can
			// happen, as flash is used unchecked.
			if (a.kind == Actor.TYPE_STATIC) {
				flash = a;
			}
			// Flag 1 marks a hidden unit, which is neither caught nor alerted.
			if (!isChaser(a) || (a.flags & 1) != 0) {
				continue;
			}
			int dx = a.x - player.x;
			int dy = a.y - player.y;
			// points is the squared reach: 676 lets a wander be caught 26 away.
			if (dx * dx + dy * dy <= a.points) {
				a.setPhase(Actor.PHASE_DEAD);
				caught = true;
			} else if (a.kind == Actor.TYPE_CHASE) {
				a.setPhase(Actor.PHASE_ALERT);
			}
		}
		if (caught) {
			flash.x = player.x;
			flash.y = player.y;
			flash.setPhase(Actor.PHASE_SETUP);
		}
	}

	protected final void startApp() {
		// startApp runs again after each pause: loading happens once, but every call starts a
		// fresh thread.
		if (display == null) {
			try {
				load();
			} catch (IOException e) {
				// startApp may not throw IOException, so the failure is wrapped.
				throw new RuntimeException(e.toString());
			}
			display = new Display();
			// Centres the view, as units draw at their position less the camera.
			cameraX = -Display.screenWidth / 2;
			cameraY = -Display.screenHeight / 2;
		}
		javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display);
		this.loop = new Thread(this);
		this.loop.start();
	}

	/**
	 * Loads the sheet and builds the animations and the units.
	 */
	private static void load() throws IOException {
		// Row k of the sheet's left half holds kind k's two 16 by 16 frames; sheet frames 4k..4k+3
		// are those two, then their mirrored copies.
		int[] frameLookup = new int[16];
		byte[] frameIndices = new byte[32];
		byte[] wrapModes = new byte[32];
		for (int i = 0; i < 16; i++) {
			// Packs x << 24 | y << 16 | w << 8 | h, one byte each: entry 3 is column 1, row 1, so
			// 16, 16, 16, 16.
			frameLookup[i] = (i & 1) * 16 << 24 | (i >> 1) * 16 << 16 | 16 << 8 | 16;
		}
		for (int i = 0; i < 32; i++) {
			// Frames 4k..4k+3 read entries 2k, 2k+1, 2k, 2k+1 (frame 5 reads entry 3); the last
			// two take wrap mode 4.
			frameIndices[i] = (byte)(i >> 2 << 1 | i & 1);
			wrapModes[i] = (byte)((i & 2) << 1);
		}
		SpriteSheet sheet = SpriteSheet.load("/sheet.png", frameLookup, frameIndices, wrapModes, false);
		// Rows: 0 player, 1 wander, 2 and 3 orbit, 4 static, 5 patrol, 6 burst, 7 sweep.
		animations = new AnimFrame[41];
		for (int i = 0; i < 41; i++) {
			// 0..5 use row 1, 6 and 7 rows 2 and 3, 8 and 9 row 4, 10..39 rows 5..7 in tens, 40
			// row 0.
			int row = i < 6 ? 1 : i < 8 ? i - 4 : i < 10 ? 4 : i < 40 ? i / 10 + 4 : 0;
			animations[i] = new AnimFrame(sheet, row * 4, 2);
		}
		units = new Actor[12];
		units[0] = new Actor(Actor.TYPE_PLAYER, 0, 0);
		// Actor leaves the player's table null, so it is set here.
		units[0].frames = new AnimFrame[] {animations[40]};
		// The targets stand round the centre.
		for (int i = 1; i <= 6; i++) {
			// Six targets 60 degrees apart at radius 50; the casts drop the fraction.
			double angle = i * Math.PI / 3;
			units[i] = new Actor(Actor.TYPE_ORBIT, (int)(50 * Math.cos(angle)), (int)(50 * Math.sin(angle)));
			units[i].setPhase(Actor.PHASE_SETUP);
		}
		units[7] = new Actor(Actor.TYPE_CHASE, 0, 0);
		units[8] = new Actor(Actor.TYPE_PATROL, 0, 0);
		units[9] = new Actor(Actor.TYPE_BURST, 0, 0);
		units[10] = new Actor(Actor.TYPE_SWEEP, 0, 0);
		units[11] = new Actor(Actor.TYPE_STATIC, 0, 0);
		speedLevel = 6;
		laneCount = speedLevel;
	}

	public final void run() {
		long last = System.currentTimeMillis();
		// pauseApp and destroyApp null loop, so this thread stops after at most one more tick.
		while (this.loop == Thread.currentThread()) {
			try {
				Thread.sleep(Actor.baseSpeed);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			// Real elapsed time, which is more than baseSpeed when a tick runs late.
			tick((int)(now - last));
			last = now;
			display.repaint();
			// Waits for the paint to finish, so the next tick never moves units mid-paint.
			display.serviceRepaints();
		}
	}

	/**
	 * One tick of the game: every unit moves, then the game's events follow.
	 */
	static void tick(int elapsed) {
		// All units move first, so a mark set by a chaser this tick is acted on in the same tick.
		for (int i = 0; i < units.length; i++) {
			units[i].update(elapsed);
		}
		for (int i = 0; i < units.length; i++) {
			Actor a = units[i];
			// A chaser that ended its lane on a shown target marked it with flag 256.
			if (a.kind == Actor.TYPE_ORBIT && a.phase == Actor.PHASE_SETUP && (a.flags & 256) != 0) {
				a.setPhase(Actor.PHASE_ATTACK);
			}
			// Nothing in Actor leaves PHASE_INIT: now and then a hidden wander or chaser spawns.
			if (isChaser(a) && a.phase == Actor.PHASE_INIT && randomRange(0, 49) == 0) {
				a.setPhase(Actor.PHASE_SETUP);
			}
		}
	}

	/**
	 * The wander and chaser kinds, which the player catches.
	 */
	private static boolean isChaser(Actor a) {
		// Kinds from PATROL to SWEEP are taken as a range, so any kind numbered between them
		// counts as a chaser.
		return a.kind == Actor.TYPE_CHASE || a.kind >= Actor.TYPE_PATROL && a.kind <= Actor.TYPE_SWEEP;
	}

	protected final void pauseApp() {
		this.loop = null;
	}

	protected final void destroyApp(boolean unconditional) {
		this.loop = null;
	}

}
