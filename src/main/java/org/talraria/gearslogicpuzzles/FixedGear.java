/*
 * Models a gear shaped as a ring: its center is posX/posY, its outer edge is radius and its inner
 * edge is reachLimit, so gears on the same layer can mesh outside the rim or inside the hole.
 * Collision checks block another gear only when it overlaps the outer circle without fitting
 * inside the inner one. collides stores its answer in pendingMove, which moveAlongAxis later reads
 * to decide whether a supported gear picks up new meshes, so collides should run first in a step.
 * moveAlongAxis makes type-0 rings fall until something holds them, and driveFrom passes rotation
 * through the meshed lists.
 */
package org.talraria.gearslogicpuzzles;

public final class FixedGear extends Gear {

    /**
     * Inner rim radius, 1.2 for every instance; it sets the hole fit, the inner mesh band, the
     * speed ratio for inner drives and the hit test.
     */
    public final double reachLimit;

    public FixedGear(double x, double y, int type) {
        super(x, y, type, 72);
        reachLimit = 1.2;
    }

    /**
     * Reports whether other overlaps the outer circle while not fitting in the hole; with adjust
     * it also shifts other along Y, and both shifts use the distance r measured before either one.
     */
    public final boolean resolveVerticalCollision(final Gear other, final boolean adjust) {
        if (other.layer != layer) return false;
        double r = Math.sqrt(Math.pow(other.posX - posX, 2) + Math.pow(other.posY - posY, 2));
        // With reachLimit 1.2 and other.radius 0.4 the limit is 0.86, so a center 0.8 away fits in
        // the hole.
        final boolean withinInner = r < reachLimit - other.radius + 0.06;
        final boolean overlapping = r < other.radius + radius - 0.08;
        if (adjust) {
            if (overlapping) {
                // Pushes other away from this center by the overlap depth, upward unless
                // other.direction is 3, which only allows downward: with summed radii minus 0.08
                // at 1.5 and r 1.3, it moves 0.2.
                if (other.posY > posY && other.direction != 3) {
                    other.posY += other.radius + radius - 0.08 - r;
                } else if (other.posY < posY && other.direction == 3) {
                    other.posY -= other.radius + radius - 0.08 - r;
                }
            }
            // Pulls a gear that sticks out of the hole back toward this center: with other.radius
            // 0.4 and r 1.0 the shift is 1.0 - 0.8 = 0.2.
            if (!withinInner) {
                if (other.posY < posY && other.direction != 3) {
                    other.posY += r - (reachLimit - other.radius);
                } else if (other.posY > posY && other.direction == 3) {
                    other.posY -= r - (reachLimit - other.radius);
                }
            }
        }
        return overlapping && !withinInner;
    }

    /**
     * Horizontal twin of resolveVerticalCollision with direction 2 in place of 3; it has no adjust
     * flag, so it shifts other along X whenever the conditions hold.
     */
    public final boolean resolveHorizontalCollision(final Gear other) {
        if (other.layer != this.layer) return false;
        double r = Math.sqrt(Math.pow(other.posX - this.posX, 2) + Math.pow(other.posY - this.posY, 2));
        final boolean withinInner = r < reachLimit - other.radius + 0.06;
        final boolean overlapping = r < other.radius + this.radius - 0.08;
        if (overlapping) {
            if (other.posX > posX && other.direction != 2) {
                other.posX += other.radius + radius - 0.08 - r;
            } else if (other.posX < posX && other.direction == 2) {
                other.posX -= other.radius + radius - 0.08 - r;
            }
        }
        if (!withinInner) {
            if (other.posX < posX && other.direction != 2) {
                other.posX += r - (reachLimit - other.radius);
            } else if (other.posX > posX && other.direction == 2) {
                other.posX -= r - (reachLimit - other.radius);
            }
        }
        return overlapping && !withinInner;
    }

    @Override
    public final boolean canMesh(final Gear other, final boolean adjust) {
        if (other.layer != layer) return false;
        double r = Math.sqrt(Math.pow(other.posX - posX, 2) + Math.pow(other.posY - posY, 2));
        // Inner mesh band: with reachLimit 1.2 and other.radius 0.4 it holds for r strictly
        // between 0.78 and 0.86.
        final boolean innerMesh = Math.abs(reachLimit + 0.02 - (other.radius + r)) < 0.04;
        // Outer mesh band: r must lie within 0.03 of radius + other.radius - 0.052.
        final boolean outerMesh = Math.abs(r - (radius - 0.052 + other.radius)) < 0.03;
        if (adjust && outerMesh) {
            // Direction 4 and non-positive directions shift up, 3 down, 2 left and 1 right; a
            // direction above 4 makes no shift and falls through to the final result.
            if (direction>0) {
                if (direction == 4) {
                    // The shift is how far r falls short of summed radii minus 0.06: with summed
                    // radii 1.56 and r 1.48 it moves 0.02.
                    if (r < other.radius + radius - 0.05999999865889549) {
                        posY += other.radius + radius - 0.05999999865889549 - r;
                        return true;
                    }
                } else if (direction == 3) {
                    if (r < other.radius + radius - 0.05999999865889549) {
                        posY -= other.radius + radius - 0.05999999865889549 - r;
                        return true;
                    }
                } else if (direction == 2) {
                    if (r < other.radius + radius - 0.05999999865889549) {
                        posX -= other.radius + radius - 0.05999999865889549 - r;
                        return true;
                    }
                } else if (direction == 1) {
                    if (r < other.radius + radius - 0.05999999865889549) {
                        posX += other.radius + radius - 0.05999999865889549 - r;
                        return true;
                    }
                }
            }
            else {
                if (r < other.radius + radius - 0.05999999865889549) {
                    posY += other.radius + radius - 0.05999999865889549 - r;
                    return true;
                }
            }
        }
        return outerMesh || innerMesh;
    }

    @Override
    public final boolean collides(Gear o)
    {
        pendingMove = false;//for this purpose means "collides"
        // The o argument is not read; the scan covers every other gear on this layer. Gears of
        // type 4 or 8 skip it when gameState is 5 and report no collision.
        if ((this.type!=4 && this.type!=8) || game.gameState!=5) {

            for (Gear other : Gear.allGears) {
                if (other != this) {
                    if (other.layer == layer) {
                        if (other instanceof Rack) {
                            if (((Rack) other).overlaps(this, false)) {
                                pendingMove = true;
                                break;
                            }
                        } else if (other instanceof BonusSprite) {
                            if (((BonusSprite) other).overlaps(this,false)) {
                                pendingMove = true;
                                break;
                            }
                        } else if (other instanceof FixedGear) {
                            // Another ring is asked about this gear, so this gear is tested
                            // against that ring's hole and rim rather than the reverse.
                            if (((FixedGear) other).resolveVerticalCollision(this, false)) {
                                pendingMove = true;
                                break;
                            }
                        } else {
                            // Gears of type 4 or 8 are never treated as obstacles here.
                            if ((other.type!=4&&other.type!=8) && resolveVerticalCollision(other, false)) {
                                pendingMove = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return pendingMove;
    }

    @Override
    public final void moveAlongAxis() {

        // Only type-0 gears move; each call is one fall step or one mesh refresh.
        if (type == 0) {
            // Falling stops when the bottom edge reaches y = -2.5, and it is skipped while the
            // gear is the active gear, while gravity is off or while gameState is 1.
            if (game.gameState != 1 && MainActivity.gravity==true && affectedByGravity == true && Gear.activeGear!=this && posY > -2.5 + radius) {
                boolean supported = false;
                for (Gear g : Gear.allGears) {
                    if (g!=Gear.activeGear && g.layer==this.layer && g.type!=4 && g.type!=8 && g!=this) {
                        double r = Math.sqrt(Math.pow(g.posX - posX, 2) + Math.pow(g.posY - posY, 2));
                        // inside means g's center lies within this ring's outer radius, that is, g
                        // sits in the hole.
                        boolean inside = radius > r;
                        // Only gears that can hold this one count: hole gears at or above this
                        // center, outside gears at or below it.
                        if (inside ? (!(g.posY < posY)) : (!(g.posY > posY))) {
                            // An existing mesh that already supports from the right side ends the
                            // call, skipping both the fall and the stuckTicks reset.
                            if (meshed.contains(g) && ((inside && g.posY > posY)||(!inside && g.posY<posY))) {
                                return;

                            } else {
                                // Racks judge the mesh themselves; every other gear is checked
                                // with this ring's canMesh.
                                if (g instanceof Rack ? ((Rack) g).canMesh(this, false) : canMesh(g, false)) {
                                    supported = true;
                                    if (type != 1) angularSpeed = 0;
                                    if (!meshed.contains(g)) meshed.add(g);
                                    if (!g.meshed.contains(this)) g.meshed.add(this);
                                    assignAngle(g);
                                }
                            }
                        }
                    }
                }


                if (!supported) {
                    // The step grows with stuckTicks: 0 gives 0.07, and 8 gives 0.07 + 0.56/9,
                    // about 0.132.
                    posY = stuckTicks * -0.07000000029802322 / 9.0 + -0.07000000029802322 + posY;
                    if (stuckTicks<8) stuckTicks++;// caps the fall acceleration
                    // Clamp so the bottom edge rests exactly on the floor.
                    if (posY - radius < -2.5) {
                        posY = -2.5 + radius;
                    }
                    for (Gear g : meshed) {// drop gears that no longer mesh
                        if (!canMesh(g, false)) {
                            g.meshed.remove(this);
                            meshed.remove(g);
                        }
                    }
                } else {
                    // Resetting stuckTicks makes the next fall start again at the slowest step.
                    stuckTicks = 0;

                    // pendingMove still holds the last collides() result, so a colliding gear adds
                    // no new meshes.
                    if (type == 0&& pendingMove==false) {
                        for (Gear g : Gear.allGears) {
                            if (g.layer == this.layer) {
                                if (g.type != 4 && g.type != 8) {
                                    if (g != this) {
                                        if (!meshed.contains(g)) {
                                            // Types 5 and 6 and other rings test against this gear
                                            // from their side; the rest use this ring's canMesh.
                                            if (g.type == 5 || g.type == 6 ? g.canMesh(this, false) : (g instanceof FixedGear ? ((FixedGear) g).canMesh(this, false) : canMesh(g, false))) {
                                                if (!g.meshed.contains(this)) {
                                                    g.meshed.add(this);
                                                }
                                                if (!meshed.contains(g)) {
                                                    meshed.add(g);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public final void driveFrom(Gear fromGear) {
        if (meshed.contains(fromGear)) {
            driven = true;
            // A driver whose center lies inside this ring turns it from the inner rim in the same
            // direction, with speed scaled by fromGear.radius over reachLimit: speed 2 from radius
            // 0.6 gives 1.0.
            if (radius > Math.sqrt(Math.pow(fromGear.posX - posX, 2) + Math.pow(fromGear.posY - posY, 2))) {
                clockwise = fromGear.clockwise;
                angularSpeed = (fromGear.angularSpeed * fromGear.radius / (reachLimit));
                // A powered gear forced against its own spinsCw direction stops and locks instead.
                if (powered == true && spinsCw != clockwise) {
                    angularSpeed = 0;
                    lockGear();
                }
            } else {
                // An outside driver turns it the opposite way, with speed scaled by
                // fromGear.radius over radius and negated.
                clockwise = !fromGear.clockwise;
                angularSpeed = (fromGear.angularSpeed * -1 * fromGear.radius / (radius));
                if (powered == true && spinsCw != clockwise) {
                    angularSpeed = 0;
                    lockGear();
                }
            }
            // Propagation continues after a lock, passing the zero speed on.
            for (Gear g : this.meshed) {
                if (!g.locked && g.canSpin && !g.driven) {
                    g.driveFrom(this);
                }
            }
        }
    }


    @Override
    public final boolean containsPoint(final float x, final float y) {
        double r = Math.sqrt(Math.pow(game.settings.worldX - posX, 2) + Math.pow(game.settings.worldY - posY, 2));
        return r < radius + 0.05000000074505806 && r > reachLimit - 0.07000000029802322;
    }

}
