package org.talraria.gearslogicpuzzles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the game and holds the screen state that the activity and the touch handler share.
 * Screens: 1 main menu, 2 classic play, 3 maker, 4 user or own level, 5 moderation, 6 options,
 * 7 level list, 9 pack list. Everything is a solid quad: pieces at their board positions, controls
 * at the touch handler's hit boxes, given in percent of the view (x from the left, y from the top).
 * A ring is a square frame, so the pieces inside it show; each control carries its word.
 */
public final class GearsRenderer implements GLSurfaceView.Renderer {
    // At zoom 1 the board (x -1.6..1.6, y -2.5..2.5) fills the view, seen from this distance.
    private static final float EYE_DISTANCE = 5.0f;
    // One half of a screen switch (fade out, then fade in) takes four frames.
    private static final float FADE_STEP = 0.25f;

    private static final float[] BUTTON = {0.25f, 0.45f, 0.8f};
    private static final float[] ACTIVE = {0.95f, 0.75f, 0.2f};
    private static final float[] OFF = {0.45f, 0.45f, 0.5f};
    private static final float[] GOOD = {0.2f, 0.7f, 0.3f};
    private static final float[] BAD = {0.8f, 0.2f, 0.15f};
    private static final float[] PANEL = {0.15f, 0.2f, 0.3f};
    private static final float[] HINT = {0.6f, 0.85f, 1.0f};
    private static final float[][] BACKGROUNDS = {{0.85f, 0.85f, 0.8f}, {0.3f, 0.32f, 0.36f}};
    // Piece colours by type: 0 the player's gear, 1 motor, 2 gear that must turn, 3, 4 and 8
    // fixed pieces, 5 rack, 6 bonus (7 is unused).
    private static final float[][] TYPE_COLORS = {
            {0.3f, 0.5f, 0.85f}, {0.85f, 0.35f, 0.2f}, {0.25f, 0.65f, 0.3f}, {0.5f, 0.5f, 0.5f},
            {0.35f, 0.35f, 0.4f}, {0.1f, 0.1f, 0.1f}, {0.9f, 0.8f, 0.2f}, {0.5f, 0.5f, 0.5f},
            {0.35f, 0.35f, 0.4f}};

    // Program 0 shades a quad by how far its model turns it from the viewer (the burst sprites
    // spin); program 1, the battery-save choice, draws flat colour; program 2 draws a word, the
    // alpha of its texture (laid over the quad) masking the colour.
    private static final String[] VERTEX_SHADERS = {
            "uniform mat4 uMVPMatrix; uniform mat4 uModel; attribute vec4 aPosition; varying float vShade;"
                    + "void main() { gl_Position = uMVPMatrix * aPosition;"
                    + " vShade = 0.6 + 0.4 * abs(normalize(mat3(uModel) * vec3(0.0, 0.0, 1.0)).z); }",
            "uniform mat4 uMVPMatrix; attribute vec4 aPosition;"
                    + "void main() { gl_Position = uMVPMatrix * aPosition; }",
            "uniform mat4 uMVPMatrix; attribute vec4 aPosition; varying vec2 vTexCoord;"
                    + "void main() { gl_Position = uMVPMatrix * aPosition; vTexCoord = aPosition.xy + 0.5; }"};
    private static final String[] FRAGMENT_SHADERS = {
            "precision mediump float; uniform vec4 uColor; varying float vShade;"
                    + "void main() { gl_FragColor = vec4(uColor.rgb * vShade, uColor.a); }",
            "precision mediump float; uniform vec4 uColor;"
                    + "void main() { gl_FragColor = uColor; }",
            "precision mediump float; uniform vec4 uColor; uniform sampler2D uTexture; varying vec2 vTexCoord;"
                    + "void main() { gl_FragColor = vec4(uColor.rgb, uColor.a * texture2D(uTexture, vTexCoord).a); }"};

    // The camera: the board point the view is centred on.
    public static float offsetX;
    public static float offsetY;
    public static float scrollOffset;
    // Runs when the screen switch ends: 0 none, 1 next level, 4 next user level.
    public static int pendingAction;
    // Frames since the back key was last pressed.
    public static int backTicks;
    public static final float[] viewMatrix = new float[16];
    public static final float[] projectionMatrix = new float[16];
    public static final float[] mvpMatrix = new float[16];
    // Uniform locations per program, indexed by programIndex (2 is the words' program).
    public static final int[] modelHandles = new int[3];
    public static final int[] mvpLocations = new int[3];
    public static final int[] colorLocations = new int[3];
    private static final int[] programs = new int[3];

    public final MainActivity activity;
    public GameTouchHandler settings;
    public int gameState = 1;
    // The animated switch: callers set the target and both flags; the screen fades out (exiting),
    // changes to nextStage, then fades back in (fading).
    public int nextStage;
    public boolean exiting;
    public boolean fading;
    // Scene brightness; it drops while the game is paused and callers restore it to 1.
    public float brightness = 1.0f;
    public int pageIndex;
    public int programIndex;
    public int theme;
    // The last pinch, set by ScaleListener: 0 zooming out, 1 at a zoom limit, 2 zooming in.
    public int mode;
    public boolean hasTwoSides;
    public float aspectRatio;
    // The pack list: topOffset moves from listTop one row (aspectRatio) per pack scrolled past.
    public float listTop;
    public float topOffset;
    // Multiplied by pixel coordinates they give percent of the view.
    public float pixelToPercentX;
    public float pixelToPercentY;
    // Zoom corrections of the touch-to-board mapping.
    public float zoomCorrectionX;
    public float zoomCorrectionY;
    // Pan limits of the camera: x from panMinX to panMaxX, y from panMinY to panMaxY.
    public float panMinX;
    public float panMinY;
    public float panMaxX;
    public float panMaxY;
    public float depth = -1.0f;
    /**
     * The board lies at z = depth, so the eye starts EYE_DISTANCE above it.
     */
    public float eyeZ = depth + EYE_DISTANCE;
    public int fallbackTexture;
    public final float[] modelMatrix = new float[16];
    public boolean finishVisible;
    public boolean makerDone;
    public boolean nextPackOpen;
    public boolean startHint;
    public boolean extraHint;
    public int notUseAnim;
    public float hintY;
    public int lockedSlot;
    public boolean stampBursts;
    public boolean isBusy;
    public boolean animating;
    public boolean isSolved;
    public boolean isLoaded;

    private final float[] hudMatrix = new float[16];
    private final float[] temp = new float[16];
    private final FloatBuffer quad;
    private final FloatBuffer rackBar;
    private final ArrayList<GearSprite> sprites = new ArrayList<>();
    // Each word's texture, width and height in pixels, made the first time the word is drawn.
    private final HashMap<String, int[]> words = new HashMap<>();
    private final Random random = new Random();
    private float visibility = 1.0f;
    private float dim = 1.0f;
    private int burstTicks;

    public GearsRenderer(MainActivity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
        // Two triangles of a unit square centred on the origin; the rack is a thin bar of it.
        this.quad = floats(-0.5f, -0.5f, 0.0f, 0.5f, -0.5f, 0.0f, 0.5f, 0.5f, 0.0f,
                -0.5f, -0.5f, 0.0f, 0.5f, 0.5f, 0.0f, -0.5f, 0.5f, 0.0f);
        this.rackBar = floats(-0.5f, -0.04f, 0.0f, 0.5f, -0.04f, 0.0f, 0.5f, 0.04f, 0.0f,
                -0.5f, -0.04f, 0.0f, 0.5f, 0.04f, 0.0f, -0.5f, 0.04f, 0.0f);
        applyStateScale();
    }

    private static FloatBuffer floats(float... values) {
        // GL reads direct buffers in native byte order, 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The buffer is rewound so GL reads from the first vertex.
        buffer.put(values).position(0);
        return buffer;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        for (int i = 0; i < 3; i++) {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADERS[i]));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADERS[i]));
            // This must come before linking: attribute 0 is what bindVertexAttributes and every
            // other pointer call feed.
            GLES20.glBindAttribLocation(program, 0, "aPosition");
            GLES20.glLinkProgram(program);
            programs[i] = program;
            // Programs 1 and 2 have no uModel, so their location is -1 and uploads to it are
            // ignored.
            modelHandles[i] = GLES20.glGetUniformLocation(program, "uModel");
            mvpLocations[i] = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            colorLocations[i] = GLES20.glGetUniformLocation(program, "uColor");
        }
        // Words are the only pieces that are not opaque; a new surface has none of the old textures.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        words.clear();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // With width 1080, a touch at x 540 is 50 percent.
        pixelToPercentX = 100f / width;
        pixelToPercentY = 100f / height;
        aspectRatio = (float) width / height;
        // Tablets and other wide views get the two-sided layouts.
        hasTwoSides = aspectRatio > 0.6f;
        applyStateScale();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        backTicks++;
        advanceSwitch();
        // While paused it falls 0.05 a frame until it is no longer above 0.4.
        if (activity.gamestop && brightness > 0.4f) {
            brightness -= 0.05f;
        }
        // A hint layout loaded from the server drops in from above the board.
        if (hintY > 0.0f) {
            // It falls 0.1 a frame and stops at exactly 0.
            hintY = Math.max(0.0f, hintY - 0.1f);
        }
        // Keeping burstTicks at 0 outside a finish makes the next finish rebuild the bursts.
        if (!activity.finish) {
            burstTicks = 0;
        }
        look();
        // draw() and the clear colour both multiply by dim.
        dim = brightness * visibility;
        float[] bg = BACKGROUNDS[theme == 1 ? 1 : 0];
        GLES20.glClearColor(bg[0] * dim, bg[1] * dim, bg[2] * dim, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(programs[programIndex]);
        bindVertexAttributes();
        switch (gameState) {
            case 1:
                drawMenu();
                break;
            case 2:
            case 4:
            case 5:
                drawBoard();
                drawPlayControls();
                break;
            case 3:
                drawBoard();
                drawMakerControls();
                break;
            case 6:
                drawOptions();
                break;
            case 7:
                drawLevelList();
                break;
            case 9:
                drawPackList();
                break;
        }
        // Overlays are not dimmed by the pause.
        dim = visibility;
        if (activity.gamestop) {
            drawPause();
        } else if (activity.isalertExtra) {
            rect(50, 55, 35, 14, PANEL);
            rect(!hasTwoSides ? 68 : 63, 59, 8, 5, GOOD, "Add helper");
            rect(!hasTwoSides ? 29 : 34, 59, 8, 5, BAD, "Cancel");
        }
    }

    /**
     * Starts the animated switch to screen s.
     */
    public void setScreenState(int s) {
        nextStage = s;
        exiting = true;
        fading = true;
    }

    // Steps the switch one frame. At the end of the fade-out the screen changes and the pending
    // action is handed to the UI thread (it starts a level, which touches views and timers).
    private void advanceSwitch() {
        if (exiting) {
            visibility -= FADE_STEP;
            // The screen changes on the frame visibility reaches 0 (the fourth), so the new screen
            // first appears dark.
            if (visibility <= 0.0f) {
                visibility = 0.0f;
                exiting = false;
                gameState = nextStage;
                // It is cleared before posting, so each switch runs its action at most once.
                int action = pendingAction;
                pendingAction = 0;
                if (action == 1) {
                    activity.runOnUiThread(activity::startNEXTlvl);
                } else if (action == 4) {
                    activity.runOnUiThread(activity::startNEXTUSERlvl);
                }
            }
        } else if (fading || visibility < 1.0f) {
            visibility = Math.min(1.0f, visibility + FADE_STEP);
            // min clamps to exactly 1.0, so this equality is reached.
            if (visibility == 1.0f) {
                fading = false;
            }
        }
    }

    /**
     * Clears the finish effects of the last completion: bursts, the unused-gear badge, the
     * next-pack button and the maker's done mark.
     */
    public void resetEffects() {
        burstTicks = 0;
        notUseAnim = 0;
        animating = false;
        stampBursts = false;
        makerDone = false;
    }

    /**
     * Zoom back to the whole board, in the touch handler too.
     */
    public void resetView() {
        settings.zoomFactor = 4.0f;
        settings.pinchScale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        updateCamera(0.0f);
    }

    /**
     * zoom runs from 0 (whole board) to -1.498; the view shows 1 / (1 - zoom) of the board, the
     * same scale as the touch handler's pinchScale.
     */
    public void updateCamera(float zoom) {
        float scale = 1.0f - zoom;
        // The board stays at z = depth; zoom -1 gives scale 2, with the eye 2.5 above the board
        // showing half of it.
        eyeZ = depth + EYE_DISTANCE / scale;
        // The camera centre may move until the view edge meets the board edge: at scale 2 the view
        // spans ±0.8, so x runs -0.8..0.8. At zoom 0 both limits are 0 and look() pins the camera
        // to the centre.
        panMaxX = 1.6f - 1.6f / scale;
        panMinX = -panMaxX;
        panMaxY = 2.5f - 2.5f / scale;
        panMinY = -panMaxY;
        zoomCorrectionX = 1.0f - 1.0f / scale;
        zoomCorrectionY = zoomCorrectionX;
        look();
    }

    /**
     * The camera follows a dragged piece at (x, y) so it stays inside the zoomed view.
     */
    public void applyTransform(float x, float y) {
        // The piece may lie up to 80% of the half view from the camera centre before the camera
        // moves. At scale 2 that is 0.64 in x and 1.0 in y.
        float marginX = (1.6f - panMaxX) * 0.8f;
        float marginY = (2.5f - panMaxY) * 0.8f;
        offsetX = Math.max(x - marginX, Math.min(offsetX, x + marginX));
        offsetY = Math.max(y - marginY, Math.min(offsetY, y + marginY));
        look();
    }

    /**
     * Sets the projection (the board fills the view at zoom 1) and the percent grid of the
     * controls, then re-applies the camera.
     */
    public void applyStateScale() {
        float near = 1.0f;
        // Half extents at the near plane are scaled by near / EYE_DISTANCE, so at EYE_DISTANCE
        // they reach ±1.6 by ±2.5: 1.6 * 1 / 5 = 0.32 at near 1. At zoom -1.498 the eye is 5 /
        // 2.498, about 2.0, from the board, still beyond the near plane.
        Matrix.frustumM(projectionMatrix, 0, -1.6f * near / EYE_DISTANCE, 1.6f * near / EYE_DISTANCE,
                -2.5f * near / EYE_DISTANCE, 2.5f * near / EYE_DISTANCE, near, 20.0f);
        // Bottom 100 and top 0 make y grow downward, like the touch percentages.
        Matrix.orthoM(hudMatrix, 0, 0.0f, 100.0f, 100.0f, 0.0f, -1.0f, 1.0f);
        look();
    }

    // Keeps the camera inside its pan limits and looks straight down at it.
    private void look() {
        // Clamping here covers every caller, including a drag that pushed the offsets past the
        // limits.
        offsetX = Math.max(panMinX, Math.min(offsetX, panMaxX));
        offsetY = Math.max(panMinY, Math.min(offsetY, panMaxY));
        // The target lies straight below the eye on -z, with y up, so board y points up the
        // screen.
        Matrix.setLookAtM(viewMatrix, 0, offsetX, offsetY, eyeZ, offsetX, offsetY, -5.0f - eyeZ, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Scrolls the pack list by dy, between its top and the row that shows the last pack.
     */
    public void scrollBy(float dy) {
        // Only packs beyond the fifth scroll. With 8 packs the bottom is 3 rows below listTop;
        // with 5 or fewer the list does not move.
        float bottom = listTop + Math.max(0, activity.packlist.size() - 5) * aspectRatio;
        topOffset = Math.max(listTop, Math.min(topOffset + dy, bottom));
    }

    /**
     * Moves the pack list to the nearest whole row.
     */
    public void snapScroll() {
        // This rounds to whole rows, then scrollBy(0) clamps into range.
        topOffset = listTop + Math.round((topOffset - listTop) / aspectRatio) * aspectRatio;
        scrollBy(0.0f);
    }

    public void bindVertexAttributes() {
        GLES20.glEnableVertexAttribArray(0);
        // Stride 12: three floats per vertex.
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 12, quad);
    }

    /**
     * Pieces are solid colours, so a variant picks its outline rather than texture coordinates:
     * the rack (type 5) is a thin bar, every other piece the plain square.
     */
    public void setVariantTexCoords(int variant) {
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 12, variant == 5 ? rackBar : quad);
    }

    // Uploads the current model and MVP matrices and draws the bound quad in colour c.
    private void draw(float[] c, float shade) {
        int p = programIndex;
        GLES20.glUniformMatrix4fv(modelHandles[p], 1, false, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocations[p], 1, false, mvpMatrix, 0);
        float k = dim * shade;
        GLES20.glUniform4f(colorLocations[p], c[0] * k, c[1] * k, c[2] * k, 1.0f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    // A quad on the board: centre (x, y), size w by h, turned by angle degrees.
    private void quad(double x, double y, float w, float h, float angle, float[] c, float shade) {
        // The quad is scaled first, then turned, then moved, so w and h lie along the piece's own
        // axes.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, (float) x, (float) y, depth);
        Matrix.rotateM(modelMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(modelMatrix, 0, w, h, 1.0f);
        // multiplyMM must not write into either of its inputs, so the view product goes through
        // temp first.
        Matrix.multiplyMM(temp, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, temp, 0);
        draw(c, shade);
    }

    // A control: centre (cx, cy) and half sizes in percent of the view, as the hit boxes are.
    private void rect(float cx, float cy, float hw, float hh, float[] c) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, cx, cy, 0.0f);
        // The unit quad spans -0.5..0.5, so it is scaled by twice the half sizes.
        Matrix.scaleM(modelMatrix, 0, hw * 2.0f, hh * 2.0f, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, hudMatrix, 0, modelMatrix, 0);
        draw(c, 1.0f);
    }

    // A control and its word.
    private void rect(float cx, float cy, float hw, float hh, float[] c, String text) {
        rect(cx, cy, hw, hh, c);
        word(cx, cy, hw, hh, text, c);
    }

    // A word centred on (cx, cy), as large as fits in the half sizes hw by hh (85% of the width,
    // 60% of the height, at most 4% of the view high); dark on a light colour c, white on a dark.
    private void word(float cx, float cy, float hw, float hh, String text, float[] c) {
        int[] t = words.get(text);
        if (t == null) {
            // The platform draws the word once, white on clear, into a bitmap kept as a texture.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(48.0f);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.WHITE);
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // t[0] is filled by glGenTextures below; the 4 extra pixels give a 2-pixel margin on
            // each side.
            t = new int[]{0, (int) Math.ceil(paint.measureText(text)) + 4, metrics.descent - metrics.ascent + 4};
            Bitmap bitmap = Bitmap.createBitmap(t[1], t[2], Bitmap.Config.ARGB_8888);
            // ascent is negative, so a baseline at 2 - ascent puts the tallest glyphs 2 pixels
            // below the top.
            new Canvas(bitmap).drawText(text, 2.0f, 2.0f - metrics.ascent, paint);
            GLES20.glGenTextures(1, t, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // Once uploaded, the pixels live on in the texture.
            bitmap.recycle();
            // Each distinct text keeps its texture until a new surface clears the map.
            words.put(text, t);
        }
        // Bitmap pixels to view pixels, keeping the word's shape.
        float scale = Math.min(Math.min(1.7f * hw / (t[1] * pixelToPercentX), 1.2f * hh / (t[2] * pixelToPercentY)), 4.0f / (t[2] * pixelToPercentY));
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, cx, cy, 0.0f);
        // The quad's y = -0.5 edge samples the bitmap's first row, and the HUD's y grows downward,
        // so the word stands upright.
        Matrix.scaleM(modelMatrix, 0, t[1] * pixelToPercentX * scale, t[2] * pixelToPercentY * scale, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, hudMatrix, 0, modelMatrix, 0);
        // Luminance weights. ACTIVE gives 0.75 and gets dark ink (0.1); GOOD gives 0.51 and gets
        // white.
        float k = (0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2] > 0.6f ? 0.1f : 1.0f) * dim;
        // uTexture is never set, so it samples texture unit 0, the default active unit, where this
        // bind lands.
        GLES20.glUseProgram(programs[2]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t[0]);
        GLES20.glUniformMatrix4fv(mvpLocations[2], 1, false, mvpMatrix, 0);
        GLES20.glUniform4f(colorLocations[2], k, k, k, 1.0f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        // draw() uses programIndex's uniform locations, so the scene's program must be current
        // again.
        GLES20.glUseProgram(programs[programIndex]);
    }

    private void drawPiece(Gear g) {
        if (g instanceof Rack) {
            ((Rack) g).draw();
            // Attribute 0 is pointed back at the plain quad for the next piece.
            bindVertexAttributes();
            return;
        }
        float[] c = g.locked || g.pendingMove ? BAD : TYPE_COLORS[g.type];
        // Turning pieces are brighter; higher layers are darker.
        float shade = (g.driven ? 1.0f : 0.75f) - 0.12f * (g.layer - 1);
        if (g instanceof BonusSprite) {
            // A bar from posX to posX + span, as thick as its touch band.
            double span = ((BonusSprite) g).span;
            quad(g.posX + span / 2, g.posY, (float) span, 0.14f, 0.0f, g == Gear.activeGear ? ACTIVE : c, shade);
            return;
        }
        float size = (float) g.radius * 2.0f;
        if (g instanceof FixedGear) {
            // Four bars from the ring's inner reach to its teeth, turned with it.
            double inner = ((FixedGear) g).reachLimit;
            for (int side = 0; side < 4; side++) {
                double a = Math.toRadians(g.angle + side * 90);
                // Each bar is centred midway between inner and radius, radius - inner wide and a
                // full diameter long. With radius 1 and inner 0.6, the centres are 0.8 out and the
                // bars 0.4 wide.
                quad(g.posX + (g.radius + inner) / 2 * Math.cos(a), g.posY + (g.radius + inner) / 2 * Math.sin(a),
                        (float) (g.radius - inner), size, (float) g.angle + side * 90, g == Gear.activeGear ? ACTIVE : c, shade);
            }
            return;
        }
        if (g == Gear.activeGear) {
            // Drawn first and 0.06 larger on each side, it shows as a rim around the piece.
            quad(g.posX, g.posY, size + 0.12f, size + 0.12f, (float) g.angle, ACTIVE, 1.0f);
        }
        quad(g.posX, g.posY, size, size, (float) g.angle, c, shade);
    }

    private void drawMenu() {
        for (Gear g : Gear.savedGears) {
            drawPiece(g);
        }
        rect(50, 58, 27, 8, GOOD, "Play");
        rect(50, 79, 21, 6, BUTTON, "Options");
        rect(hasTwoSides ? 71 : 77, 89, 7, 6, BUTTON, activity.islogin ? "Sign out" : "Sign in");
        rect(hasTwoSides ? 28 : 20, 89, 7, 6, activity.music ? ACTIVE : OFF, "Music");
    }

    // The pieces, with the hint layout under them while it is shown.
    private void drawBoard() {
        if (activity.showhint && Gear.spareGears != null) {
            for (Gear g : Gear.spareGears) {
                quad(g.posX, g.posY + hintY, (float) g.radius * 2.0f, (float) g.radius * 2.0f, 0.0f, HINT, 0.8f);
            }
        }
        for (Gear g : Gear.allGears) {
            drawPiece(g);
        }
    }

    private void drawPlayControls() {
        float pauseX = !hasTwoSides ? 9 : isSolved ? 16 : 11;
        float hintX = !hasTwoSides ? 23 : !isSolved ? 27 : 33;
        boolean finish = activity.finish;
        LevelMode m = activity.mode;
        // The level's number sits at the top centre, on the moderation screen's plate.
        float[] plate = BACKGROUNDS[theme == 1 ? 1 : 0];
        if (gameState == 5) {
            rect(20, 4, 4, 5, MainActivity.canmoveall ? ACTIVE : BUTTON, "Move");
            rect(90, 5, 5, 5, BUTTON, "Levels");
            rect(4, 3.5f, 4, 3.5f, BUTTON, "Restart");
            if (m == LevelMode.moder) {
                rect(78, 4, 5, 3, GOOD, "Publish");
                rect(31, 5, 5, 5, BAD, "Delete");
                rect(50, 3.5f, 4, 3.5f, OFF);
                plate = OFF;
            }
        } else if (m == LevelMode.mylevel) {
            rect(pauseX, 3, 6, 3, BUTTON, "Pause");
            if (finish) {
                rect(50, 50, 6, 7, GOOD, "Restart");
            } else {
                rect(22, 4, 5, 5, MainActivity.canmoveall ? ACTIVE : BUTTON, "Move");
            }
            if (!activity.mylevelsend) {
                rect(finish ? 92 : 91, 4, finish ? 5 : 4, 5, BUTTON, "Send");
            }
        } else {
            if (!finish) {
                rect(pauseX, 3, 6, 3, BUTTON, "Pause");
                rect(hintX, 3.5f, 5, 3.5f, activity.havehint ? (extraHint ? ACTIVE : GOOD) : OFF, "Hint");
            }
            if (gameState == 2 && !finish && activity.extragear > 0 && m == LevelMode.classic && MainActivity.curlvl > 1) {
                rect(40, 3.5f, 5, 3.5f, GOOD, "Helper");
            }
            if (finish) {
                drawFinish();
            }
        }
        if (MainActivity.charnum != null) {
            word(50, 3.5f, 4, 3.5f, new String(MainActivity.charnum), plate);
        }
        drawLayerButtons(Gear.activeGear != null ? Gear.activeGear : Gear.lastSelected);
    }

    // The finish panel: classic levels get the full panel, user levels the next-level button.
    private void drawFinish() {
        rect(90, 4, 10, 6, finishVisible ? ACTIVE : BUTTON, "Result");
        if (gameState == 4) {
            rect(50, 50, 10, 12, GOOD, "Next");
        } else if (finishVisible) {
            // The next-pack button shows once the next pack is open.
            animating = nextPackOpen;
            rect(50, 55, 46, 40, PANEL);
            // The score above its progress bar, once the completion has counted it.
            if (MainActivity.charscore != null) {
                word(50, 24, 40, 6, new String(MainActivity.charscore), PANEL);
            }
            rect(50, 34, 40, 2, OFF);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 10.0f, 36.0f, 0.0f);
            // The stride of 20 reads three floats out of every five; the negative y scale flips
            // the vertices in y.
            Matrix.scaleM(modelMatrix, 0, 40.0f, -4.0f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, hudMatrix, 0, modelMatrix, 0);
            GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 20, activity.progressBar.buffer);
            draw(GOOD, 1.0f);
            // Attribute 0 goes back to the quad before the next rect.
            bindVertexAttributes();
            if (startHint) {
                rect(50, 50, 16.5f, 12.5f, ACTIVE);
            }
            rect(50, 50, 15, 11, GOOD, "Next");
            rect(15, 50, 11, 10, BUTTON, "Levels");
            rect(76, 50, 9, 10, BUTTON, "Share");
            if (stampBursts) {
                rect(80, 71, 10, 6, ACTIVE, "Try hard");
            } else {
                rect(50, 70, 12, 7, BUTTON, "Restart");
            }
            if (!isBusy) {
                rect(77, 70, 9, 8, BUTTON, "Scores");
                rect(22, 70, 9, 8, BUTTON, "Awards");
            }
            if (animating) {
                rect(80, 86, 10, 6, GOOD, "Next pack");
            }
            if (notUseAnim > 0) {
                // grow goes from 1/20 to 1 over 20 frames, then holds.
                float grow = Math.min(notUseAnim, 20) / 20.0f;
                rect(50, 86, 10 * grow, 4 * grow, ACTIVE);
                if (notUseAnim < 20) {
                    notUseAnim++;
                }
            }
        }
        // Bursts fly up and fall for two seconds after each completion.
        if (burstTicks++ == 0) {
            sprites.clear();
            for (int i = 0; i < 24; i++) {
                sprites.add(new GearSprite(this, random.nextFloat() * 6.0f - 3.0f, -12.0f));
            }
        }
        if (burstTicks < 120) {
            for (GearSprite sprite : sprites) {
                GearSprite.draw(sprite);
            }
        }
    }

    // The layer buttons on the left edge: one detach button, or layers 3, 2 and 1 from the top.
    private void drawLayerButtons(Gear target) {
        if (!activity.havesloy || target == null || target.direction != 0) {
            return;
        }
        if (MainActivity.canunlock) {
            rect(6.5f, 62, 6.5f, 5, BUTTON, "Detach");
        } else {
            for (int layer = 1; layer <= 3; layer++) {
                // Layers 1, 2 and 3 sit at y 85, 77 and 69.
                rect(6.5f, 93 - layer * 8, 6.5f, 5, lockedSlot == layer ? ACTIVE : BUTTON, "Layer " + layer);
            }
        }
    }

    private void drawMakerControls() {
        // The tools: a new level, gravity, moving every piece, the tooth count (plate), slide
        // directions (the magnet), turn directions (the arrow), save; below, the groups 1 to 3.
        rect(7, 4, 4, 5, BUTTON, "New");
        rect(20, 4, 4, 5, MainActivity.gravity ? ACTIVE : BUTTON, "Gravity");
        rect(33, 4, 4, 5, MainActivity.canmoveall ? ACTIVE : BUTTON, "Move");
        rect(50, 3.5f, 3, 3, OFF, new String(MainActivity.charnum));
        rect(67, 4, 4, 5, GameTouchHandler.magnetToggled ? ACTIVE : BUTTON, "Magnet");
        rect(73, 4, 4, 5, MainActivity.btn_arrow ? ACTIVE : BUTTON, "Arrow");
        rect(91, 4, 4, 5, makerDone ? ACTIVE : GOOD, "Save");
        rect(10, 97, 4, 3, GameTouchHandler.group1Toggled ? ACTIVE : BUTTON, "Group 1");
        rect(23, 97, 4, 3, GameTouchHandler.group2Toggled ? ACTIVE : BUTTON, "Group 2");
        rect(32, 97, 4, 3, GameTouchHandler.group3Toggled ? ACTIVE : BUTTON, "Group 3");
        Gear g = Gear.activeGear;
        if (g != null) {
            if (g.partnerA == null && g.partnerB == null) {
                rect(6.5f, 50, 6.5f, 5, BUTTON, "Delete");
            }
            if ((g.type == 2 && g.teeth != 72) || g.type == 1) {
                rect(6.5f, 22, 6.5f, 5, BUTTON, "Faster");
                rect(6.5f, 32, 6.5f, 5, BUTTON, "Slower");
            }
            if (MainActivity.canunlock) {
                rect(6.5f, 62, 6.5f, 5, BUTTON, "Detach");
            } else {
                for (int layer = 1; layer <= 3; layer++) {
                    rect(6.5f, 93 - layer * 8, 6.5f, 5, lockedSlot == layer ? ACTIVE : BUTTON, "Layer " + layer);
                }
            }
        }
    }

    private void drawOptions() {
        rect(50, 87, 7, 5, BUTTON, "Website");
        rect(hasTwoSides ? 15 : 10, 8, 7, 5, BUTTON, "Back");
        rect(50, 22, 32, 10, GOOD, "User levels");
        rect(25.5f, 37, 22.5f, 8, BUTTON, "Make a level");
        rect(75, 37, 23, 8, BUTTON, "My levels");
        rect(78, 89, 6, 5, BUTTON, "Cloud");
        rect(24, 89, 7, 6, programIndex == 1 ? ACTIVE : OFF, "Fast mode");
        rect(!hasTwoSides ? 31 : 26, 55, 5, 5, theme == 0 ? ACTIVE : BUTTON, "Light");
        rect(69, 55, 5, 5, theme == 1 ? ACTIVE : BUTTON, "Dark");
    }

    // 35 cells a page, 5 columns by 7 rows, as MainActivity.lvllisttouchDOWN walks them; a level
    // done with helper gears shows in the hint colour.
    private void drawLevelList() {
        for (int i = 0; i < 35 && LevelEntry.levels != null; i++) {
            int index = pageIndex * 35 + i;
            if (index >= LevelEntry.levels.size()) {
                break;
            }
            LevelEntry entry = LevelEntry.levels.get(index);
            // Columns are 14 percent apart from 20 on two-sided views, 21.2 apart from 9
            // otherwise.
            float x = hasTwoSides ? 20 + (i % 5) * 14 : 9 + (i % 5) * 21.2f;
            // A completed level keeps its colour even when it is the current one.
            rect(x, 18 + (i / 5) * 10, 6, 5, entry.completed ? (entry.helpGearCount > 0 ? HINT : GOOD) : index == MainActivity.curlvl ? ACTIVE : BUTTON, String.valueOf(index + 1));
        }
        rect(hasTwoSides ? 70 : 79, 93.5f, 10, 6.5f, activity.cangonextpack ? GOOD : BUTTON, "Next");
        rect(hasTwoSides ? 30 : 21, 93.5f, 10, 6.5f, BUTTON, "Back");
    }

    // Six rows 16.5 percent apart; each row's bar shows the pack's progress, its button whether
    // it is open.
    private void drawPackList() {
        // Rows scrolled, possibly fractional. Pack i sits at (i + 1 - rows) * 16.5 and is shown
        // only between 10 and 100.
        float rows = (topOffset - listTop) / aspectRatio;
        float buttonX = hasTwoSides ? 74 : 85;
        // The bar ends 1 percent left of the button: at buttonX 74, barHalf 29 spans 5..63 and the
        // button starts at 64.
        float barHalf = (buttonX - 16) / 2;
        for (int i = 0; i < activity.packlist.size(); i++) {
            float y = (i + 1 - rows) * 16.5f;
            if (y < 10.0f || y > 100.0f) {
                continue;
            }
            PuzzlePack pack = activity.packlist.get(i);
            rect(5 + barHalf, y, barHalf, 5, OFF);
            // A pack with no levels shows an empty bar rather than dividing by zero.
            float done = pack.levelCount > 0 ? (float) pack.completedCount / pack.levelCount : 0.0f;
            // Centre and half width both scale with done, so the fill grows from the bar's left
            // edge at 5.
            rect(5 + barHalf * done, y, barHalf * done, 5, GOOD);
            word(5 + barHalf, y, barHalf, 5, pack.name, OFF);
            rect(buttonX, y, 10, 6, pack == activity.activepack ? ACTIVE : pack.isUnlocked() ? BUTTON : BAD, pack.isUnlocked() ? "Play" : "Locked");
        }
        // Back shows only while the list is within 0.3 of its top.
        if (Math.abs(listTop - topOffset) < 0.3f) {
            rect(50, 8, 8, 6, BUTTON, "Back");
        }
        rect(36, 88, 6, 6, BUTTON, "Down");
        rect(63, 88, 6, 6, BUTTON, "Up");
    }

    private void drawPause() {
        rect(50, 45, 40, 42, PANEL);
        rect(50, 16, 10, 10, BUTTON, "Menu");
        rect(30, 32, 8, 10, activity.music ? ACTIVE : OFF, "Music");
        rect(30, 50, 8, 10, BUTTON, "Levels");
        rect(70, 50, 11, 9, GOOD, "Resume");
        rect(30, 67, 8, 10, BUTTON, "Mail");
        rect(70, 67, 8, 10, BUTTON, gameState == 4 && activity.mode == LevelMode.mylevel ? "Delete" : "Restart");
    }
}
