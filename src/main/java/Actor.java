/**
 * Holds one game object's position, movement and animation state and drives it through a phase
 * machine chosen by its kind. The constructor picks an init routine by kind that fills frames from
 * the shared GenGame.animations. Each update call dispatches to that kind's routine and then
 * advances the current animation frame, and draw renders that frame relative to the camera. Each
 * update routine shown here adds the tick to elapsed, acts on the current phase and records at
 * most one transition. That transition is applied at its end through setPhase, which resets
 * elapsed and, for PHASE_ATTACK, lowers GenGame.speedLevel.
 */
public final class Actor {

	// Actor types
	public static final int TYPE_PLAYER = 0;
	public static final int TYPE_CHASE = 1;
	public static final int TYPE_ORBIT = 2;
	public static final int TYPE_STATIC = 3;
	public static final int TYPE_PATROL = 4;
	public static final int TYPE_BURST = 5;
	public static final int TYPE_SWEEP = 6;
	public static final int TYPE_IDLE = 7;

	// Direction constants
	public static final int DIR_RIGHT = 1;
	public static final int DIR_DOWN = 2;
	public static final int DIR_LEFT = 3;
	public static final int DIR_UP = 4;
	public static final int DIR_RIGHT_UP = 5;
	public static final int DIR_LEFT_DOWN = 6;
	public static final int DIR_LEFT_UP = 7;
	public static final int DIR_RIGHT_DOWN = 8;

	// State machine phases
	public static final int PHASE_INIT = 0;
	public static final int PHASE_SETUP = 1;
	public static final int PHASE_ATTACK = 2;
	public static final int PHASE_DEFAULT = 3;
	public static final int PHASE_DEAD = 4;
	public static final int PHASE_ALERT = 6;
	public static final int PHASE_FLEE = 16;
	public static final int PHASE_LANED = 17;

	/**
	 * Reference tick length: a tick of baseSpeed or less leaves step sizes at their base, a longer
	 * tick scales them up, and the value is also passed to nextFrame.
	 */
	public static int baseSpeed = 100;
	// Edge points as x, y pairs, indexed by pathIndex
	static int[] edgePoints = {100, 0, 100, -100, 0, -100, -100, -100, -100, 0, -100, 100, 0, 100, 100, 100};


	// Actor state
	public int phase;
	public int elapsed;
	/**
	 * Bit field: 1 hides the actor in draw and 2 draws it mirrored; the routines also set 4 and 8,
	 * and updateChase sets 256 on the unit it reached.
	 */
	public int flags;
	public int x;
	public int y;
	public int points;
	public int stepX;
	public int stepY;
	public int targetX;
	public int targetY;
	/**
	 * Kind constant chosen in the constructor; update dispatches on it.
	 */
	public byte kind;
	/**
	 * Slot in frames; the chase-type routines also treat it as a direction, with +4 and +8
	 * selecting alternate slot sets.
	 */
	public byte animIndex;
	/**
	 * Current frame within frames[animIndex], starting at 1 and advanced by nextFrame on each
	 * update.
	 */
	public int frame;
	public AnimFrame[] frames;
	/**
	 * Which edgePoints pair the actor started from, kept so it can return there.
	 */
	public byte pathIndex;
	/**
	 * Index into GenGame.units of the unit being approached.
	 */
	public byte targetIndex;

	public Actor() {}

	public Actor(int type, int posX, int posY) {
		this.frame = 1;
		this.x = posX;
		this.y = posY;
		this.stepX = 0;
		this.stepY = 0;
		this.points = 0;
		this.animIndex = 0;
		this.kind = (byte)type;
		this.phase = PHASE_INIT;
		this.flags = 0;
		this.elapsed = 0;

		// PLAYER and IDLE leave frames unset; any unknown kind gets 20 empty slots.
		switch (type) {
			case TYPE_PLAYER:
				break;
			case TYPE_CHASE:
				initChase();
				break;
			case TYPE_ORBIT:
				initOrbit();
				break;
			case TYPE_STATIC:
				initStatic();
				break;
			case TYPE_PATROL:
				initPatrol();
				break;
			case TYPE_BURST:
				initBurst();
				break;
			case TYPE_SWEEP:
				initSweep();
				break;
			case TYPE_IDLE:
				break;
			default:
				allocFrames();
				break;
		}
	}

	/**
	 * Clears only this actor's references, and the shared objects in GenGame.animations are
	 * untouched; afterwards frames is null, so draw or update on this actor would throw.
	 */
	public final void releaseFrames() {
		int n = this.frames.length;
		for (int i = 0; i < n; i++)
			this.frames[i] = null;
		this.frames = null;
	}

	public final void draw() {
		if ((flags & 1) != 0) {
			return;
		}

		int mode = 0;
		// Mode 4 lets a slot that shares another slot's animation be drawn mirrored.
		if ((flags & 2) != 0) {
			mode = 4;
		}
		// World coordinates become screen coordinates by subtracting the camera position.
		frames[animIndex].drawFrame(frame, x - GenGame.cameraX, y - GenGame.cameraY, mode);
	}

	public final void setPhase(int newPhase) {
		switch (newPhase) {
			case PHASE_ATTACK:
				// Only entering PHASE_ATTACK has a side effect; every change resets the phase
				// timer.
				GenGame.speedLevel--;
				break;
		}
		this.phase = newPhase;
		this.elapsed = 0;
	}

	public final void update(int elapsed) {
		switch (this.kind) {
			case TYPE_PLAYER:
				GenGame.updatePlayer(elapsed);
				break;
			case TYPE_CHASE:
				updateWander(elapsed);
				break;
			case TYPE_ORBIT:
				updateOrbit(elapsed);
				break;
			case TYPE_STATIC:
				updateStatic(elapsed);
				break;
			case TYPE_PATROL:
				updateChase(elapsed);
				break;
			case TYPE_BURST:
				updateBurst(elapsed);
				break;
			case TYPE_SWEEP:
				updateSweep(elapsed);
				break;
		}

		// Runs after the kind routine so the slot it just chose is the one advanced; null slots,
		// such as index 0 in the chase-type arrays, are skipped.
		if (this.frames[this.animIndex] != null)
			this.frame = this.frames[this.animIndex].nextFrame(this.frame, baseSpeed);
	}

	private void allocFrames() {
		this.frames = new AnimFrame[20];
	}

	/**
	 * Crosses the field along one axis: SETUP places the actor at ±120 with an offset from
	 * GenGame.randomRange(-60, 60) and aims at the opposite side, DEFAULT moves until past the
	 * target and hides, and DEAD or ALERT lead to FLEE, which reverses at double step.
	 */
	private void updateWander(int elapsed) {
		int nextPhase = -1;
		this.elapsed += elapsed;
		switch (this.phase) {
			case PHASE_INIT:
				// Value 5 includes the hide bit; nothing in this routine leaves PHASE_INIT.
				this.flags = 5;
				break;

			case PHASE_SETUP:
				this.flags = 0;
				this.animIndex = (byte) GenGame.randomRange(DIR_RIGHT, DIR_UP);
				switch (this.animIndex) {
					case DIR_RIGHT:
						this.x = -120;
						this.y = GenGame.randomRange(-60, 60);
						this.targetX = 120;
						this.targetY = this.y;
						break;
					case DIR_DOWN:
						this.x = GenGame.randomRange(-60, 60);
						this.y = 120;
						this.targetX = this.x;
						this.targetY = -120;
						break;
					case DIR_LEFT:
						this.x = 120;
						this.y = GenGame.randomRange(-60, 60);
						this.targetX = -120;
						this.targetY = this.y;
						break;
					case DIR_UP:
						this.x = GenGame.randomRange(-60, 60);
						this.y = -120;
						this.targetX = this.x;
						this.targetY = 120;
						break;
				}
				this.stepX = 4;
				this.stepY = 4;
				// Ticks shorter than baseSpeed count as baseSpeed, so the step never falls below
				// its base of 4.
				if (elapsed <= baseSpeed) {
					elapsed = baseSpeed;
				}
				// Fixed-point ratio with 8 fractional bits: with baseSpeed 100 and a tick of 150,
				// scale is 384 and each step becomes 4*384>>8 = 6; this is computed once, from the
				// setup tick.
				int scale = (elapsed << 8) / baseSpeed;
				this.stepX *= scale;
				this.stepX >>= 8;
				this.stepY *= scale;
				this.stepY >>= 8;
				nextPhase = PHASE_DEFAULT;
				break;
			case PHASE_DEFAULT:
				switch (this.animIndex) {
					case DIR_RIGHT:
						this.x += this.stepX;
						// Strict comparison, so the actor finishes only once it is past the
						// target.
						if (this.x > this.targetX) {
							nextPhase = PHASE_INIT;
						}
						break;
					case DIR_DOWN:
						// DIR_DOWN decreases y here and DIR_UP increases it.
						this.y -= this.stepY;
						if (this.y < this.targetY) {
							nextPhase = PHASE_INIT;
						}
						break;
					case DIR_LEFT:
						this.x -= this.stepX;
						if (this.x < this.targetX) {
							nextPhase = PHASE_INIT;
						}
						break;
					case DIR_UP:
						this.y += this.stepY;
						if (this.y > this.targetY) {
							nextPhase = PHASE_INIT;
						}
						break;
				}
				break;
			case PHASE_DEAD:
				this.flags = 5;
				// Stays hidden for 2500 of accumulated time before fleeing.
				if (this.elapsed >= 2500) {
					// Caught while alerted, it still has the alternate set (+4) to drop.
					if (this.animIndex >= 5) {
						this.animIndex = (byte)(this.animIndex - 4);
					}
					nextPhase = PHASE_FLEE;
				}
				break;
			case PHASE_ALERT:
				this.flags = 4;
				// The guard adds 4 only once, so repeated ticks in this phase keep slots 5..8.
				if (this.animIndex < 5) {
					this.animIndex = (byte)(this.animIndex + 4);
				}
				if (this.elapsed >= 500) {
					if (this.animIndex >= 5) {
						this.animIndex = (byte)(this.animIndex - 4);
					}
					nextPhase = PHASE_FLEE;
				}
				break;
			case PHASE_FLEE:
				// Reverses direction: 1 becomes 3, 2 becomes 4, 3 becomes 1 and 4 becomes 2; the
				// position is kept and only the target moves to the edge ahead.
				if (this.animIndex < 3) {
					this.animIndex = (byte)(this.animIndex + 2);
				} else {
					this.animIndex = (byte)(this.animIndex - 2);
				}
				switch (this.animIndex) {
					case DIR_RIGHT:
						this.targetX = 120;
						this.targetY = this.y;
						break;
					case DIR_DOWN:
						this.targetX = this.x;
						this.targetY = -120;
						break;
					case DIR_LEFT:
						this.targetX = -120;
						this.targetY = this.y;
						break;
					case DIR_UP:
						this.targetX = this.x;
						this.targetY = 120;
						break;
				}
				// A base of 8 doubles the SETUP speed and is scaled the same way.
				this.stepX = 8;
				this.stepY = 8;
				if (elapsed <= baseSpeed) {
					elapsed = baseSpeed;
				}
				scale = (elapsed << 8) / baseSpeed;
				this.stepX *= scale;
				this.stepX >>= 8;
				this.stepY *= scale;
				this.stepY >>= 8;
				this.flags = 4;
				nextPhase = PHASE_DEFAULT;
				break;
		}
		// Recomputed after the phase logic, so the mirror bit follows the slot this tick chose and
		// overrides the bit 2 in any flags value set above.
		if (this.animIndex == DIR_RIGHT || this.animIndex == DIR_RIGHT_UP) {
			this.flags |= 2;
		} else {
			this.flags &= ~2;
		}

		if (nextPhase >= 0)
			setPhase(nextPhase);
	}

	/**
	 * Slots 1..4 are directions and 5..8 their alternates; slot 1 shares slot 3's animation and
	 * slot 5 shares slot 7's, which are told apart by the mirror bit. Slot 0 stays null.
	 */
	private void initChase() {
		this.animIndex = 1;
		this.points = 676;
		this.frames = new AnimFrame[9];
		this.frames[2] = GenGame.animations[0];
		this.frames[3] = GenGame.animations[1];
		this.frames[4] = GenGame.animations[2];
		this.frames[1] = this.frames[3];
		this.frames[6] = GenGame.animations[3];
		this.frames[7] = GenGame.animations[4];
		this.frames[8] = GenGame.animations[5];
		this.frames[5] = this.frames[7];
	}

	/**
	 * Approaches the nearest unit still in PHASE_SETUP from a random edge point. On arrival it
	 * waits in PHASE_LANED and then marks that unit with flag 256, or turns back at once if the
	 * unit has left PHASE_SETUP. Leaving returns to the starting edge point through PHASE_FLEE,
	 * and reaching that point ends in PHASE_INIT.
	 */
	private void updateChase(int elapsed) {
		int nextPhase = -1;
		this.elapsed += elapsed;
		switch (this.phase) {
			case PHASE_INIT:
				this.flags = 5;
				break;
			case PHASE_SETUP:
				this.flags = 0;
				// No spawning while GenGame.speedLevel is 0 or less; the actor drops back to
				// PHASE_INIT.
				if (GenGame.speedLevel <= 0) {
					nextPhase = PHASE_INIT;
					break;
				}
				// edgePoints holds 8 points on the ±100 square; pathIndex 3, for example, reads
				// entries 6 and 7, giving (-100, -100).
				this.pathIndex = (byte)GenGame.randomRange(0, 7);
				int offsetIndex = this.pathIndex << 1;
				this.x = edgePoints[offsetIndex];
				this.y = edgePoints[offsetIndex + 1];
				// Squared distances are compared against 0x100000; if no unit among indices 1..6
				// is in PHASE_SETUP, targetIndex stays 1 anyway.
				int bestDistance = 0x100000;
				this.targetIndex = 1;
				for (int i = 1; i < 7; i++) {
					if (GenGame.units[i].phase == PHASE_SETUP) {
						int dx = GenGame.units[i].x - this.x;
						int dy = GenGame.units[i].y - this.y;
						int dist = dx * dx + dy * dy;
						if (dist < bestDistance) {
							bestDistance = dist;
							this.targetIndex = (byte)i;
						}
					}
				}
				// The position is copied once, so later movement of that unit is not followed.
				this.targetX = GenGame.units[this.targetIndex].x;
				this.targetY = GenGame.units[this.targetIndex].y;
				this.stepX = 4;
				this.stepY = 4;
				if (elapsed <= baseSpeed) {
					elapsed = baseSpeed;
				}
				int scale = (elapsed << 8) / baseSpeed;
				this.stepX *= scale;
				this.stepX >>= 8;
				this.stepY *= scale;
				this.stepY >>= 8;
				nextPhase = PHASE_DEFAULT;
				break;
			case PHASE_DEFAULT:
			case PHASE_FLEE:
				// PHASE_FLEE shares this movement and keeps the step set when that phase began.
				if (moveToTarget() != 0) {
					this.y++;
					this.flags = 8;
					if (this.phase == PHASE_FLEE) {
						nextPhase = PHASE_INIT;
					} else if (GenGame.units[this.targetIndex].phase == PHASE_SETUP) {
						// +8 selects slots 9..16 while waiting in PHASE_LANED.
						this.animIndex += 8;
						nextPhase = PHASE_LANED;
					} else {
						// Swaps slot n for n+4 or n-4, toggling between sets 1..4 and 5..8.
						if (this.animIndex < 5) {
							this.animIndex += 4;
						} else {
							this.animIndex -= 4;
						}
						offsetIndex = this.pathIndex << 1;
						this.targetX = edgePoints[offsetIndex];
						this.targetY = edgePoints[offsetIndex + 1];
						this.flags = 4;
						nextPhase = PHASE_FLEE;
					}
				}
				break;
			case PHASE_DEAD:
				this.flags = 5;
				if (this.elapsed >= 2500) {
					// Reappears at the position of units[0] before fleeing to its edge point.
					this.x = GenGame.units[0].x;
					this.y = GenGame.units[0].y;
					nextPhase = PHASE_ALERT;
				}
				break;
			case PHASE_ALERT:
				this.flags = 4;
				// Strips the +8 offset first so the toggle below stays within 1..8.
				if (this.animIndex >= 9) {
					this.animIndex -= 8;
				}
				if (this.animIndex < 5) {
					this.animIndex += 4;
				} else {
					this.animIndex -= 4;
				}
				offsetIndex = this.pathIndex << 1;
				this.targetX = edgePoints[offsetIndex];
				this.targetY = edgePoints[offsetIndex + 1];
				this.stepX = 8;
				this.stepY = 8;
				if (elapsed <= baseSpeed) {
					elapsed = baseSpeed;
				}
				scale = (elapsed << 8) / baseSpeed;
				this.stepX *= scale;
				this.stepX >>= 8;
				this.stepY *= scale;
				this.stepY >>= 8;
				nextPhase = PHASE_FLEE;
				break;
			case PHASE_LANED:
				if (this.elapsed >= 1500) {
					// Marks the reached unit once the wait is over.
					GenGame.units[this.targetIndex].flags |= 256;
					this.animIndex -= 8;
					if (this.animIndex < 5) {
						this.animIndex += 4;
					} else {
						this.animIndex -= 4;
					}
					offsetIndex = this.pathIndex << 1;
					this.targetX = edgePoints[offsetIndex];
					this.targetY = edgePoints[offsetIndex + 1];
					this.flags = 4;
					nextPhase = PHASE_FLEE;
				}
				break;
		}

		// Mirrored slots are 1, 2 and 8 and their +8 counterparts 9, 10 and 16, matching the slots
		// loadFrameSet copies from others.
		if (this.animIndex == DIR_RIGHT || this.animIndex == DIR_DOWN || this.animIndex == DIR_RIGHT_DOWN
			|| this.animIndex == 9 || this.animIndex == 10 || this.animIndex == 16) {
			this.flags |= 2;
		} else {
			this.flags &= ~2;
		}
		if (nextPhase >= 0)
			setPhase(nextPhase);
	}

	/**
	 * Moves each axis independently by up to stepX or stepY, clamped so it never overshoots, so
	 * the path runs diagonally first and then straight. The direction slot and the arrival test
	 * both use the distance before this step: within 15 (squared 225) the actor snaps onto the
	 * target and 1 is returned, otherwise 0.
	 */
	private int moveToTarget() {
		int newX = this.x;
		int newY = this.y;
		if (this.x < this.targetX) {
			newX = this.x + this.stepX;
			if (newX > this.targetX) {
				newX = this.targetX;
			}
		} else {
			newX = this.x - this.stepX;
			if (newX < this.targetX) {
				newX = this.targetX;
			}
		}

		if (this.y < this.targetY) {
			newY = this.y + this.stepY;
			if (newY > this.targetY) {
				newY = this.targetY;
			}
		} else {
			newY = this.y - this.stepY;
			if (newY < this.targetY) {
				newY = this.targetY;
			}
		}
		int dx = this.targetX - this.x;
		int dy = this.targetY - this.y;
		// With dy zero, animIndex keeps its previous value and the division is avoided.
		if (dy != 0) {
			// Twice dx over dy, with integer division: dx 30, dy 10 gives 6, above 4, so
			// DIR_RIGHT; dx 10, dy -10 gives 2 and picks DIR_DOWN; dx 3, dy 10 gives 0 and picks
			// DIR_LEFT_UP.
			int slope = (dx << 1) / dy;
			if (slope < 0) {
				slope = -slope;
			}
			if (slope == 0) {
				if (dy > 0) {
					this.animIndex = DIR_LEFT_UP;
				} else {
					this.animIndex = DIR_LEFT;
				}
			} else if (slope > 4) {
				if (dx > 0) {
					this.animIndex = DIR_RIGHT;
				} else {
					this.animIndex = DIR_RIGHT_UP;
				}
			} else if (dx >= 0) {
				if (dy >= 0) {
					this.animIndex = DIR_RIGHT_DOWN;
				} else {
					this.animIndex = DIR_DOWN;
				}
			} else if (dy >= 0) {
				this.animIndex = DIR_LEFT_DOWN;
			} else {
				this.animIndex = DIR_UP;
			}
		}
		this.x = newX;
		this.y = newY;
		// Example: dx 9 and dy 12 give 225, so this call snaps to the target.
		int distSq = dx * dx + dy * dy;
		if (distSq <= 225) {
			this.x = this.targetX;
			this.y = this.targetY;
			return 1;
		}
		return 0;
	}

	private void initPatrol() {
		this.animIndex = DIR_RIGHT;
		this.points = 400;
		this.frames = new AnimFrame[17];
		this.loadFrameSet(0);
	}

	/**
	 * Fills slots 3..7 and 11..15 from ten consecutive animations starting at 10 plus offset. It
	 * then copies 5 into 1, 4 into 2, 6 into 8 and the same pattern in the +8 set. Offsets 0, 10
	 * and 20 give PATROL, BURST and SWEEP separate animation blocks.
	 */
	private void loadFrameSet(int offset) {
		this.frames[3] = GenGame.animations[10 + offset];
		this.frames[4] = GenGame.animations[11 + offset];
		this.frames[5] = GenGame.animations[12 + offset];
		this.frames[6] = GenGame.animations[13 + offset];
		this.frames[7] = GenGame.animations[14 + offset];
		this.frames[11] = GenGame.animations[15 + offset];
		this.frames[12] = GenGame.animations[16 + offset];
		this.frames[13] = GenGame.animations[17 + offset];
		this.frames[14] = GenGame.animations[18 + offset];
		this.frames[15] = GenGame.animations[19 + offset];
		this.frames[1] = this.frames[5];
		this.frames[2] = this.frames[4];
		this.frames[8] = this.frames[6];
		this.frames[9] = this.frames[13];
		this.frames[10] = this.frames[12];
		this.frames[16] = this.frames[14];
	}

	/**
	 * BURST and SWEEP move exactly like PATROL and differ only in points and animations.
	 */
	private void updateBurst(int elapsed) {
		this.updateChase(elapsed);
	}

	private void initBurst() {
		this.animIndex = DIR_RIGHT;
		this.points = 576;
		this.frames = new AnimFrame[17];
		this.loadFrameSet(10);
	}

	private void updateSweep(int elapsed) {
		this.updateChase(elapsed);
	}

	private void initSweep() {
		this.animIndex = DIR_RIGHT;
		this.points = 784;
		this.frames = new AnimFrame[17];
		this.loadFrameSet(20);
	}

	/**
	 * Nothing here enters PHASE_ATTACK; once it is set through setPhase, which lowers
	 * GenGame.speedLevel, this routine shows slot 1 and after 1000 copies that level into
	 * GenGame.laneCount and hides again.
	 */
	private void updateOrbit(int elapsed) {
		this.elapsed += elapsed;
		int nextPhase = -1;
		switch (this.phase) {
			case PHASE_INIT:
				this.flags = 5;
				break;
			case PHASE_SETUP:
				this.flags = 0;
				this.animIndex = 0;
				break;
			case PHASE_ATTACK:
				this.animIndex = DIR_RIGHT;
				if (this.elapsed >= 1000) {
					GenGame.laneCount = GenGame.speedLevel;
					nextPhase = PHASE_INIT;
				}
				break;
		}

		if (nextPhase >= 0)
			setPhase(nextPhase);
	}

	/**
	 * Slots 0 and 1 come from animations 6 and 7, and updateOrbit picks between them by phase.
	 */
	private void initOrbit() {
		this.animIndex = 0;
		this.frames = new AnimFrame[2];
		this.frames[0] = GenGame.animations[6];
		this.frames[1] = GenGame.animations[7];
	}

	/**
	 * Stays visible for 1000 of accumulated time in PHASE_SETUP, then hides in PHASE_INIT.
	 */
	private void updateStatic(int elapsed) {
		this.elapsed += elapsed;
		int nextPhase = -1;
		switch (this.phase) {
			case PHASE_INIT:
				this.flags = 5;
				break;

			case PHASE_SETUP:
				this.flags = 0;
				if (this.elapsed >= 1000) {
					nextPhase = PHASE_INIT;
				}
				break;
		}

		if (nextPhase >= 0)
			setPhase(nextPhase);
	}

	private void initStatic() {
		this.animIndex = 0;
		this.frames = new AnimFrame[2];
		this.frames[0] = GenGame.animations[8];
		this.frames[1] = GenGame.animations[9];
	}
}
