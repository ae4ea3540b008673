/*
 * Handles pinch zoom only in game states 2 to 5. The zoom factor is multiplied by each pinch and
 * clamped to [4, 5.498], which sets pinchScale and the camera. board.mode becomes 1 at either
 * limit, 2 while zooming in, and 0 while zooming out.
 */
package org.talraria.gearslogicpuzzles;

import android.view.ScaleGestureDetector;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public ScaleListener(GameTouchHandler view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		if (this.view.board.gameState != 2 && this.view.board.gameState != 4 && this.view.board.gameState != 5 && this.view.board.gameState != 3) {
			return true;
		} else {
			float scaleFactor = detector.getScaleFactor();
			// ignore tiny pinch changes
			if (!(Math.abs(1.0F - scaleFactor) > 0.04F)) {
				return true;
			} else {
				this.view.zoomFactor *= scaleFactor;
				// Example: 5.4 times 1.05 gives 5.67, which clamps to 5.498 and sets mode 1.
				this.view.zoomFactor = Math.max(4.0F, Math.min(this.view.zoomFactor, 5.498F));
				this.view.pinchScale = this.view.zoomFactor - 3.0F;
				this.view.board.updateCamera(4.0F - this.view.zoomFactor);
				if (this.view.zoomFactor != 4.0F && this.view.zoomFactor != 5.498F) {
					if (scaleFactor > 1.0F) {
						this.view.board.mode = 2;
						return true;
					}

					this.view.board.mode = 0;
				} else {
					this.view.board.mode = 1;
				}

				return true;
			}
		}
	}

	public final GameTouchHandler view;
}
