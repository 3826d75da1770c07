/*
 * Runs GenGame in MicroEmulator's headless host and checks start-up, randomRange, the player's key
 * handling and how a tick deals with a marked target. host starts the MIDlet only once and keeps
 * the units it built in built. Later tests pause the loop and swap in units of their own, and
 * built lets them put the game's units back. The tests share the static fields of GenGame and
 * Display, so each test sets the fields it depends on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GenGameTest {

	static GenGame game;
	static Actor[] built;

	/**
	 * Starts GenGame in MicroEmulator once, as the phone does; with stop set, its loop is then
	 * paused so that a test drives the units alone.
	 */
	static void host(boolean stop) throws InterruptedException {
		// game stays set across tests and test classes, so the emulator starts only on the first
		// call.
		if (game == null) {
			Headless.main(new String[] {"--usesystemclassloader", "GenGame"});
			game = (GenGame) MIDletBridge.getCurrentMIDlet();
			built = GenGame.units;
		}
		if (stop) {
			// pauseApp clears the loop field, which run checks after each sleep of baseSpeed.
			// Waiting three periods lets any tick in progress finish before the test touches the
			// units.
			game.pauseApp();
			Thread.sleep(3 * Actor.baseSpeed);
		}
	}

	@Test
	public void startBuildsTheGameAndRunsTheLoop() throws InterruptedException {
		host(false);
		// Other tests may have paused the loop and put units of their own in place.
		GenGame.units = built;
		// display is already set, so startApp skips load and only starts a new loop thread; the
		// checks below read what the first start built.
		game.startApp();
		assertEquals(41, GenGame.animations.length);
		assertNotNull(GenGame.animations[40]);
		assertEquals(12, GenGame.units.length);
		assertEquals(Actor.TYPE_PLAYER, GenGame.units[0].kind);
		for (int i = 1; i <= 6; i++) {
			assertEquals(Actor.TYPE_ORBIT, GenGame.units[i].kind);
		}
		assertEquals(Actor.TYPE_STATIC, GenGame.units[11].kind);
		int before = GenGame.units[1].elapsed;
		Thread.sleep(5 * Actor.baseSpeed);
		// Unit 1's elapsed grows only if the new loop thread is ticking.
		assertTrue(GenGame.units[1].elapsed > before);
		host(true);
	}

	@Test
	public void randomRangeIncludesBothEnds() {
		boolean[] seen = new boolean[8];
		// With 500 draws over 8 values, the chance that some value never comes up is negligible.
		for (int i = 0; i < 500; i++) {
			int r = GenGame.randomRange(0, 7);
			assertTrue(r >= 0 && r <= 7);
			seen[r] = true;
		}
		for (int i = 0; i < 8; i++) {
			assertTrue(seen[i]);
		}
	}

	@Test
	public void heldKeysMoveThePlayerAndFireCatchesInReach() throws InterruptedException {
		host(true);
		Actor player = GenGame.units[0];
		player.x = 0;
		player.y = 0;
		Display screen = new Display();
		screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
		screen.keyPressed(screen.getKeyCode(Canvas.UP));
		// updatePlayer's step is 4 * elapsed / baseSpeed, so one and a half periods give 6, and
		// right plus up moves the player to 6, -6.
		player.update(Actor.baseSpeed * 3 / 2);
		assertEquals(6, player.x);
		assertEquals(-6, player.y);
		screen.keyReleased(screen.getKeyCode(Canvas.RIGHT));
		screen.keyReleased(screen.getKeyCode(Canvas.UP));
		player.update(Actor.baseSpeed);
		assertEquals(6, player.x);

		// From the player at 6, -6, near is at squared distance 400 + 36 = 436, within 676, so it
		// is caught. far is at 0 + 729, beyond 400, and as a patrol it is left as it was. startled
		// is a wander out of reach, so it goes to ALERT. hidden has bit 1 set and is skipped.
		Actor near = shown(Actor.TYPE_CHASE, 26, 0);
		Actor far = shown(Actor.TYPE_PATROL, 6, 21);
		Actor startled = shown(Actor.TYPE_CHASE, 100, 0);
		Actor hidden = new Actor(Actor.TYPE_BURST, 6, 0);
		hidden.flags = 5;
		Actor flash = new Actor(Actor.TYPE_STATIC, 0, 0);
		GenGame.units = new Actor[] {player, near, far, startled, hidden, flash};
		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		screen.keyReleased(screen.getKeyCode(Canvas.FIRE));
		player.update(Actor.baseSpeed);
		assertEquals(Actor.PHASE_DEAD, near.phase);
		assertEquals(Actor.PHASE_DEFAULT, far.phase);
		assertEquals(Actor.PHASE_ALERT, startled.phase);
		assertEquals(Actor.PHASE_INIT, hidden.phase);
		assertEquals(Actor.PHASE_SETUP, flash.phase);
		assertEquals(6, flash.x);
		// One press fires once.
		near.phase = Actor.PHASE_DEFAULT;
		player.update(Actor.baseSpeed);
		assertEquals(Actor.PHASE_DEFAULT, near.phase);
	}

	@Test
	public void aTargetMarkedByAChaserIsAttackedOnce() throws InterruptedException {
		host(true);
		Actor target = new Actor(Actor.TYPE_ORBIT, 0, 0);
		target.setPhase(Actor.PHASE_SETUP);
		Actor chaser = new Actor(Actor.TYPE_PATROL, 0, 0);
		chaser.setPhase(Actor.PHASE_LANED);
		chaser.animIndex = 9;
		chaser.elapsed = 1500;
		chaser.targetIndex = 0;
		GenGame.units = new Actor[] {target, chaser};
		GenGame.speedLevel = 6;
		GenGame.laneCount = 6;
		// elapsed 1500 with animIndex 9 puts the laned chaser at the end of its lane. One tick
		// marks target 0, the same tick's event pass sets it to ATTACK, and speedLevel drops from
		// 6 to 5.
		GenGame.tick(Actor.baseSpeed);
		assertEquals(Actor.PHASE_ATTACK, target.phase);
		assertEquals(0, target.flags & 1);
		assertEquals(5, GenGame.speedLevel);
		for (int t = 0; t < 9; t++) {
			GenGame.tick(Actor.baseSpeed);
		}
		assertEquals(6, GenGame.laneCount);
		// Ten ticks after the one that set ATTACK, laneCount drops by one and the target goes back
		// to INIT.
		GenGame.tick(Actor.baseSpeed);
		assertEquals(5, GenGame.laneCount);
		assertEquals(Actor.PHASE_INIT, target.phase);
		GenGame.tick(Actor.baseSpeed);
		assertEquals(1, target.flags & 1);
		// speedLevel stays at 5, so the mark led to a single attack.
		assertEquals(5, GenGame.speedLevel);
	}

	private static Actor shown(int type, int x, int y) {
		Actor a = new Actor(type, x, y);
		a.phase = Actor.PHASE_DEFAULT;
		return a;
	}

}
