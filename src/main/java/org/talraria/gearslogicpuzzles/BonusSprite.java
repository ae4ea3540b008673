package org.talraria.gearslogicpuzzles;

/**
 * The type-6 piece: a fixed straight toothed bar, posX its left end, that gears rest on from above
 * (or touch from below) and mesh with. It does not move; meshed through it, a driven gear turns the
 * others on the bar the same way (Gear.driveFrom).
 */
public final class BonusSprite extends Gear {
	public BonusSprite(double x, double y, int teeth) {
		super(x, y, 6, teeth);
		// Same lengths as Rack: 72 is the long bar, others the short one.
		if (this.teeth == 72) {
			this.span = 5.09D;
		} else {
			this.span = 1.78D;
		}
	}

	@Override
	public final boolean collides(Gear other) {
		// pendingMove marks a drop that hits a gear, so finishDrag puts the bar back.
		this.pendingMove = false;

		// Every piece on the board is tested, whatever other is; the first overlap ends the
		// search.
		for (Gear gear : allGears) {
			// snap is false, so testing never moves a gear.
			if (this.overlaps(gear, false)) {
				this.pendingMove = true;
				break;
			}
		}

		return this.pendingMove;
	}

	@Override
	public final boolean containsPoint(float x, float y) {
		// Only the maker (3) and moderation (5) screens let the bar be picked.
		if (Gear.game.gameState != 3 && Gear.game.gameState != 5) {
			return false;
		} else {
			// The point tested is the touch handler's world point, not x and y. The band reaches
			// 0.14 either side of the bar line, twice the drawn half thickness, and both ends are
			// excluded.
			return Gear.game.settings.worldX > this.posX && Gear.game.settings.worldX < this.posX + this.span && Math.abs(Gear.game.settings.worldY - this.posY) < 0.14000000059604645D;
		}
	}

	@Override
	public final boolean canMesh(Gear other, boolean snap) {
		// A turning gear meshes when its x lies strictly inside the span and its rim is within 0.07
		// of the bar line, above or below (a gear set down by overlaps rests 0.049 above it).
		if (other.type <= 2 && other != this && other.layer == this.layer) {
			return other.posX > this.posX && other.posX < this.posX + this.span
					&& Math.abs(other.posY - this.posY) < other.radius + 0.07D;
		}

		return false;
	}

	public final boolean overlaps(Gear other, boolean snap) {
		int otherType = other.type;
		// As Rack: only types 0 to 3 are tested; inside the span, gears above and below are tested
		// by vertical gap, and past either end by distance to that end point.
		if (otherType <= 3 && other != this && other.layer == this.layer) {
			boolean overlap;
			if (other.posX >= this.posX && other.posX <= this.posX + this.span) {
				if (other.posY > this.posY) {
					double otherRadius = other.radius;
					overlap = other.posY - this.posY < 0.05D + otherRadius;

					// set a falling gear down on top of the bar
					if (snap && overlap && otherType == 0) {
						other.posY = this.posY + otherRadius + 0.04899999871850014D;
					}
				} else {
					overlap = this.posY - other.posY < other.radius + 0.012D;
				}
			} else if (other.posX < this.posX && this.posX - other.posX < other.radius - 0.01D) {
				overlap = Math.sqrt(Math.pow(other.posX - this.posX, 2.0D) + Math.pow(other.posY - this.posY, 2.0D)) < other.radius;
			} else if (other.posX > this.posX + this.span && other.posX < this.posX + this.span + other.radius - 0.01D) {
				overlap = Math.sqrt(Math.pow(other.posX - (this.posX + this.span), 2.0D) + Math.pow(other.posY - this.posY, 2.0D)) < other.radius;
			} else {
				overlap = false;
			}

			return overlap;
		} else {
			return false;
		}
	}

	public final double span;
	// the gear that last came to rest on the bar (set by Gear.applyGravity)
	public Gear meshedGear;
}
