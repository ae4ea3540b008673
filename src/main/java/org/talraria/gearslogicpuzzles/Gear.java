/*
 * Simulates every board piece in one shared static list, allGears, which the whole scene reads and
 * mutates: movement, contact, powered rotation and tooth alignment. meshNeighbours and the
 * per-tick slide and fall code keep each piece's meshed list symmetric with its neighbours' lists.
 * propagatePower spreads direction and speed from unlocked type-1 drivers through driveFrom
 * (across teeth) and powerFrom (along an axle stack of partnerA/partnerB pieces on adjacent
 * layers). resolveMeshes then locks conflicting trains. assignAngle offsets each gear's angle so
 * its teeth interleave with a neighbour's. finishDrag shows the required order: re-mesh first,
 * then propagate power, then resolve locks.
 */
package org.talraria.gearslogicpuzzles;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Core simulation entity for a gear, rack, or peripheral board piece.
 *
 * <p>This class owns the low-level physics rules that drive the puzzle:</p>
 * <ul>
 *   <li>keeping gear centers and radii geometrically consistent</li>
 *   <li>propagating powered motion across connected trains of gears</li>
 *   <li>locking illegal or conflicting meshes</li>
 *   <li>handling placement, removal and layering</li>
 *   <li>resolving gravity and rack/peripheral interactions</li>
 * </ul>
 */
public class Gear {

	// Static renderer/app references and global scene state.
	public static final float boardWidth = 1.6f + 1.6f;
	/**
	 * With boardWidth 3.2 and this value 5.0, boardAspect is 0.64; the literals ±1.6 and ±2.5 used
	 * throughout are the board's half-extents.
	 */
	public static final float boardHeight = 2.5f + 2.5f;
	public static final float boardAspect = boardWidth / boardHeight;

	/**
	 * Copy-on-write iterators work over a snapshot, so the many loops here can remove, re-add or
	 * mesh gears while iterating without a ConcurrentModificationException.
	 */
	public static final CopyOnWriteArrayList<Gear> allGears = new CopyOnWriteArrayList<>();
	public static final CopyOnWriteArrayList<Gear> removedGears = new CopyOnWriteArrayList<>();
	public static Gear lastSelected;             // last grabbed gear
	public static Gear activeGear;               // gear currently being dragged
	/**
	 * Changed only by cycleToothChoice here, which steps it down through 72, 36, 30, 24, 12 and 8.
	 */
	public static int toothChoice = 12;             // currently chosen tooth count
	public static boolean autoPlay;                  // the driver spins down by itself and pushes its neighbours
	public static CopyOnWriteArrayList<Gear> savedGears;
	public static CopyOnWriteArrayList<Gear> spareGears;
	public static MainActivity activity;
	public static GearsRenderer game;

	/**
	 * Kept symmetric by every add and remove here: when a gear lists n, n is also given this gear,
	 * so either side can be walked to find the contact.
	 */
	public final CopyOnWriteArrayList<Gear> meshed = new CopyOnWriteArrayList<>();
	public double posX, posY;
	public final int teeth;
	public double radius;
	public final int type;

	// Axis-based movement: when direction > 0 the gear slides toward a board edge.
	public int layer = 1;
	/**
	 * Values 1 to 4 choose the slide in moveAlongAxis (left, right, up, down); 0 or below sends
	 * the piece through applyGravity instead.
	 */
	public int direction;
	public boolean affectedByGravity = true;
	public boolean canSpin = true;
	public float ringOffset = 150f;

	/**
	 * The piece one layer above on the same axle; meshNeighbours sets it when stacking onto a gear
	 * whose layer is this layer + 1, and partnerB is the mirror link one layer below.
	 */
	public Gear partnerA;
	public Gear partnerB;
	public boolean driven;
	public boolean visited;
	/**
	 * clockwise is the direction currently assigned by power propagation; spinsCw is the direction
	 * a powered piece requires, and a mismatch locks it.
	 */
	public boolean clockwise;
	public boolean spinsCw;
	public boolean powered;
	public boolean windup;
	public double angle;
	public double speedEstimate;
	public double angularSpeed;
	public double targetX;
	public double targetY;
	public transient long lastSampleTime;
	public double lastAngle;
	public double lastDelta;
	public double stepPerTick;
	/**
	 * Counts consecutive ticks without support; each fall or slide step grows with it, and any
	 * support resets it to 0.
	 */
	public int stuckTicks;
	public boolean locked;
	public boolean lockedLastTick;
	/**
	 * A nonzero value skips partner locking in resolveMeshes and blocks axle power in powerFrom.
	 */
	public int lockCount;
	public int pendingIndex;
	public float speedRpm;
	public float ringY;
	public double shiftAmount;
	public boolean dirty;
	public boolean moved;
	public boolean pendingMove;
	/**
	 * Upper bound for speedEstimate in tick; a larger sample is clamped to 20.2.
	 */
	public final double maxSpeedSample;

	public Gear(double x, double y, int type, int teeth) {
		maxSpeedSample = 20.0;
		this.posX = x;
		this.posY = y;
		this.type = type;
		this.layer = 1;
		ringOffset = 150f;
		this.teeth = teeth;
		// radius = teeth * 0.04 / 2
		this.radius = (teeth * 0.04) / 2;
		// Locked gears advance by this many degrees per tick in tick(); for 12 teeth the radius is
		// 0.24, so the step is 0.4 / 0.24 ≈ 1.67.
		this.stepPerTick = 0.4 / this.radius;

		if (this.type == 1) {
			// Driver gear: powered and not affected by gravity.
			this.driven = true;
			// A speed of 1 / radius gives every driver the same rim speed of 1; a 24-tooth driver
			// (radius 0.48) turns at about 2.08. In auto-play the speed starts at 0 and is set
			// elsewhere.
			if (!autoPlay) this.angularSpeed = 1.0 / this.radius;
			this.affectedByGravity = false;
			// canSpin false keeps propagatePower from clearing the driver's driven flag and stops
			// driveFrom from reaching it.
			this.canSpin = false;

		} else if (this.type == 2) {
			this.affectedByGravity = false;
			this.windup = true;
		} else if (this.type == 4 || this.type == 8) {
			this.affectedByGravity = false;

		} else if (this.type == 3) {
			this.affectedByGravity = false;
		} else if (this.type == 5 || this.type == 6) {
			this.affectedByGravity = false;
		}
	}

	/**
	 * Maps world y to a percentage measured down from the top edge: y = 2.5 gives about 0.02 and y
	 * = 0 about 50.02, with the 0.001 shift nudging results slightly upward.
	 */
	public static double yToPercent(double y) {
		double bottomY = -2.5, height = boardHeight;
		return 100 - ((y - 0.001 - bottomY) / height) * 100;
	}


	/**
	 * Re-evaluates which gears are actually meshed and at what ratio.
	 * <ul>
	 *   <li>illegal or conflicting trains get locked first</li>
	 *   <li>only the gears that remain valid are allowed to continue turning</li>
	 *   <li>locked gears still keep advancing their visual {@code angle} to show resistance</li>
	 * </ul>
	 */
	public static void resolveMeshes() {
		// ── Phase 1 ── Save previous locked state, then reset so locks can be freshly evaluated.
		for (Gear g : allGears) {
			// The previous state is kept before locks are cleared, so every piece can be
			// re-evaluated from scratch in this call.
			g.lockedLastTick = g.locked;
			g.locked = false;
		}

		// Type-3 pieces and powered gears turning against their required direction get locked.
		for (Gear g : allGears) {
			// A piece passes this filter when it is type 3, or when it is driven and powered but
			// its assigned direction differs from spinsCw. Unlocked pieces that are neither are
			// skipped.
			if (g.locked || g.type != 3 && (!g.driven || !g.powered || g.spinsCw == g.clockwise)) continue;
			g.angularSpeed = 0;
			g.lockGear();
		}

		for (Gear g : allGears) {
			// Types 4 and 8 never take part in meshing, so they cannot cause a lock here.
			if (g.type == 4 || g.type == 8 || g.locked) continue;
			for (Gear mate : g.meshed) {
				// Touching a type-3 piece, or two driven neighbours turning the same way
				// (unless one has 72 teeth), locks the gear.
				if (mate.type == 3 || g.clockwise == mate.clockwise && g.driven && mate.driven && g.teeth != 72 && mate.teeth != 72) {
					g.lockGear();
					break;
				}
				// Three gears meshed with each other in a triangle lock.
				for (Gear mateOfMate : mate.meshed) {
					if (mateOfMate == g) continue;
					for (Gear otherMate : g.meshed) {
						if (otherMate == mateOfMate) {
							g.lockGear();
							// This break leaves only the innermost loop; lockGear returns at once
							// when already locked, so the remaining iterations cannot lock
							// anything twice.
							break;
						}
					}
				}
			}
		}

		// Propagate partner→partner
		for (Gear g : allGears) {
			// Only unlocked pieces below type 3 with lockCount 0 are checked, because powerFrom
			// refuses to power a stack while lockCount is nonzero.
			if (g.locked || g.type >= 3 || g.lockCount != 0) continue;
			// Axle partners share a direction, because powerFrom copies clockwise. An opposite
			// direction while either side is driven means two trains are turning the stack against
			// each other, so both are locked.
			if (g.partnerA != null && g.partnerA.type != 3 && g.partnerA.clockwise != g.clockwise && (g.driven || g.partnerA.driven)) {
				g.lockGear();
				g.partnerA.lockGear();
			} else if (g.partnerB != null && g.partnerB.type != 3 && g.partnerB.clockwise != g.clockwise && (g.driven || g.partnerB.driven)) {
				g.lockGear();
				g.partnerB.lockGear();
			}
		}

		for (Gear g : allGears) {
			// Locked pieces keep the true value that lockGear set; every other piece ends the call
			// with it cleared.
			if (!g.locked) g.lockedLastTick = false;
		}
	}


	/**
	 * Walks every connected chain of movers and hands them a direction and speed.
	 * The driver gear defines the ratio entering each branch; neighboring gears then
	 * inherit the complementary direction so adjacent teeth advance together.
	 */
	public static void propagatePower() {
		// ── Reset visited state ──
		for (Gear g : allGears) {
			g.visited = false;
			// Pieces with canSpin false (drivers) keep driven, so they stay power sources on every
			// pass.
			if (g.canSpin) g.driven = false;
		}

		// ── Propagate from every unlocked drive gear ──
		for (Gear g : allGears) {
			// Only unlocked type-1 pieces start propagation; a locked driver powers nothing.
			if (g.locked || g.type != 1) continue;
			g.driven = true;
			for (Gear neighbor : g.meshed) {
				// The driven check stops recursion from re-entering a gear already reached by this
				// or another driver.
				if (neighbor.locked || !neighbor.canSpin || neighbor.driven) continue;
				neighbor.driveFrom(g);
			}
			if (g.partnerA != null && g.partnerA.type != 3)
				g.partnerA.powerFrom(g);
			if (g.partnerB != null && g.partnerB.type != 3)
				g.partnerB.powerFrom(g);
		}
	}

	public static void selectAt(float passedX, float passedY) {
		// Free gears and the auto-play driver can always be picked; other pieces only in editing modes.
		for (Gear g : allGears) {
			// Free gears (type 0 with no direction) and, in auto-play, drivers are always
			// selectable. Every other piece needs canmoveall plus one of the editing modes or game
			// states named below.
			if ((g.type != 0 || g.direction != 0) && (g.type != 1 || !autoPlay)) {
				if (!MainActivity.canmoveall) continue;
				if (activity.mode != LevelMode.mylevel
						&& (activity.mode != LevelMode.moder || game.gameState != 5) && game.gameState != 3)
					continue;
			}
			if (g.containsPoint(passedX, passedY)) {
				activeGear = g;
				lastSelected = g;
				// Unlocking is offered only when the grabbed piece is part of an axle stack.
				MainActivity.canunlock = g.partnerA != null || g.partnerB != null;
				game.lockedSlot = g.layer;
				game.settings.dragActive = true;
				if (g.type == 4 || g.type == 8) continue;
				// Removing and re-adding moves the gear to the end of allGears, so later list
				// passes reach it last. The snapshot iterator of this loop is not affected.
				allGears.remove(g);
				allGears.add(g);
				// Meshes and power are rebuilt only outside game state 1.
				if (game.gameState != 1) {
					// Unless this is the auto-play driver, a grabbed gear drops all its meshes at
					// once, on both sides, so power and locks are rebuilt without it.
					if (g.type != 1 || !autoPlay) {
						for (Gear n : g.meshed) n.meshed.remove(g);
						g.meshed.clear();
					}
					propagatePower();
					resolveMeshes();
				}
				// Only the first hit in list order is grabbed.
				break;
			}
		}
	}

	public static Gear spawnGear(int teeth, int type) {
		// Uses the same radius formula as the constructor (teeth * 0.02).
		double r = teeth * 0.04 / 2.0;

		boolean fits = false;
		double fitX = -1f, fitY = -1f;
		int attempts = 0;

		do {
			// After 99 misses the spawn radius shrinks to 0.16, the size of 8 teeth, so a crowded
			// board can still take a small gear. The object created then has 8 teeth.
			if (++attempts == 100) {
				r = 0.08 * 2;
				teeth = 8;
			}

			// Picks a centre uniformly in [-1.6, 1.6) by [-2.5, 2.5) before clamping.
			fitX = -1.6f + Math.random() * Math.abs(-1.6f) * 2;
			fitY = -2.5f + Math.random() * Math.abs(-2.5f) * 2;

			// Clamp to board bounds
			final double EDGE_MARGIN = 0.3f; // extra margin below the top edge
			if (fitX - r < -1.6f) fitX = -1.6f + r;
			if (fitX + r > 1.6f) fitX = 1.6f - r;
			if (fitY - r < -2.5f) fitY = -2.5f + r;
			// Keeps the whole gear on the board plus 0.3 below the top; for r = 0.24, a pick of y
			// = 2.4 becomes 2.5 - 0.24 - 0.3 = 1.96.
			if (fitY + r + EDGE_MARGIN > 2.5f) fitY = 2.5f - r - EDGE_MARGIN;
			// Check overlap with existing gears
			fits = true;
			// Types 4 and 8 are placed without any overlap test, so their first random spot is
			// accepted.
			if (type != 4 && type != 8) {
				for (Gear g : allGears) {
					double dist = Math.sqrt(Math.pow(g.posX - fitX, 2) + Math.pow(g.posY - fitY, 2));
					// allow slight overlap for mesh, but not too much
					if (dist < g.radius + r - 0.1f) {
						fits = false;
						break;
					}
				}
			}
		} while (!fits && attempts < 100);

		if (fits) {
			// A 72-tooth piece is built as a FixedGear at the origin, so the fitted position is
			// not used for it.
			if (teeth == 72 && type != 4 && type != 8) return new FixedGear(0, 0, type);
			return new Gear(fitX, fitY, type, teeth);
		}
		// Null signals that no free spot was found; callers must handle it.
		return null;
	}

	public static void cycleToothChoice() {
		// Steps one size down; 8 or any value outside the list is left unchanged, so repeated
		// calls stop at 8.
		if (toothChoice == 12) toothChoice = 8;
		else if (toothChoice == 24) toothChoice = 12;
		else if (toothChoice == 30) toothChoice = 24;
		else if (toothChoice == 36) toothChoice = 30;
		else if (toothChoice == 72) toothChoice = 36;
		// Mirrors the new choice as characters for MainActivity's display.
		MainActivity.charnum = String.valueOf(toothChoice).toCharArray();
	}

	/**
	 * Called by each level loader once the pieces are in allGears: clears the selection and the
	 * per-level state of every piece before meshes and power are built.
	 */
	public static void prepareLevel() {
		// Clearing dirty on every piece lets meshNeighbours recurse into axle partners once again
		// for the new level.
		activeGear = null;
		lastSelected = null;
		for (Gear g : allGears) {
			g.dirty = false;
			g.visited = false;
			g.pendingMove = false;
			g.stuckTicks = 0;
		}
	}

	/**
	 * Each meshNeighbours call clears and rebuilds one gear's list and fixes the matching entries
	 * on the other side.
	 */
	public static void refreshAllTeeth() {
		for (Gear g : allGears) {
			if (g.type == 4 || g.type == 8) continue;
			g.meshNeighbours();
		}
	}

	/**
	 * Realigns teeth across the board, starting from the last type-1 piece in allGears; nothing
	 * happens without a driver.
	 */
	public static void updateDrivers() {
		Gear driver = null;
		for (Gear g : allGears) {
			g.visited = false;
			if (g.type == 1) driver = g;
		}
		if (driver == null) return;

		// Marking the driver first keeps assignAngle from realigning it from a neighbour.
		driver.visited = true;

		try {
			for (Gear n : driver.meshed) {
				// Each assignAngle call recurses through unvisited mates, so most of the driver's
				// train is aligned here.
				if (!n.visited) n.assignAngle(driver);
			}

			// Gears not reached from the driver are paired with their first mate: if the mate is
			// still unaligned it is aligned to this gear, otherwise this gear is aligned to it.
			for (Gear g : allGears) {
				if (g.visited) continue;
				CopyOnWriteArrayList<Gear> mates = g.meshed;
				if (mates != null && mates.size() > 0) {
					if (!mates.get(0).visited) {
						g.visited = true;
						mates.get(0).assignAngle(g);
					} else {
						g.assignAngle(mates.get(0));
					}
				}
			}
		} catch (Exception e) {
			// Errors while assigning angles are ignored.
		}
	}

	/**
	 * Called when a drag ends: restores the stored position if the drop collided,
	 * then rebuilds meshes, power and locks.
	 */
	public final void finishDrag() {
		stuckTicks = 0;
		// Types 4 and 8 do not re-mesh after a drag.
		if (type == 4 || type == 8) return;
		// pendingMove is set by collides when the drop overlapped something; the gear and up to
		// two partners on each side go back to the stored target, so the stack stays on one axle.
		if (pendingMove) {
			posX = targetX;
			posY = targetY;
			pendingMove = false;
			driven = false;
			if (partnerA != null) {
				partnerA.posX = posX;
				partnerA.posY = posY;
				partnerA.pendingMove = false;
				if (partnerA.partnerA != null) {
					partnerA.partnerA.posX = posX;
					partnerA.partnerA.posY = posY;
					partnerA.partnerA.pendingMove = false;
				}
			}
			if (partnerB != null) {
				partnerB.posX = posX;
				partnerB.posY = posY;
				partnerB.pendingMove = false;
				if (partnerB.partnerB != null) {
					partnerB.partnerB.posX = posX;
					partnerB.partnerB.posY = posY;
					partnerB.partnerB.pendingMove = false;
				}
			}
			meshNeighbours();
			propagatePower();
			resolveMeshes();
			// After a restored drop, lockedLastTick is cleared unless the new resolve locked this
			// gear.
			if (!locked) lockedLastTick = false;
		} else {
			meshNeighbours();
			propagatePower();
			resolveMeshes();
		}
		// A non-driver that is meshed but received no power stops at once instead of coasting.
		if (type != 1 && !driven && meshed.size() > 0) angularSpeed = 0;
		// Teeth are aligned to the best-connected mate; in auto-play the driver keeps its own
		// angle.
		if (type != 1 || !autoPlay) assignAngle(null);
	}

	public void tick() {
		if (type == 4 || type == 8) return;

		if (locked) {
			// Locked gears still step their visual angle so the jam is visible, but their
			// angularSpeed is left untouched.
			angle += stepPerTick;
		} else {
			double accel = autoPlay ? 0.02 : 0.03;

			// Apply angular velocity
			if (!activity.gamestop)
				angle += angularSpeed;

			// Driven gears follow neighbour propagation — don't decelerate them
			// Decelerate non-driven gear when released
			if (!driven && Math.abs(angularSpeed) > 0) {
				// Decay is 3 % per tick outside auto-play: a speed of 1.0 falls below the 0.05
				// cutoff after about 99 ticks (0.97^99 ≈ 0.049), then snaps to 0.
				angularSpeed = angularSpeed - angularSpeed * accel;
				if (Math.abs(angularSpeed) < 0.05) angularSpeed = 0;
			}

			// Auto-play driver: decelerate, then propagate to all neighbours
			if (type == 1 && autoPlay && Math.abs(angularSpeed) > 0) {
				angularSpeed -= angularSpeed * accel;
				if (Math.abs(angularSpeed) < 0.05) angularSpeed = 0;
				// Recursively power all neighbours as gear decelerates
				for (Gear g : allGears) {
					// Clearing driven on every other piece lets driveFrom re-propagate the
					// driver's new, lower speed through the train on each tick.
					if (g != this) g.driven = false;
				}
				for (Gear n : meshed) {
					n.driveFrom(this);
				}
			}

			// Every 170 ms sample how far the gear turned
			if (speedRpm > 0.1f && SystemClock.uptimeMillis() >= lastSampleTime + 170) {
				lastSampleTime = SystemClock.uptimeMillis();
				speedEstimate = Math.abs(angle - lastAngle);
				lastDelta = 0;
				// The clamp keeps ringOffset from dropping far below zero: 20.2 gives 150 - 303 =
				// -153, while an estimate of 4 gives 90.
				if (speedEstimate > maxSpeedSample) speedEstimate = 20.2;
				lastAngle = angle;
				ringOffset = (float) (150f - speedEstimate * 15);
			}

			// Normalize
			if (Math.abs(angle) > 360) {
				if (angle > 360) {
					angle -= 360;
					lastAngle -= 360;
				} else {
					angle += 360;
					lastAngle += 360;
				}
			}
		}
	}

	public final void updateRingY() {
		// speedRpm 2 gives 150 - 30 = 120; speedRpm 10 gives 0.
		ringY = 150f - speedRpm * 15f;
	}

	/**
	 * ANDs the gravity flag over this piece and up to two partners on each side, then writes the
	 * result back to all of them. One non-falling piece (a driver, for example) therefore holds up
	 * the whole stack.
	 */
	public final void syncFlags() {
		boolean stackFalls = affectedByGravity;
		if (partnerB != null) {
			stackFalls &= partnerB.affectedByGravity;
			if (partnerB.partnerB != null) stackFalls &= partnerB.partnerB.affectedByGravity;
		}
		if (partnerA != null) {
			stackFalls &= partnerA.affectedByGravity;
			if (partnerA.partnerA != null) stackFalls &= partnerA.partnerA.affectedByGravity;
		}
		affectedByGravity = stackFalls;
		if (partnerB != null) {
			partnerB.affectedByGravity = stackFalls;
			if (partnerB.partnerB != null)
				partnerB.partnerB.affectedByGravity = stackFalls;
		}
		if (partnerA != null) {
			partnerA.affectedByGravity = stackFalls;
			if (partnerA.partnerA != null)
				partnerA.partnerA.affectedByGravity = stackFalls;
		}
	}

	public final void lockGear() {
		// The early return makes the flood fill through meshed and partners terminate on cycles
		// such as triangles.
		if (locked) return;
		locked = true;
		lockedLastTick = true;
		// In auto-play a locked driver also stops its spin-down.
		if (autoPlay && type == 1) angularSpeed = 0;
		for (Gear m : meshed) {
			if (!m.locked) m.lockGear();
		}
		// A type-3 piece locks its meshed neighbours but not its axle partners.
		if (type == 3) return; // type-3 pieces don't lock their partners
		if (partnerB != null && partnerB.type != 3) partnerB.lockGear();
		if (partnerA != null && partnerA.type != 3) partnerA.lockGear();
	}

	/**
	 * Same-layer pieces count as meshed when their centres are closer than the sum of radii minus
	 * 0.023. For 12 and 24 teeth that is 0.24 + 0.48 - 0.023 = 0.697.
	 */
	public boolean canMesh(Gear n, boolean decidemove) {
		// Only mesh with gears on the same layer
		if (n.layer != layer) return false;
		double dx = n.posX - posX, dy = n.posY - posY, dist = Math.sqrt(dx * dx + dy * dy);
		double minDist = radius + n.radius - 0.023;
		// With decidemove, an overlap deeper than 0.06 pushes this gear back against its slide
		// direction by exactly the excess, and the call reports contact. Two 12-tooth gears 0.40
		// apart trigger it below 0.42, so the gear moves 0.02.
		if (decidemove) {
			int dir = direction;
			if (dir > 0) {

				if (dir == 4) {
					if (dist < radius + n.radius - 0.06f) {
						posY += (radius + n.radius - 0.06f) - dist;
						return true;
					}
				} else if (dir == 3) {
					if (dist < radius + n.radius - 0.06f) {
						posY -= (radius + n.radius - 0.06f) - dist;
						return true;
					}
				} else if (dir == 2) {
					if (dist < radius + n.radius - 0.06f) {
						posX -= (radius + n.radius - 0.06f) - dist;
						return true;
					}
				} else if (dir == 1) {
					if (dist < radius + n.radius - 0.06f) {
						posX += (radius + n.radius - 0.06f) - dist;
						return true;
					}
				}
			} else {
				// Gravity pieces (direction 0 or below) are pushed upward, the same way as
				// direction 4.
				if (dist < radius + n.radius - 0.06f) {
					posY += (radius + n.radius - 0.06f) - dist;
					return true;
				}
			}


		}
		// Also reached when decidemove was set but no deep overlap occurred; for two 12-tooth
		// gears, distances from 0.42 up to 0.457 then report contact without moving.
		return dist < minDist;
	}

	public boolean collides(Gear ignored) {
		pendingMove = false;
		// A top-level call (ignored null) first spreads the cleared pendingMove through the stack
		// via copyStateFrom.
		if (ignored == null) copyStateFrom(this);
		// Pieces of type 4 and 8 are not checked while the game state is 3.
		if ((type == 4 || type == 8) && game.gameState == 3) return pendingMove;
		for (Gear g : allGears) {
			// Only pieces on the same layer can collide.
			if (g == this || g.layer != layer) continue;

			// Racks and type-6 pieces use their own overlap tests.
			if (g.type == 5) {
				if (((Rack) g).overlaps(this, false)) {
					pendingMove = true;
					copyStateFrom(this);
					return pendingMove;
				}
				continue;
			}

			if (g.type == 6) {
				if (((BonusSprite) g).overlaps(this, false)) {
					pendingMove = true;
					copyStateFrom(this);
					return pendingMove;
				}
				continue;
			}

			// Fixed custom gear uses its own collision test.
			if (g instanceof FixedGear) {
				if (((FixedGear) g).resolveVerticalCollision(this, false)) {
					pendingMove = true;
					copyStateFrom(this);
					return pendingMove;
				}
				continue;
			}

			if (g.type == 4 || g.type == 8) {
				// A type-4 piece blocks inside a square of half-side radius, and a type-8 piece
				// inside a circle of that radius.
				if (g.type == 4 && (Math.abs(g.posX - this.posX) < g.radius && Math.abs(g.posY - this.posY) < g.radius)) {
					pendingMove = true;
					copyStateFrom(this);
					return pendingMove;
				} else if (g.type == 8) {
					double dx = g.posX - this.posX;
					double dy = g.posY - this.posY;
					if (Math.sqrt(dx * dx + dy * dy) < g.radius) {
						pendingMove = true;
						copyStateFrom(this);
						return pendingMove;
					}
				}
				continue;
			}

			double dx = g.posX - this.posX;
			double dy = g.posY - this.posY;
			double dist = Math.sqrt(dx * dx + dy * dy);
			// if center distance < sum of radii - clearance, they overlap
			if (dist < g.radius + this.radius - 0.08f) {
				pendingMove = true;
				copyStateFrom(this);
				return pendingMove;
			}
		}

		// Partners are checked too, skipping the one that called this check.
		if (partnerB != null && ignored != partnerB) {
			// Passing this as ignored keeps the partner from recursing back; a partner collision
			// marks the whole call as blocked.
			if (partnerB.collides(this)) {
				pendingMove = true;
			}
		}
		if (partnerA != null && ignored != partnerA) {
			if (partnerA.collides(this)) {
				pendingMove = true;
			}
		}
		return pendingMove;
	}

	public final void applyGravity() {
		// Only free type-0 pieces fall, with gravity on, outside game state 1, while not being
		// dragged, and while their bottom is above the floor at -2.5.
		if (MainActivity.gravity && affectedByGravity && type == 0 && game.gameState != 1
				&& activeGear != this && !(posY <= radius + -2.5)) {
			// Don't fall if partner is supported or different type
			if (partnerA != null) {
				if (partnerA.type != 0 || partnerA == activeGear || partnerA.posY <= partnerA.radius + -2.5) return;
				if (partnerA.partnerA != null) {
					if (partnerA.partnerA.type != 0 || partnerA.partnerA == activeGear || partnerA.partnerA.posY <= partnerA.partnerA.radius + -2.5) {
						return;
					}
				}
			}
			if (partnerB != null) {
				if (partnerB.type != 0 || partnerB == activeGear || partnerB.posY <= partnerB.radius + -2.5) return;
				// Don't fall if partner is supported, the second partners are of same type and supported
				if (partnerB.partnerB != null) {
					if (partnerB.partnerB.type != 0 || partnerB.partnerB == activeGear || partnerB.partnerB.posY <= partnerB.partnerB.radius + -2.5) {
						return;
					}
				}
			}
			// Walk down chain — if any partner can't fall, whole chain stays
			if (partnerB != null) {
				if (!partnerB.canPlaceAll()) return;
				if (partnerB.partnerB != null && !partnerB.partnerB.canPlaceAll()) return;
			}
			if (partnerA != null && partnerA.type == 0) {
				if (!partnerA.canPlaceAll()) return;
				if (partnerA.partnerA != null && !partnerA.partnerA.canPlaceAll()) return;
			}
			// Don't fall if resting on any gear
			boolean good = false;
			for (Gear g : allGears) {
				// The dragged piece gives no support unless it is the auto-play driver.
				if (g == activeGear && (g.type != 1 || !autoPlay)) continue;
				if (g.layer != layer || g.type == 4 || g.type == 8 || g == this) continue;

				boolean use;

				// Custom gears use one-way rest checks instead of plain circle meshing.
				if (g instanceof FixedGear) {
					double vdx = g.posX - this.posX;
					double vdy = g.posY - this.posY;
					double vdist = Math.sqrt(vdx * vdx + vdy * vdy);
					boolean planetSide = ((FixedGear) g).reachLimit > vdist;

					// Inside the reach limit support comes from above, outside from below.
					if (planetSide ? g.posY < this.posY : g.posY > this.posY) continue;
					// Being already meshed with a piece on the supporting side means the gear is
					// resting, so it stays put.
					if (meshed.contains(g) && (planetSide ? g.posY > this.posY : g.posY < this.posY)) return;
				} else {
					if (g.posY > this.posY) continue;
					if (meshed.contains(g) && g.posY < this.posY) return;
				}

				if (g.type == 5) {
					// A rack touched on the push pass stops the gear's spin, and a rack below
					// holds it up at once.
					use = ((Rack) g).overlaps(this, true);
					if (use) {
						if (type != 1) angularSpeed = 0;
						if (g.posY < this.posY) {
							stuckTicks = 0;
							return;
						}
					}
				} else if (g.type == 6) {
					use = ((BonusSprite) g).overlaps(this, true);
					// The sprite records which gear touched it.
					if (use) ((BonusSprite) g).meshedGear = this;
				} else if (g instanceof FixedGear) {
					use = ((FixedGear) g).resolveVerticalCollision(this, true);
					if (meshed.contains(g) && use) {
						return;
					}
				} else use = canMesh(g, true);
				if (use) {
					if (type != 1) angularSpeed = 0;
					// Support also creates a mesh on both sides, and the gear's teeth are aligned
					// to the support.
					if (!meshed.contains(g)) meshed.add(g);
					if (!g.meshed.contains(this)) g.meshed.add(this);

					assignAngle(g);
					good = true;
				}
			}

			if (good == false) {
				// Fall faster the longer nothing supports the gear.
				posY = stuckTicks * (double) -.07f / 9 + -.07f + posY;
				stuckTicks++;
				moved = true;
				// Clamps the bottom edge to the floor at -2.5.
				if (posY - radius < -2.5) posY = -2.5 + radius;

				// Move partners with same check for both B and A
				if (partnerB != null) {
					partnerB.posX = this.posX;
					partnerB.posY = this.posY;
					partnerB.moved = true;
					if (partnerB.partnerB != null) {
						partnerB.partnerB.posX = this.posX;
						partnerB.partnerB.posY = this.posY;
						partnerB.partnerB.moved = true;
					}
				}
				if (partnerA != null) {
					partnerA.posX = this.posX;
					partnerA.posY = this.posY;
					partnerA.moved = true;
					if (partnerA.partnerA != null) {
						partnerA.partnerA.posX = this.posX;
						partnerA.partnerA.posY = this.posY;
						partnerA.partnerA.moved = true;
					}
				}
				// Disconnect meshed gears that are now unreachable
				for (Gear n : meshed) {
					if (n instanceof FixedGear) {
						if (!((FixedGear) n).canMesh(this, false)) {
							n.meshed.remove(this);
							meshed.remove(n);
						}
						continue;
					}

					if (n.posY > posY) {
						n.meshed.remove(this);
						meshed.remove(n);
					}
				}
			} else {
				stuckTicks = 0;
				// A supported free gear that was not rejected by collides also picks up new
				// same-layer contacts at its resting place.
				if (type == 0 && !pendingMove) {
					// Find neighbors to re-mesh
					for (Gear n : allGears) {
						if (n.layer != layer) continue;
						if (n.type == 4 || n.type == 8) continue;
						if (n == this) continue;
						if (meshed.contains(n)) continue;
						boolean mesh;
						if (n.type == 5 || n.type == 6) {
							mesh = n.canMesh(this, false);
						} else if (n instanceof FixedGear) {
							mesh = ((FixedGear) n).canMesh(this, false);
						} else {
							mesh = this.canMesh(n, false);
						}
						if (mesh) {
							if (!n.meshed.contains(this)) n.meshed.add(this);
							if (!meshed.contains(n)) meshed.add(n);
						}
					}

				}
			}
			return;
		}
		// Every piece that cannot fall this tick (on the floor, dragged, not type 0, or gravity
		// off) is just marked moved.
		moved = true;
	}

	public void moveAlongAxis() {
		// Pieces with a direction slide toward one board edge; all others fall under gravity.
		if (direction > 0) {
			// While pieces can be edited, the one being dragged does not slide.
			if ((activity.mode == LevelMode.mylevel && MainActivity.canmoveall || game.gameState == 3 || game.gameState == 5 && MainActivity.canmoveall)) {
				if (activeGear == this) return;
			}
		} else {
			applyGravity();
			return;
		}
		// Both names alias the live lists, so additions through neighbors update meshed directly.
		CopyOnWriteArrayList<Gear> neighbors = meshed;
		CopyOnWriteArrayList<Gear> allgears = allGears;
		// ── direction 4: downward ──
		if (direction == 4) {
			// Only type-2 pieces slide; any other piece with direction 4, or a type 2 already on
			// the floor, returns without being marked moved.
			if (type == 2 && posY > radius + -2.5) {
				boolean good = false;
				for (Gear g : allgears) {
					if (g == activeGear && (g.type != 1 || !autoPlay)) continue;
					if (g.layer != layer || g.type == 4 || g.type == 8 || g == this) continue;

					boolean use;

					if (g instanceof FixedGear) {
						double vdx = g.posX - this.posX;
						double vdy = g.posY - this.posY;
						double vdist = Math.sqrt(vdx * vdx + vdy * vdy);
						boolean planetSide = ((FixedGear) g).reachLimit > vdist;

						if (planetSide ? g.posY < this.posY : g.posY > this.posY) continue;
						if (neighbors.contains(g) && (planetSide ? g.posY > this.posY : g.posY < this.posY)) return;
					} else {
						if (g.posY > this.posY) continue;
						if (neighbors.contains(g) && g.posY < this.posY) return;
					}

					if (g.type == 5) {
						use = ((Rack) g).overlaps(this, true);
						if (use) {
							if (type != 1) angularSpeed = 0;
							if (g.posY < this.posY) {
								stuckTicks = 0;
								return;
							}
						}
					} else if (g.type == 6) {
						use = ((BonusSprite) g).overlaps(this, true);
					} else if (g instanceof FixedGear) {
						use = ((FixedGear) g).resolveVerticalCollision(this, true);
						if (neighbors.contains(g) && use) {
							return;
						}
					} else use = canMesh(g, true);
					if (use) {
						if (type != 1) angularSpeed = 0;
						if (!neighbors.contains(g)) neighbors.add(g);
						if (!g.meshed.contains(this)) g.meshed.add(this);
						assignAngle(g);
						good = true;
					}
				}

				if (good == false) {
					// The downward step grows more slowly than free fall: 0.07 on the first tick,
					// about 0.14 after 20 ticks.
					posY = stuckTicks * (double) -.07f / 20 + -.07f + posY;
					stuckTicks++;
					moved = true;
					// Clamps the bottom edge to the floor at -2.5.
					if (posY - radius < -2.5) posY = -2.5 + radius;
					// Disconnect meshed gears that are now unreachable
					for (Gear n : neighbors) {
						if (n instanceof FixedGear) {
							if (!((FixedGear) n).canMesh(this, false)) {
								n.meshed.remove(this);
								neighbors.remove(n);
							}
							continue;
						}

						if (n.posY > posY) {
							n.meshed.remove(this);
							neighbors.remove(n);
						}
					}
				} else {
					stuckTicks = 0;
					// Re-mesh with gears at new position
					if (!pendingMove) {
						for (Gear n : allgears) {
							if (n.layer != layer) continue;
							if (n.type == 4 || n.type == 8) continue;
							if (n == this) continue;
							if (neighbors.contains(n)) continue;
							boolean mesh;
							if (n.type == 5 || n.type == 6) {
								mesh = n.canMesh(this, false);
							} else if (n instanceof FixedGear) {
								mesh = ((FixedGear) n).canMesh(this, false);
							} else {
								mesh = canMesh(n, false);
							}
							if (mesh) {
								if (!n.meshed.contains(this)) n.meshed.add(this);
								if (!neighbors.contains(n)) neighbors.add(n);
							}
						}

					}
				}
			}
			return;
		} // end direction == 4

		// ── direction 3: upward ──
		if (direction == 3) {
			// Mirror of direction 4: support must come from above, and the slide stops at the top
			// edge 2.5.
			if (type == 2 && posY < 2.5f - radius) {

				boolean good = false;
				for (Gear g : allgears) {
					if (g == activeGear && (g.type != 1 || !autoPlay)) continue;
					if (g.layer != layer) continue;
					if (g.type == 4 || g.type == 8) continue;
					if (g == this) continue;


					boolean use;

					if (g instanceof FixedGear) {
						double downVDx = g.posX - this.posX;
						double downVDy = g.posY - this.posY;
						double downVDist = Math.sqrt(downVDx * downVDx + downVDy * downVDy);
						boolean downPlanetSide = ((FixedGear) g).reachLimit > downVDist;

						// Inside the FixedGear's reach limit, support comes from below; outside
						// it, from above.
						if (downPlanetSide ? g.posY > this.posY : g.posY < this.posY) continue;
						if (neighbors.contains(g) && (downPlanetSide ? g.posY < this.posY : g.posY > this.posY))
							return;
					} else {
						if (g.posY < this.posY) continue;
						if (neighbors.contains(g) && g.posY > this.posY) return;
					}

					if (g.type == 5) use = ((Rack) g).overlaps(this, true);
					else if (g.type == 6) {
						use = ((BonusSprite) g).overlaps(this, true);
						if (use) {
							if (type != 1) angularSpeed = 0;
							if (g.posY < this.posY) {
								stuckTicks = 0;
								return;
							}
						}
					} else if (g instanceof FixedGear) {
						use = ((FixedGear) g).resolveVerticalCollision(this, true);
						if (neighbors.contains(g) && use) {
							return;
						}
					} else use = canMesh(g, true);

					if (use) {
						if (type != 1) angularSpeed = 0;
						if (!neighbors.contains(g)) neighbors.add(g);
						if (!g.meshed.contains(this)) g.meshed.add(this);
						assignAngle(g);
						good = true;
					}
				}

				if (good == false) {
					// Subtracting the negative step moves the piece up by 0.07 + stuckTicks * 0.07
					// / 20.
					posY -= stuckTicks * (double) -.07f / 20 + -.07f;
					stuckTicks++;
					moved = true;
					// Clamps the top edge to 2.5.
					if (posY + radius > 2.5f) posY = 2.5f - radius;

					// Disconnect meshed gears that are now unreachable
					for (Gear n : neighbors) {

						if (n instanceof FixedGear) {
							if (!((FixedGear) n).canMesh(this, false)) {
								n.meshed.remove(this);
								neighbors.remove(n);
							}
							continue;
						}

						// Mates now below the piece no longer hold it and are unlinked on both
						// sides.
						if (n.posY < posY) {
							n.meshed.remove(this);
							neighbors.remove(n);
						}
					}
				} else {
					stuckTicks = 0;
					if (!pendingMove) {
						for (Gear n : allgears) {
							if (n.layer != layer) continue;
							if (n.type == 4 || n.type == 8) continue;
							if (n == this) continue;
							if (neighbors.contains(n)) continue;
							boolean mesh = (n.type == 5 || n.type == 6) ? n.canMesh(this, false)
									: (n instanceof FixedGear) ? ((FixedGear) n).canMesh(this, false)
									: canMesh(n, false);
							if (mesh) {
								if (!n.meshed.contains(this)) n.meshed.add(this);
								if (!neighbors.contains(n)) neighbors.add(n);
							}
						}
					}
				}
			} else moved = true;
			return;
		} // end direction == 3

		// ── direction 2: rightward ──
		if (direction == 2) {
			// Slides right until the right edge at 1.6; blocking pieces must lie to the right.
			if (type == 2 && posX < 1.6f - radius) {

				boolean good = false;
				for (Gear g : allgears) {
					if (g == activeGear && (g.type != 1 || !autoPlay)) continue;
					if (g.layer != layer) continue;
					if (g.type == 4 || g.type == 8) continue;
					if (g == this) continue;


					boolean use;

					if (g instanceof FixedGear) {
						double leftVDx = g.posX - this.posX;
						double leftVDy = g.posY - this.posY;
						double leftVDist = Math.sqrt(leftVDx * leftVDx + leftVDy * leftVDy);
						boolean leftPlanetSide = ((FixedGear) g).reachLimit > leftVDist;

						if (leftPlanetSide ? g.posX > this.posX : g.posX < this.posX) continue;
						if (neighbors.contains(g) && (leftPlanetSide ? g.posX < this.posX : g.posX > this.posX))
							return;
					} else {
						if (g.posX < this.posX) continue;
						if (neighbors.contains(g) && g.posX > this.posX) return;
					}

					// In a horizontal slide, touching a rack or bonus sprite halts the piece
					// outright, without meshing with it.
					if (g.type == 5) {
						use = ((Rack) g).overlaps(this, true);
						if (use) {
							angularSpeed = 0;
							stuckTicks = 0;
							return;
						}
					} else if (g.type == 6) {
						use = ((BonusSprite) g).overlaps(this, true);
						if (use) {
							angularSpeed = 0;
							stuckTicks = 0;
							return;
						}
					} else if (g instanceof FixedGear) {
						// FixedGear contact on a horizontal slide uses the horizontal test instead
						// of the vertical one.
						use = ((FixedGear) g).resolveHorizontalCollision(this);
						if (neighbors.contains(g) && use) {
							return;
						}
					} else use = canMesh(g, true);
					if (use) {
						stuckTicks = 0;
						if (type != 1) angularSpeed = 0;
						if (!neighbors.contains(g)) neighbors.add(g);
						if (!g.meshed.contains(this)) g.meshed.add(this);

						assignAngle(g);
						good = true;
					}
				}

				if (good == false) {
					// The horizontal step grows slowest: 0.07 on the first tick, about 0.14 after
					// 25 ticks.
					posX -= stuckTicks * (double) -.07f / 25 + -.07f;
					stuckTicks++;
					moved = true;
					if (posX + radius > 1.6f) posX = 1.6f - radius;

					// Disconnect meshed gears that are now unreachable
					for (Gear n : neighbors) {

						if (n instanceof FixedGear) {
							if (!((FixedGear) n).canMesh(this, false)) {
								n.meshed.remove(this);
								neighbors.remove(n);
							}
							continue;
						}

						// Mates now left of the piece are unlinked on both sides.
						if (n.posX < posX) {
							n.meshed.remove(this);
							neighbors.remove(n);
						}
					}
				} else {
					stuckTicks = 0;
					if (!pendingMove) {
						for (Gear n : allgears) {
							if (n.layer != layer) continue;
							if (n.type == 4 || n.type == 8) continue;
							if (n == this) continue;
							if (neighbors.contains(n)) continue;
							boolean mesh = (n.type == 5 || n.type == 6) ? n.canMesh(this, false)
									: (n instanceof FixedGear) ? ((FixedGear) n).canMesh(this, false)
									: canMesh(n, false);
							if (mesh) {
								if (!n.meshed.contains(this)) n.meshed.add(this);
								if (!neighbors.contains(n)) neighbors.add(n);
							}
						}

					}
				}
			} else moved = true;
			return;
		} // end direction == 2

		// ── direction 1: leftward ──
		if (direction == 1) {
			// Mirror of direction 2, sliding toward the left edge at -1.6.
			if (type == 2 && posX > radius + -1.6f) {
				boolean good = false;
				for (Gear g : allgears) {
					if (g == activeGear && (g.type != 1 || !autoPlay)) continue;
					if (g.layer != layer) continue;
					if (g.type == 4 || g.type == 8) continue;
					if (g == this) continue;
					boolean use;

					if (g instanceof FixedGear) {
						double downVDx = g.posX - this.posX;
						double downVDy = g.posY - this.posY;
						double downVDist = Math.sqrt(downVDx * downVDx + downVDy * downVDy);
						boolean downPlanetSide = ((FixedGear) g).reachLimit > downVDist;

						if (downPlanetSide ? g.posX < this.posX : g.posX > this.posX) continue;
						if (neighbors.contains(g) && (downPlanetSide ? g.posX > this.posX : g.posX < this.posX))
							return;
					} else {
						if (g.posX > this.posX) continue;
						if (neighbors.contains(g) && g.posX < this.posX) return;
					}

					if (g.type == 5) {
						use = ((Rack) g).overlaps(this, true);
						if (use) {
							angularSpeed = 0;
							stuckTicks = 0;
							return;
						}
					} else if (g.type == 6) {
						use = ((BonusSprite) g).overlaps(this, true);
						if (use) {
							angularSpeed = 0;
							stuckTicks = 0;
							return;
						}
					} else if (g instanceof FixedGear) {
						use = ((FixedGear) g).resolveHorizontalCollision(this);
						if (neighbors.contains(g) && use) {
							return;
						}
					} else use = canMesh(g, true);
					if (use) {
						stuckTicks = 0;
						if (type != 1) angularSpeed = 0;
						if (!neighbors.contains(g)) neighbors.add(g);
						if (!g.meshed.contains(this)) g.meshed.add(this);

						assignAngle(g);
						good = true;
					}
				}

				if (good == false) {
					// Adding the negative step moves the piece left by 0.07 + stuckTicks * 0.07 /
					// 25.
					posX = stuckTicks * (double) -.07f / 25 + -.07f + posX;
					stuckTicks++;
					moved = true;
					if (posX - radius < -1.6f) posX = -1.6f + radius;
					// Disconnect meshed gears that are now unreachable
					for (Gear n : neighbors) {

						if (n instanceof FixedGear) {
							if (!((FixedGear) n).canMesh(this, false)) {
								n.meshed.remove(this);
								neighbors.remove(n);
							}
							continue;
						}

						// Mates now right of the piece are unlinked on both sides.
						if (n.posX > posX) {
							n.meshed.remove(this);
							neighbors.remove(n);
						}
					}
				} else {
					stuckTicks = 0;
					// Re-mesh with gears at new position
					if (!pendingMove) {
						for (Gear n : allgears) {
							if (n.layer != layer) continue;
							if (n.type == 4 || n.type == 8) continue;
							if (n == this) continue;
							if (neighbors.contains(n)) continue;
							boolean mesh;
							if (n.type == 5 || n.type == 6) {
								mesh = n.canMesh(this, false);
							} else if (n instanceof FixedGear) {
								mesh = ((FixedGear) n).canMesh(this, false);
							} else {
								mesh = canMesh(n, false);
							}
							if (mesh) {
								if (!n.meshed.contains(this)) n.meshed.add(this);
								if (!neighbors.contains(n)) neighbors.add(n);
							}
						}

					}
				}
			} else {
				moved = true;
			}
		} // end direction == 1
	}


	/**
	 * Searches the meshed train behind this gear for a driver gear (type 1),
	 * at most 10 steps deep.
	 */
	public final Gear findPowerSource(Gear from, int depth) {
		// Starting from depth 0, at most 10 levels are searched; the limit also ends walks around
		// mesh cycles, since only the immediate caller is excluded.
		if (depth + 1 > 10) return null;
		// A driver directly meshed with this gear is returned first, before any deeper search.
		for (Gear n : meshed) if (from != n && n.type == 1) return n;
		// Recursion happens only with two or more mates.
		if (meshed.size() > 1) {
			for (Gear n : meshed) {
				if (from != n) {
					Gear s = n.findPowerSource(this, depth + 1);
					if (s != null) return s;
				}
			}
		}
		return null;
	}

	public void driveFrom(Gear source) {
		// The gear just picked up by the player takes no power.
		if (this == activeGear && game.settings.dragActive) {
			driven = false;
			return;
		}

		// Power reaches only a gear meshed with the source, so stale calls after an unmesh do
		// nothing.
		if (!meshed.contains(source)) {
			return;
		}
		driven = true;
		if (source instanceof FixedGear) {
			double vdist = Math.sqrt(Math.pow(source.posX - this.posX, 2) + Math.pow(source.posY - this.posY, 2));
			// A gear whose centre lies inside a FixedGear's radius turns the same way, scaled by
			// reachLimit / radius. Any other mesh reverses direction and keeps rim speed equal: a
			// 24-tooth source at 2.083 drives a 12-tooth gear at -2.083 * 0.48 / 0.24 = -4.167.
			boolean insideSource = source.radius > vdist;
			if (insideSource) {
				clockwise = source.clockwise;
				angularSpeed = source.angularSpeed * ((FixedGear) source).reachLimit / radius;
			} else {
				clockwise = !source.clockwise;
				angularSpeed = source.angularSpeed * -1 * source.radius / radius;
			}
		} else {
			clockwise = !source.clockwise;
			angularSpeed = source.angularSpeed * -1 * source.radius / radius;
		}

		// Type-3 pieces never lock because of a direction conflict.
		if (type != 3) {
			// Check for conflicts with partners
			if (powered && spinsCw != clockwise) {
				angularSpeed = 0;
				lockGear();
			}
			// An axle partner, or its partner one more layer away, that requires the other
			// direction locks this gear too.
			if (!locked && partnerA != null && partnerA.type != 3) {
				if (partnerA.powered && partnerA.spinsCw != clockwise) {
					angularSpeed = 0;
					lockGear();
				} else if (partnerA.partnerA != null && partnerA.partnerA.powered && partnerA.partnerA.spinsCw != clockwise) {
					angularSpeed = 0;
					lockGear();
				}
			}
			if (!locked && partnerB != null && partnerB.type != 3) {
				if (partnerB.powered && partnerB.spinsCw != clockwise) {
					angularSpeed = 0;
					lockGear();
				} else if (partnerB.partnerB != null && partnerB.partnerB.powered && partnerB.partnerB.spinsCw != clockwise) {
					angularSpeed = 0;
					lockGear();
				}
			}
		}

		// The driven flag set above stops recursion from re-entering this gear; a locked gear
		// still passes on its speed, which may already be 0.
		for (Gear n : meshed) {
			if (!n.locked && n.canSpin && !n.driven) n.driveFrom(this);
		}
		// Axle partners are powered unless one of them is the source this call came from.
		if (partnerA != null && partnerA != source && !partnerA.driven && !partnerA.locked) partnerA.powerFrom(this);
		if (partnerB != null && partnerB != source && !partnerB.driven && !partnerB.locked) partnerB.powerFrom(this);
	}

	public final void powerFrom(Gear source) {
		// Type-3 pieces are never fed through an axle.
		if (type == 3) return; // type-3 pieces take no axle power
		if (lockCount > 0 || source.lockCount > 0) return;
		driven = true;
		clockwise = source.clockwise;
		// Axle partners share the exact speed and direction, with no ratio.
		angularSpeed = source.angularSpeed;
		// Propagate along the axle chain (excluding the source)
		if (partnerA != null && partnerA != source && !partnerA.driven && !partnerA.locked) partnerA.powerFrom(this);
		if (partnerB != null && partnerB != source && !partnerB.driven && !partnerB.locked) partnerB.powerFrom(this);
		for (Gear n : meshed) {
			if (!n.locked && n.canSpin && !n.driven) n.driveFrom(this);
		}
	}

	public boolean containsPoint(float x, float y) {
		double dist, gx = posX, gy = posY;
		// When zoomed in, the pan offsets are turned into percentages of the board, and the touch
		// is tested in that percentage space.
		if (game.settings.pinchScale > 1) {
			float maxX = game.panMaxX;
			float txdelta = maxX - game.panMinX;
			float vx = (txdelta - (maxX - GearsRenderer.offsetX)) / txdelta * 100;
			vx = (Math.abs(game.panMinX / -1.6f) * vx);

			float maxY = game.panMaxY;
			float tydelta = maxY - game.panMinY;
			float vy = 100 - ((tydelta - (maxY - GearsRenderer.offsetY)) / tydelta * 100);
			vy = (Math.abs(game.panMinY / -2.5f) * vy);

			// The hit radius is 80 % of the gear radius as a percentage of board width; a 0.24
			// radius gives 6.0.
			double radiusPx = (radius * 0.80f * 100) / boardWidth;
			double adjGearX = (posX - -1.6f) / boardWidth * 100;
			double adjGearY = yToPercent(posY);

			double adjCurrentX = (x / 2.3f + vx);
			double adjCurrentY = (y / 1.85f + vy);
			// The x difference is scaled by boardAspect (0.64) before the distance is measured.
			dist = Math.sqrt(Math.pow((adjCurrentX - adjGearX) * boardAspect, 2)
					+ Math.pow((adjCurrentY - adjGearY), 2));

			return (dist < radiusPx);
		} else {
			// Unzoomed, the touch is tested in world coordinates stored by the renderer settings.
			double px = game.settings.worldX, py = game.settings.worldY;
			dist = Math.sqrt(Math.pow(px - gx, 2) + Math.pow(py - gy, 2));
			double hitRadius = this.radius;
			// Small gears get a wider hit area: an 8-tooth gear (radius 0.16) is hit within 0.232,
			// a 12-tooth within 0.288.
			if (teeth == 8) hitRadius *= 1.45f;
			else if (teeth == 12) hitRadius *= 1.2f;
			else if (teeth == 24) hitRadius *= 1.1f;
			return dist < hitRadius;
		}
	}

	/**
	 * Works like the support scan in applyGravity, but with non-pushing tests. Returns false as
	 * soon as anything supports this gear. Any contact found on the way is meshed on both sides
	 * and the teeth are aligned to it.
	 */
	public final boolean canPlaceAll() {
		boolean ok = true;
		for (Gear g : allGears) {
			if (g == activeGear && (g.type != 1 || !autoPlay)) continue;
			if (g.layer != layer || g.type == 4 || g.type == 8 || g == this)
				continue;
			boolean use;
			if (g instanceof FixedGear) {
				double dx = g.posX - posX;
				double dy = g.posY - this.posY;
				double dist = Math.sqrt(dx * dx + dy * dy);
				// Here the FixedGear's own radius, not reachLimit, decides which side counts as
				// support.
				boolean planetSide = g.radius > dist;
				if (planetSide ? g.posY < this.posY : g.posY > this.posY) continue;
				if (meshed.contains(g) && (planetSide ? g.posY > this.posY : g.posY < this.posY))
					return false;
			} else {
				if (g.posY > this.posY) continue;
				if (meshed.contains(g) && g.posY < this.posY) return false;
			}
			if (g.type == 5) {
				use = ((Rack) g).overlaps(this, false);
				if (use) {

					if (type != 1) angularSpeed = 0;
					if (g.posY < this.posY) return false;
				}
			} else if (g.type == 6) {
				use = ((BonusSprite) g).overlaps(this, false);
				if (use) {
					if (type != 1) angularSpeed = 0;
					if (g.posY < this.posY) return false;
				}
			} else if (g instanceof FixedGear) {
				use = ((FixedGear) g).canMesh(this, false);
				if (meshed.contains(g) && use) {
					return false;
				}
			} else use = canMesh(g, false);
			if (use) {
				if (!meshed.contains(g)) meshed.add(g);
				if (!g.meshed.contains(this)) g.meshed.add(this);
				assignAngle(g);
				ok = false;
			}
		}
		return ok;
	}

	public final void setLayer(int newLayer) {
		// Repeated calls with the current layer do not shift the gear again.
		if (layer == newLayer) return;
		switch (newLayer) {
			// Each layer step shifts the centre 0.01 left and up (or back); going from 1 to 3
			// moves it -0.02, +0.02. Returning to any layer other than 2 or 3 undoes the full
			// shift.
			case 2:
				if (layer == 3) {
					posX += 0.01;
					posY -= 0.01;
				} else {
					posX -= 0.01;
					posY += 0.01;
				}
				shiftAmount = 0.01f;
				break;
			case 3:
				if (layer == 2) {
					posX -= 0.01;
					posY += 0.01;
					shiftAmount = 0.02;
				} else {
					posX -= 0.02;
					posY += 0.02;
					shiftAmount = 0.02;
				}
				break;
			default:
				if (layer == 2) {
					posX += 0.01;
					posY -= 0.01;
				} else {
					posX += 0.02;
					posY -= 0.02;
				}
				shiftAmount = 0;
				break;
		}
		layer = newLayer;
		// The renderer's locked slot follows the new layer.
		game.lockedSlot = layer;
	}

	public final void detach() {
		// Links are cleared on both sides; a type-0 partner left with no further partner on that
		// side falls under gravity again.
		if (partnerA != null) {
			partnerA.partnerB = null;
			if (partnerA.partnerA == null && partnerA.type == 0)
				partnerA.affectedByGravity = true;
			partnerA = null;
		}
		if (partnerB != null) {
			partnerB.partnerA = null;
			if (partnerB.partnerB == null && partnerB.type == 0)
				partnerB.affectedByGravity = true;
			partnerB = null;
		}
		if (!affectedByGravity && type == 0)
			affectedByGravity = true;
		// Moving 0.4 toward the centre keeps the gear off its old axle, which would otherwise
		// restack it within 0.06: posX 0.5 becomes 0.1, and posX 0 becomes 0.4.
		posX += posX > 0 ? -0.4f : 0.4f;
	}

	public final void copyStateFrom(Gear source) {
		pendingMove = source.pendingMove;
		// Spreads pendingMove through the stack, skipping the piece that called, so the recursion
		// does not bounce back.
		if (partnerB != null && source != partnerB) partnerB.copyStateFrom(this);
		if (partnerA != null && source != partnerA) partnerA.copyStateFrom(this);
	}

	public final void syncPartner(Gear p) {
		// A top-level call (p null) moves both partners to this axle and re-meshes them. Deeper
		// calls pass this and only move pieces further along the stack.
		if (p != partnerA && partnerA != null) {
			partnerA.posX = posX;
			partnerA.posY = posY;
			if (p == null) partnerA.meshNeighbours();
			partnerA.syncPartner(this);
		}
		if (p != partnerB && partnerB != null) {
			partnerB.posX = posX;
			partnerB.posY = posY;
			if (p == null) partnerB.meshNeighbours();
			partnerB.syncPartner(this);
		}
	}

	public final void stopMotion() {
		// Stopping only gears that are still moving ends the recursion around mesh cycles.
		if (angularSpeed == 0) return;
		angularSpeed = 0;
		for (Gear n : meshed) {
			n.stopMotion();
		}
	}

	public final void meshNeighbours() {
		// The list is rebuilt from scratch, and stale back-links on other gears are removed by the
		// else branch below.
		meshed.clear();
		if (type == 4 || type == 8) return;
		// A gear marked blocked by collides keeps an empty list and meshes with nothing.
		if (pendingMove) return;
		for (Gear g : allGears) {
			if (g.type == 4 || g.type == 8 || g == this)
				continue;
			boolean mesh;
			if (g.type == 5 || g.type == 6) {
				// Racks and bonus sprites decide contact by the other piece's own canMesh.
				mesh = g.canMesh(this, false);
			} else if (g instanceof FixedGear) {
				mesh = ((FixedGear) g).canMesh(this, false);
			} else {
				mesh = canMesh(g, false);
				if (!pendingMove) {
					syncFlags();
					// Stack onto a gear of a neighbouring layer dropped on the same axle
					if (direction <= 0 && teeth != 72 && g.teeth != 72 && layer != g.layer && teeth != g.teeth && type <= 2 && g != this && g != partnerB && g != partnerA) {
						// Axles count as shared when centres are within 0.06 on both axes, on
						// adjacent layers, with different tooth counts.
						if (Math.abs(posX - g.posX) < 0.06 && Math.abs(posY - g.posY) < 0.06) {
							if (layer - 1 == g.layer && partnerB == null && g.partnerA == null) {
								// A type-2 piece with speedRpm above zero cannot take a gear
								// stacked on top of it.
								if (g.type != 2 || !(g.speedRpm > 0)) {
									partnerB = g;
									g.partnerA = this;
									posX = g.posX;
									posY = g.posY;
									// After snapping to the lower gear's axle, meshes are rebuilt
									// at the new position, and a driven lower gear powers this
									// one.
									meshNeighbours();
									if (g.driven) powerFrom(g);
									// In auto-play the driver shares its spin with the stacked gear
									if (g.type == 1 && autoPlay) {
										clockwise = g.clockwise;
										angularSpeed = g.angularSpeed;
									} else if (type == 1 && autoPlay) {
										g.clockwise = clockwise;
										g.angularSpeed = angularSpeed;
									}
									if (partnerA != null) {
										partnerA.posX = posX;
										partnerA.posY = posY;
										partnerA.meshNeighbours();
									}
									syncFlags();
									// If this is the active gear, release it
									if (this == activeGear && activeGear == this) {
										activeGear = null;
										resolveMeshes();
										propagatePower();
									}
								}
							} else if (layer + 1 == g.layer && partnerA == null && g.partnerB == null) {
								partnerA = g;
								g.partnerB = this;
								posX = g.posX;
								posY = g.posY;
								meshNeighbours();
								if (g.driven) powerFrom(g);
								if (partnerB != null) {
									partnerB.posX = posX;
									partnerB.posY = posY;
									partnerB.meshNeighbours();
								}
								syncFlags();
								if (this == activeGear && activeGear == this) {
									activeGear = null;
									resolveMeshes();
									propagatePower();
								}
							}
						}
					}
				}
			}
			if (mesh) {
				// Both sides are updated together to keep meshed symmetric; a failed test also
				// removes any back-link left by an earlier placement.
				if (!g.meshed.contains(this)) g.meshed.add(this);
				if (!meshed.contains(g)) meshed.add(g);
			} else g.meshed.remove(this);
		}
		// dirty stops partners from re-meshing one another in an endless loop. prepareLevel and
		// each drag step (GameTouchHandler) reset it.
		dirty = true;
		// Partners that have not re-meshed yet in this pass are refreshed too.
		if (partnerB != null && !partnerB.dirty) partnerB.meshNeighbours();
		if (partnerA != null && !partnerA.dirty) partnerA.meshNeighbours();
	}

	public final void assignAngle(Gear source) {
		boolean more = true;
		// With no source and at most one mate, only this gear is aligned and nothing spreads.
		if (source == null && meshed.size() <= 1) more = false;
		if (source == null) {
			if (meshed.size() > 0) {
				// With several mates, the source is a directly meshed driver first, then a mate
				// whose train leads to a driver, otherwise the first mate.
				if (meshed.size() > 1) {
					for (Gear n : meshed) {
						if (n.type == 1) {
							source = n;
							break;
						}
					}

					if (source == null)
						for (Gear n : meshed) {
							if (n.findPowerSource(this, 0) != null) {
								source = n;
								break;
							}
						}

				}
				if (source == null && meshed.size() > 0)
					source = meshed.get(0);

			} else return;
		}

		if (source == null) return;

		double dx = posX - source.posX;
		double dy = posY - source.posY;
		double worldAngle = Math.toDegrees(Math.atan2(dy, dx));
		// atan2 gives -180..180, so the bearing is brought into 0..360.
		if (worldAngle < 0) worldAngle += 360;
		double oppositeAngle = 180 + worldAngle;
		double pitchI = 360.0 / source.teeth;
		double pitchJ = 360.0 / teeth;
		double ti = worldAngle / pitchI;
		double tj = oppositeAngle / pitchJ;
		// Combines the fractional tooth positions of both gears along the line of centres. For two
		// 12-tooth gears with this one due right of the source, ti = 0, tj = 6 and egear = (0 - 1)
		// * 30 = -30.
		double egear = (ti - (int) ti - (1 - (tj - (int) tj))) * pitchJ;
		double refAngle = Math.abs(source.angle);
		while (refAngle >= pitchI) refAngle -= pitchI;
		double prevTeethShift = refAngle * pitchJ / pitchI;
		if (source.angle > 0) prevTeethShift = -prevTeethShift;

		// Adds the source's rotation, converted to this gear's pitch with the opposite sign, plus
		// half a pitch so a tooth faces a gap. In the example, with source.angle = 45, refAngle
		// becomes 15, the shift is -15, and the angle becomes -30 - 15 + 15 = -30.
		angle = egear + prevTeethShift + pitchJ / 2;
		visited = true;
		if (more) {
			for (Gear n : meshed) {
				// Alignment spreads outward, skipping the source, locked gears and gears already
				// visited, which bounds the recursion.
				if (n == source || n.locked || n.visited) continue;
				n.assignAngle(this);
			}
		}
	}
}
