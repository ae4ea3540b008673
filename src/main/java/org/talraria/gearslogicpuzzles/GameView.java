/*
 * Builds the OpenGL ES 2 view for a level and links its renderer and touch handler to each other.
 * It also publishes the renderer through Gear.game, where GameTimer reads the game state.
 */
package org.talraria.gearslogicpuzzles;

import android.opengl.GLSurfaceView;

public final class GameView extends GLSurfaceView {
    public final GearsRenderer renderer;
    public final GameTouchHandler touchHandler;

    public GameView(MainActivity activity, int levelNumber) {
        super(activity);
        // Must come before setRenderer, which creates the context with this version.
        setEGLContextClientVersion(2);
        renderer = new GearsRenderer(activity, levelNumber);
        Gear.game = renderer;
        setRenderer(renderer);
        touchHandler = new GameTouchHandler(activity, renderer);
        renderer.settings = touchHandler;
        setOnTouchListener(touchHandler);
    }

    public final void hideSystemUi() {
        setSystemUiVisibility(4871);
    }
}
