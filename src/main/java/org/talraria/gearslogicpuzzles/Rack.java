/*
 * Straight toothed bar of gear type 5 that spans span units rightward from posX at height posY.
 * canMesh accepts a gear sitting just off the rack within that span; if that gear is driven, the
 * rack copies a linear speed from it. tick shifts posX by that speed each step. On a collision it
 * undoes the move and either stops (autoPlay) or locks itself and its meshed gears; otherwise it
 * turns undriven meshed gears and refreshes the mesh lists. draw paints one quad, or three for the
 * 72-tooth rack, tinted red while colliding or locked.
 */
package org.talraria.gearslogicpuzzles;

import android.opengl.GLES20;
import android.opengl.Matrix;

public final class Rack extends Gear {
	/**
	 * A 72-tooth rack spans 5.09 units; any other tooth count gives 1.78.
	 */
	public Rack(double x, double y, int teeth) {
		super(x, y, 5, teeth);
		this.inertia = 60.46D;
		this.radius = 1.0D;
		if (this.teeth == 72) {
			this.span = 5.09D;
		} else {
			this.span = 1.78D;
		}

		this.canSpin = true;
	}

	@Override
	public final boolean collides(Gear other) {
		boolean collision = false;
		this.pendingMove = false;

		for (Gear gear : allGears) {
			if (this.overlaps(gear, false)) {
				collision = true;
				this.pendingMove = true;
				break;
			}
		}

		return collision;
	}

	@Override
	public final void driveFrom(Gear source) {
		if (this.canMesh(source, false)) {
			this.driven = true;
		}

	}

	@Override
	public final boolean containsPoint(float x, float y) {
		// Hit-testing applies only in game states 3 and 5. It uses the world touch position in
		// settings, which must lie inside [posX, posX+span] and within 0.14 of posY.
		if (Gear.game.gameState != 3 && Gear.game.gameState != 5) {
			return false;
		} else {
			return Gear.game.settings.worldX > this.posX && Gear.game.settings.worldX < this.posX + this.span && Math.abs(Gear.game.settings.worldY - this.posY) < 0.14000000059604645D;
		}
	}

	@Override
	public final boolean canMesh(Gear other, boolean snap) {
		boolean meshes = false;
		// Types 4, 8 and 3, the rack itself, and gears on other layers never mesh.
		if (other.type != 4 && other.type != 8 && other.type != 3 && other != this && other.layer == this.layer) {
			// Meshing needs other.posY within 0.02 of posY minus radius minus 0.03. Example:
			// radius 0.5 and rack posY 1.0 need other.posY between 0.45 and 0.49.
			double distanceY = Math.abs(other.posY + other.radius + 0.03D - this.posY);
			double distanceX = Math.abs(other.posX - this.posX);
			if (other.posX > this.posX && distanceX > 0.0D && distanceX < this.span && distanceY < 0.019999999552965164D) {
				meshes = true;
			}

			if (meshes && other.driven) {
				this.meshedGear = other;
				this.clockwise = !other.clockwise;
				// The gear's rim speed is divided by inertia. Speed 0.1 at radius 0.5 gives about
				// -0.000827 added to posX per tick.
				this.angularSpeed = -(other.angularSpeed * other.radius) / this.inertia;
			}
		}

		return meshes;
	}

	/**
	 * Only gear types 0 to 3 count. Cases are: above or below within the span, just past the left
	 * end, or just past the right end.
	 */
	public final boolean overlaps(Gear other, boolean snap) {
		int otherType = other.type;
		if (otherType <= 3 && other != this && other.layer == this.layer) {
			boolean overlap;
			if (other.posX >= this.posX && other.posX <= this.posX + this.span) {
				if (other.posY > this.posY) {
					double otherRadius = other.radius;
					overlap = other.posY - this.posY < 0.05D + otherRadius;

					// push a free gear back on top of the rack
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

			// Near the rack's centre, a FixedGear overlaps only when farther than 0.32 (at nearly
			// the same height, within 0.2) or farther than 0.65 otherwise.
			if (other instanceof FixedGear) {
				double distance = Math.sqrt(Math.pow(other.posX - (this.span / 2.0D + this.posX), 2.0D) + Math.pow(other.posY - this.posY, 2.0D));
				if (distance < 1.0D) {
					overlap = Math.abs(other.posY - this.posY) < 0.20000000298023224D ? distance > 0.3199999928474426D
							: distance > 0.6499999761581421D;
				}
			}

			return overlap;
		} else {
			return false;
		}
	}

	@Override
	public final void tick() {
		if (this.angularSpeed != 0.0D) {
			if (!this.locked && this.driven && this.meshedGear != null) {
				// The rack does not move while its driving gear is the activeGear.
				if (activeGear != this.meshedGear) {
					double previousX = this.posX;
					this.posX += this.angularSpeed;
					// On a collision the old posX is restored, so the rack never rests inside
					// another gear.
					if (this.collides(null)) {
						this.posX = previousX;
						if (autoPlay) {
							this.stopMotion();
						} else {
							this.locked = true;

							for (Gear gear : this.meshed) {
								gear.lockGear();
							}
						}
					} else {
						for (Gear gear : this.meshed) {
							if (!gear.driven) {
								// Rack travel is turned back into rotation: an angularSpeed of
								// 0.001 times 60.46 over radius 0.5 turns a gear about 0.12.
								gear.angle -= this.angularSpeed * this.inertia / gear.radius;
								if (!this.canMesh(gear, false)) {
									this.meshed.remove(gear);
									gear.meshed.remove(this);
								}
							}
						}
					}

					// After moving, any gear that now meshes is linked in both directions.
					for (Gear gear : allGears) {
						if (!this.meshed.contains(gear) && this.canMesh(gear, false)) {
							this.meshed.add(gear);
							gear.meshed.add(this);
						}
					}

					// The drive is dropped once the source gear has slid out of mesh.
					if (!this.canMesh(this.meshedGear, false)) {
						this.meshedGear = null;
						this.driven = false;
						return;
					}
				}
			}

		}
	}

	public final void draw() {
		if (Gear.game.theme == 2) {
			GLES20.glBindTexture(3553, 0);
		} else if (Gear.game.theme < 2) {
			Gear.game.setVariantTexCoords(this.type);
			GLES20.glBindTexture(3553, Gear.game.fallbackTexture);
		} else {
			GLES20.glBindTexture(3553, 0);
		}

		float[] model = this.matrix;
		Matrix.setIdentityM(model, 0);
		// The quad is centred 0.88 right of posX, about half the short span.
		Matrix.translateM(model, 0, (float)this.posX + 0.88F, (float)this.posY, Gear.game.depth);
		Matrix.scaleM(model, 0, 1.8F, 1.8F, 1.0F);
		GLES20.glUniformMatrix4fv(GearsRenderer.modelHandles[Gear.game.programIndex], 1, false, model, 0);
		float[] mvp = GearsRenderer.mvpMatrix;
		Matrix.multiplyMM(mvp, 0, GearsRenderer.viewMatrix, 0, this.matrix, 0);
		Matrix.multiplyMM(mvp, 0, GearsRenderer.projectionMatrix, 0, mvp, 0);
		GLES20.glUniformMatrix4fv(GearsRenderer.mvpLocations[Gear.game.programIndex], 1, false, mvp, 0);
		if ((Gear.game.gameState == 3 || Gear.game.gameState == 5) && (this.pendingMove || this.locked)) {
			GLES20.glUniform4f(GearsRenderer.colorLocations[Gear.game.programIndex], 0.8F, 0.1F, 0.1F, 1.0F);
		} else if (Gear.game.theme == 2) {
			GLES20.glUniform4f(GearsRenderer.colorLocations[Gear.game.programIndex], 0.4F, 0.4F, 0.4F, 1.0F);
		} else {
			GLES20.glUniform4f(GearsRenderer.colorLocations[Gear.game.programIndex], 0.0F, 0.0F, 0.0F, 1.0F);
		}

		GLES20.glDrawArrays(4, 0, 6);
		// the long rack is drawn as three segments
		if (this.teeth == 72) {
			model = this.matrix;
			Matrix.setIdentityM(model, 0);
			Matrix.translateM(model, 0, (float)this.posX + 2.6399999F - 0.09F, (float)this.posY, Gear.game.depth);
			Matrix.scaleM(model, 0, 1.8F, 1.8F, 1.0F);
			GLES20.glUniformMatrix4fv(GearsRenderer.modelHandles[Gear.game.programIndex], 1, false, model, 0);
			mvp = GearsRenderer.mvpMatrix;
			Matrix.multiplyMM(mvp, 0, GearsRenderer.viewMatrix, 0, this.matrix, 0);
			Matrix.multiplyMM(mvp, 0, GearsRenderer.projectionMatrix, 0, mvp, 0);
			GLES20.glUniformMatrix4fv(GearsRenderer.mvpLocations[Gear.game.programIndex], 1, false, mvp, 0);
			GLES20.glDrawArrays(4, 0, 6);
			model = this.matrix;
			Matrix.setIdentityM(model, 0);
			Matrix.translateM(model, 0, (float)this.posX + 4.4F - 0.18F, (float)this.posY, Gear.game.depth);
			Matrix.scaleM(model, 0, 1.8F, 1.8F, 1.0F);
			GLES20.glUniformMatrix4fv(GearsRenderer.modelHandles[Gear.game.programIndex], 1, false, model, 0);
			mvp = GearsRenderer.mvpMatrix;
			Matrix.multiplyMM(mvp, 0, GearsRenderer.viewMatrix, 0, this.matrix, 0);
			Matrix.multiplyMM(mvp, 0, GearsRenderer.projectionMatrix, 0, mvp, 0);
			GLES20.glUniformMatrix4fv(GearsRenderer.mvpLocations[Gear.game.programIndex], 1, false, mvp, 0);
			GLES20.glDrawArrays(4, 0, 6);
		}

		// For themes 2 and above, vertex attributes are rebound after drawing.
		if (Gear.game.theme >= 2) {
			Gear.game.bindVertexAttributes();
		}

	}

	public final float[] matrix = new float[16];
	/**
	 * Divisor that turns a driving gear's rim speed into a posX step, and multiplier that turns it
	 * back.
	 */
	public final double inertia;
	public final double span;
	/**
	 * Gear whose motion the rack copies; it is cleared when mesh is lost.
	 */
	public Gear meshedGear;
}
