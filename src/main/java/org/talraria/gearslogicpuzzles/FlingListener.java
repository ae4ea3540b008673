/*
 * Turns fling gestures into game actions by reading and writing state on the shared
 * GameTouchHandler, the static Gear fields and the renderer offsets. A fling counts only if its
 * dominant axis moved more than 80 pixels and its speed on that axis exceeds 80. Horizontal flings
 * spin a held type-1 gear when autoPlay is on. With no held piece they step toolMode or
 * toothChoice in game state 3, or page through levels in game state 7. Vertical flings only spin a
 * held gear.
 */
package org.talraria.gearslogicpuzzles;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
	public FlingListener(GameTouchHandler view) {
		this.view = view;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		float dx = end.getX() - start.getX();
		float dy = end.getY() - start.getY();
		// Horizontal branch: x travel must beat y travel, exceed 80 pixels, and have a velocity
		// above 80 in size.
		if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 80.0F && Math.abs(velocityX) > 80.0F) {
			if (dx > 0.0F) {
				Gear held = this.view.heldPiece;
				if (held != null) {
					// Example: velocityX 2000 gives speed 0.5 and step 0.7. The step is added when
					// the gear's percentY is below settings.boardY and subtracted otherwise, and
					// clockwise becomes true when the sum goes negative.
					float speed = velocityX / 4000.0F;
					if (held.type == 1 && Gear.autoPlay) {
						double percentY = Gear.yToPercent(held.posY);
						float step = speed + 0.2F;
						held.clockwise = (held.angularSpeed += percentY < Gear.game.settings.boardY ? step : -step) < 0.0;

						// Every other gear's driven flag is cleared so that propagation through
						// meshes and partners starts again from the held gear alone.
						for (Gear gear : Gear.allGears) {
							if (gear != held) {
								gear.driven = false;
							}
						}

						for (Gear gear : held.meshed) {
							gear.driveFrom(held);
						}

						if (held.partnerB != null) {
							held.partnerB.powerFrom(held);
						}

						if (held.partnerA != null) {
							held.partnerA.powerFrom(held);
						}

						Gear.resolveMeshes();
					}
				}

				// Below boardY 8, a rightward fling lowers toolMode toward 0. Reaching 1 raises
				// toothChoice to at least 24 and refreshes the charnum digits.
				if (this.view.boardY < 8.0F && this.view.heldPiece == null && this.view.board.gameState == 3) {
					if (this.view.toolMode > 0) {
						GearsRenderer.offsetX = -0.3F;
						if (--this.view.toolMode == 1 && Gear.toothChoice < 24) {
							Gear.toothChoice = 24;
							MainActivity.charnum = String.valueOf(Gear.toothChoice).toCharArray();
						}
					}
				} else if (this.view.boardY > 8.0F && this.view.boardY < 13.0F && this.view.heldPiece == null && this.view.board.gameState == 3) {
					GearsRenderer.offsetY = -0.3F;
					// In toolMode 1 the choice only cycles while above 24, which keeps the 24
					// minimum set on entering that mode.
					if (this.view.toolMode != 1) {
						Gear.cycleToothChoice();
					} else if (Gear.toothChoice > 24) {
						Gear.cycleToothChoice();
					}
				}

				// On the state-7 page view, a rightward fling goes back one page and clears
				// cangonextpack.
				if (this.view.board.gameState == 7 && this.view.board.pageIndex > 0) {
					--this.view.board.pageIndex;
					this.view.activity.cangonextpack = false;
				}

				return true;
			}

			Gear held = this.view.heldPiece;
			if (held != null) {
				float speed = velocityX / 4000.0F;
				if (held.type == 1 && Gear.autoPlay) {
					double percentY = Gear.yToPercent(held.posY);
					// Mirror of the rightward case. velocityX is negative here, so velocityX -2000
					// gives speed -0.5, and -0.7 is added when percentY is below boardY.
					held.clockwise = (held.angularSpeed += percentY < Gear.game.settings.boardY ? speed - 0.2F : 0.2F - speed) < 0.0;

					for (Gear gear : Gear.allGears) {
						if (gear != held) {
							gear.driven = false;
						}
					}

					for (Gear gear : held.meshed) {
						gear.driveFrom(held);
					}

					if (held.partnerB != null) {
						held.partnerB.powerFrom(held);
					}

					if (held.partnerA != null) {
						held.partnerA.powerFrom(held);
					}

					Gear.resolveMeshes();
				}
			}

			if (this.view.boardY < 8.0F && this.view.heldPiece == null && this.view.board.gameState == 3) {
				// A leftward fling raises toolMode, capped at 8, with the same 24-tooth floor on
				// reaching 1.
				if (this.view.toolMode < 8) {
					GearsRenderer.offsetX = 0.3F;
					if (++this.view.toolMode == 1 && Gear.toothChoice < 24) {
						Gear.toothChoice = 24;
						MainActivity.charnum = String.valueOf(Gear.toothChoice).toCharArray();
					}
				}
			} else if (this.view.boardY > 8.0F && this.view.boardY < 13.0F && this.view.heldPiece == null && this.view.board.gameState == 3) {
				GearsRenderer.offsetY = 0.3F;
				// Steps up through 8, 12, 24, 30, 36, 72. Any other value, including 72, stays
				// unchanged, but charnum is still rewritten.
				switch (Gear.toothChoice) {
					case 8:
						Gear.toothChoice = 12;
						break;
					case 12:
						Gear.toothChoice = 24;
						break;
					case 24:
						Gear.toothChoice = 30;
						break;
					case 30:
						Gear.toothChoice = 36;
						break;
					case 36:
						Gear.toothChoice = 72;
				}

				MainActivity.charnum = String.valueOf(Gear.toothChoice).toCharArray();
			}

			if (this.view.board.gameState != 7) {
				return true;
			}

			// pages hold 35 levels each
			if (this.view.activity.mode == LevelMode.classic && this.view.activity.activepack != null && this.view.board.pageIndex * 35 + 35 < this.view.activity.activepack.levelCount) {
				LevelEntry.loadNextPackPage();
				this.view.activity.checkcangonextpack();
				return true;
			}

			// Otherwise pageIndex advances while the level list extends beyond the current page.
			if (this.view.board.pageIndex * 35 + 35 < LevelEntry.levels.size()) {
				++this.view.board.pageIndex;
				this.view.activity.checkcangonextpack();
			}

			return true;
		}

		if (Math.abs(dx) < Math.abs(dy) && Math.abs(dy) > 80.0F && Math.abs(velocityY) > 80.0F) {
			// Upward fling (dy negative). The spin direction depends on whether percentX is above
			// settings.boardX.
			if (dy < 0.0F) {
				Gear held = this.view.heldPiece;
				if (held != null) {
					float speed = velocityY / 4000.0F;
					if (held.type == 1 && Gear.autoPlay) {
						// posX is shifted by 1.6 and scaled to a percentage of boardWidth. With
						// boardWidth 3.2, posX 0 gives 50.
						double percentX = (held.posX - -1.600000023841858) / Gear.boardWidth * 100.0;
						held.clockwise = (held.angularSpeed += percentX > Gear.game.settings.boardX ? speed - 0.2F : 0.2F - speed) < 0.0;

						for (Gear gear : Gear.allGears) {
							if (gear != held) {
								gear.driven = false;
							}
						}

						for (Gear gear : held.meshed) {
							gear.driveFrom(held);
						}

						if (held.partnerB != null) {
							held.partnerB.powerFrom(held);
						}

						if (held.partnerA != null) {
							held.partnerA.powerFrom(held);
						}

						Gear.resolveMeshes();
					}
				}
			} else {
				Gear held = this.view.heldPiece;
				if (held != null) {
					float speed = velocityY / 4000.0F;
					if (held.type == 1 && Gear.autoPlay) {
						double percentX = (held.posX - -1.600000023841858) / Gear.boardWidth * 100.0;
						float step = speed + 0.2F;
						held.clockwise = (held.angularSpeed += percentX > Gear.game.settings.boardX ? step : -step) < 0.0;

						for (Gear gear : Gear.allGears) {
							if (gear != held) {
								gear.driven = false;
							}
						}

						for (Gear gear : held.meshed) {
							gear.driveFrom(held);
						}

						if (held.partnerB != null) {
							held.partnerB.powerFrom(held);
						}

						if (held.partnerA != null) {
							held.partnerA.powerFrom(held);
						}

						Gear.resolveMeshes();
					}
				}
			}

			return true;
		}

		// Diagonal, short or slow flings are left unhandled.
		return false;
	}

	public final GameTouchHandler view;
}
