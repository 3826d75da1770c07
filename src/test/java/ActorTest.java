/*
 * Checks Actor's behaviour for each kind against the animations GenGame loaded, driving each actor
 * directly through setPhase and update while the game loop is paused. The tests cover the frame
 * table and catch radius of each kind, the wander's edge-to-edge crossing, how dead and alerted
 * units flee, how a chaser homes on a shown target it finds in GenGame.units, and the static
 * flash's one-second life. field swaps its own units into GenGame.units and resets speedLevel, so
 * any test that uses it shares that static state with the game.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ActorTest {

	@Before
	public void setUp() throws InterruptedException {
		// Pausing keeps the loop's ticks from moving these actors or replacing GenGame.units, and
		// the animations from the first start stay loaded for the frame-table checks.
		GenGameTest.host(true);
	}

	@Test
	public void eachKindGetsItsFrameTableAndPoints() {
		AnimFrame[] a = GenGame.animations;
		Actor wander = new Actor(Actor.TYPE_CHASE, 0, 0);
		// GenGame.updatePlayer compares points with the squared distance, so 676 is a catch radius
		// of 26; the chasers' 400, 576 and 784 below are radii 20, 24 and 28.
		assertEquals(676, wander.points);
		assertEquals(9, wander.frames.length);
		// Slot 0 stays empty, so the slots line up with animIndex: directions 1 to 4, then their
		// alternate frames at 5 to 8.
		assertNull(wander.frames[0]);
		assertSame(a[0], wander.frames[2]);
		assertSame(a[1], wander.frames[1]);
		assertSame(a[4], wander.frames[5]);
		assertSame(a[5], wander.frames[8]);
		int[] types = {Actor.TYPE_PATROL, Actor.TYPE_BURST, Actor.TYPE_SWEEP};
		int[] points = {400, 576, 784};
		for (int k = 0; k < 3; k++) {
			Actor chaser = new Actor(types[k], 0, 0);
			assertEquals(points[k], chaser.points);
			assertEquals(17, chaser.frames.length);
			assertNull(chaser.frames[0]);
			// Kind k's ten animations start at 10 + 10k, all on sheet row k + 5, and are spread
			// over a 17-slot table.
			assertSame(a[10 + 10 * k], chaser.frames[3]);
			assertSame(a[12 + 10 * k], chaser.frames[1]);
			assertSame(a[19 + 10 * k], chaser.frames[15]);
			assertSame(a[18 + 10 * k], chaser.frames[16]);
		}
		assertArrayEquals(new AnimFrame[] {a[6], a[7]}, new Actor(Actor.TYPE_ORBIT, 0, 0).frames);
		assertArrayEquals(new AnimFrame[] {a[8], a[9]}, new Actor(Actor.TYPE_STATIC, 0, 0).frames);
		assertNull(new Actor(Actor.TYPE_PLAYER, 0, 0).frames);
		assertNull(new Actor(Actor.TYPE_IDLE, 0, 0).frames);
		// An unlisted kind still gets a 20-slot table, all of it empty.
		Actor other = new Actor(9, 0, 0);
		assertArrayEquals(new AnimFrame[20], other.frames);
		wander.releaseFrames();
		assertNull(wander.frames);
	}

	@Test
	public void wanderCrossesFromEachEdgeToTheOpposite() {
		boolean[] seen = new boolean[5];
		Actor wander = new Actor(Actor.TYPE_CHASE, 0, 0);
		for (int n = 0; n < 100; n++) {
			wander.setPhase(Actor.PHASE_SETUP);
			// 150 ms is one and a half ticks: a step of 6.
			wander.update(150);
			int dir = wander.animIndex;
			int x = wander.x;
			int y = wander.y;
			seen[dir] = true;
			// The spawn update puts it 120 from the centre on the axis it travels, and bit 2, the
			// mirrored draw, is set only when it heads right.
			assertEquals(120, Math.abs(dir == Actor.DIR_RIGHT || dir == Actor.DIR_LEFT ? x : y));
			assertEquals(dir == Actor.DIR_RIGHT, (wander.flags & 2) != 0);
			int ticks = 0;
			while (wander.phase == Actor.PHASE_DEFAULT) {
				assertEquals(0, wander.flags & 1);
				wander.update(150);
				ticks++;
			}
			// 41 steps of 6 are 246 units, taking it from 120 on one side to 126 on the other.
			assertEquals(41, ticks);
			assertEquals(246, Math.abs(wander.x - x) + Math.abs(wander.y - y));
			wander.update(100);
			// Once the crossing ends it is hidden (bit 1), and bit 4 is set as well.
			assertEquals(5, wander.flags & 5);
		}
		// 100 spawns make it all but certain that all four edges, directions 1 to 4, come up;
		// seen[0] is not used.
		assertTrue(seen[1] && seen[2] && seen[3] && seen[4]);
	}

	private static Actor spawnedWander() {
		Actor wander = new Actor(Actor.TYPE_CHASE, 0, 0);
		wander.setPhase(Actor.PHASE_SETUP);
		wander.update(100);
		return wander;
	}

	@Test
	public void deadWanderHidesThenFleesReversedAtDoubleSpeed() {
		Actor wander = spawnedWander();
		int dir = wander.animIndex;
		wander.setPhase(Actor.PHASE_DEAD);
		for (int t = 0; t < 24; t++) {
			wander.update(100);
			assertEquals(1, wander.flags & 1);
		}
		assertEquals(Actor.PHASE_DEAD, wander.phase);
		wander.update(100);
		wander.update(100);
		assertEquals(Actor.PHASE_DEFAULT, wander.phase);
		// The direction is reversed: 1 becomes 3, 2 becomes 4, 3 becomes 1 and 4 becomes 2.
		assertEquals((dir + 1) % 4 + 1, wander.animIndex);
		// 8 is twice the walking step of 4 per 100 ms tick.
		assertEquals(8, wander.stepX);
		assertEquals(0, wander.flags & 1);
		// Caught while alerted, it still flees reversed.
		for (dir = Actor.DIR_RIGHT; dir <= Actor.DIR_UP; dir++) {
			wander.animIndex = (byte)dir;
			wander.setPhase(Actor.PHASE_ALERT);
			wander.update(100);
			wander.setPhase(Actor.PHASE_DEAD);
			// 26 ticks cover the 24 hidden ones plus the two that bring it back.
			for (int t = 0; t < 26; t++) {
				wander.update(100);
			}
			assertEquals(Actor.PHASE_DEFAULT, wander.phase);
			assertEquals((dir + 1) % 4 + 1, wander.animIndex);
		}
	}

	@Test
	public void alertedWanderShowsTheAlternateFramesThenFlees() {
		Actor wander = spawnedWander();
		int dir = wander.animIndex;
		wander.setPhase(Actor.PHASE_ALERT);
		for (int t = 0; t < 4; t++) {
			wander.update(100);
			assertEquals(dir + 4, wander.animIndex);
		}
		// After four ticks of alternate frames, the fifth tick starts the flight with the plain
		// direction frame.
		wander.update(100);
		assertEquals(Actor.PHASE_FLEE, wander.phase);
		assertEquals(dir, wander.animIndex);
	}

	/**
	 * Units: the player, targets 1 and 2 shown at 50, 0 and -50, 0, and targets 3..6 hidden
	 * at 95, 0.
	 */
	private static Actor[] field() {
		Actor[] units = new Actor[7];
		units[0] = new Actor(Actor.TYPE_PLAYER, 7, 8);
		for (int i = 1; i <= 6; i++) {
			units[i] = new Actor(Actor.TYPE_ORBIT, i == 1 ? 50 : i == 2 ? -50 : 95, 0);
		}
		units[1].setPhase(Actor.PHASE_SETUP);
		units[2].setPhase(Actor.PHASE_SETUP);
		// Chasers find their targets through GenGame.units, so this array replaces the game's one.
		// speedLevel 6 lets a chaser spawn, and 0 keeps it hidden.
		GenGame.units = units;
		GenGame.speedLevel = 6;
		return units;
	}

	// Spawns the chaser until it starts from edge point 0, at 100, 0.
	private static void spawnAtPointZero(Actor chaser) {
		do {
			chaser.setPhase(Actor.PHASE_SETUP);
			chaser.update(100);
		} while (chaser.pathIndex != 0);
		assertEquals(100, chaser.x);
		assertEquals(0, chaser.y);
	}

	private static void updateWhile(Actor actor, int phase) {
		// The cap of 100 ticks ends the loop even if the phase never changes.
		for (int t = 0; t < 100 && actor.phase == phase; t++) {
			actor.update(100);
		}
	}

	@Test
	public void chaserHomesOnTheNearestShownTargetLanesMarksAndFlees() {
		Actor[] units = field();
		Actor chaser = new Actor(Actor.TYPE_BURST, 0, 0);
		spawnAtPointZero(chaser);
		// From 100, 0 the shown target 1 at 50, 0 is 50 away and target 2 is 150 away; targets 3
		// to 6 stand nearer, at 95, 0, but they are hidden.
		assertEquals(1, chaser.targetIndex);
		updateWhile(chaser, Actor.PHASE_DEFAULT);
		assertEquals(Actor.PHASE_LANED, chaser.phase);
		assertEquals(50, chaser.x);
		assertTrue(chaser.animIndex >= 9);
		// The lane lasts 15 ticks: nothing is marked after 14, and the 15th sets flag 256 on the
		// target.
		for (int t = 0; t < 14; t++) {
			chaser.update(100);
		}
		assertEquals(0, units[1].flags & 256);
		chaser.update(100);
		assertEquals(256, units[1].flags & 256);
		assertEquals(Actor.PHASE_FLEE, chaser.phase);
		assertTrue(chaser.animIndex < 9);
		updateWhile(chaser, Actor.PHASE_FLEE);
		// After fleeing it is hidden again, back at its spawn point of 100, 0.
		assertEquals(Actor.PHASE_INIT, chaser.phase);
		assertEquals(100, chaser.x);
	}

	@Test
	public void chaserFleesAtOnceWhenItsTargetIsGone() {
		Actor[] units = field();
		Actor chaser = new Actor(Actor.TYPE_PATROL, 0, 0);
		spawnAtPointZero(chaser);
		units[1].setPhase(Actor.PHASE_INIT);
		updateWhile(chaser, Actor.PHASE_DEFAULT);
		assertEquals(Actor.PHASE_FLEE, chaser.phase);
		// With its target hidden it heads straight back to spawn point 100, 0 and marks nothing.
		assertEquals(100, chaser.targetX);
		assertEquals(0, units[1].flags & 256);
	}

	@Test
	public void chaserStaysHiddenOnceSpeedLevelIsUsedUp() {
		field();
		GenGame.speedLevel = 0;
		Actor chaser = new Actor(Actor.TYPE_SWEEP, 3, 4);
		chaser.setPhase(Actor.PHASE_SETUP);
		// With speedLevel at 0, SETUP leaves it hidden in INIT and it does not move from 3, 4.
		chaser.update(100);
		chaser.update(100);
		assertEquals(Actor.PHASE_INIT, chaser.phase);
		assertEquals(1, chaser.flags & 1);
		assertEquals(3, chaser.x);
	}

	@Test
	public void deadChaserReappearsAtThePlayerAndFlees() {
		field();
		Actor chaser = new Actor(Actor.TYPE_PATROL, 0, 0);
		spawnAtPointZero(chaser);
		chaser.setPhase(Actor.PHASE_DEAD);
		for (int t = 0; t < 24; t++) {
			chaser.update(100);
			assertEquals(1, chaser.flags & 1);
		}
		chaser.update(100);
		assertEquals(Actor.PHASE_ALERT, chaser.phase);
		assertEquals(7, chaser.x);
		assertEquals(8, chaser.y);
		chaser.update(100);
		assertEquals(Actor.PHASE_FLEE, chaser.phase);
		assertEquals(0, chaser.flags & 1);
		// It reappears at the player's 7, 8 in ALERT, then flees toward its spawn point at the
		// doubled step of 8.
		assertEquals(8, chaser.stepX);
		assertEquals(100, chaser.targetX);
		assertEquals(0, chaser.targetY);
	}

	@Test
	public void staticIsShownForOneSecond() {
		Actor flash = new Actor(Actor.TYPE_STATIC, 0, 0);
		flash.setPhase(Actor.PHASE_SETUP);
		flash.update(900);
		assertEquals(0, flash.flags & 1);
		// 900 plus 100 ms make the full second: the flash drops to INIT, and the next update hides
		// it.
		flash.update(100);
		assertEquals(Actor.PHASE_INIT, flash.phase);
		flash.update(100);
		assertEquals(1, flash.flags & 1);
	}

}
