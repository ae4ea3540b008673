/*
 * Draws one small coloured quad and then advances its drift, bob and spin, so its state changes
 * once for every frame it is drawn.
 */
package org.talraria.gearslogicpuzzles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.Random;

public final class GearSprite {
    public float bobOffset;
    public float bobSpeed;
    public float driftSpeed;
    public final GearsRenderer renderer;
    public final float blue;
    public final float green;
    public final float red;
    public float rotation;
    public float x;
    public float y;

    /**
     * Each value comes from a fresh Random: colour channels and bobSpeed in [0,1), rotation in
     * [0,12), driftSpeed in [-0.5,0.5).
     */
    public GearSprite(GearsRenderer renderer, float x, float y) {
        this.renderer = renderer;
        this.green = new Random().nextFloat();
        this.red = new Random().nextFloat();
        this.blue = new Random().nextFloat();
        this.rotation = new Random().nextFloat() * 12f;
        this.bobSpeed = new Random().nextFloat();
        this.driftSpeed = new Random().nextFloat() - 0.5f;
        this.x = x;
        this.y = y;
    }

    public static void draw(GearSprite sprite) {
        GearsRenderer r = sprite.renderer;
        Matrix.setIdentityM(r.modelMatrix, 0);
        float[] m = r.modelMatrix;
        float scale = 0.2f;
        // scaleM followed by translateM scales the translation too, so a sprite at x 1 is placed
        // 0.2 across and its y is shrunk to a tenth.
        Matrix.scaleM(m, 0, 0.2f, scale / 2.0F, 1f);
        Matrix.translateM(m, 0, sprite.x + sprite.driftSpeed, sprite.y - sprite.bobOffset + sprite.bobSpeed, -2.5f);
        if (r.programIndex == 0) {
            GLES20.glUniformMatrix4fv(GearsRenderer.modelHandles[0], 1, false, m, 0);
        }

        Matrix.rotateM(r.modelMatrix, 0, sprite.rotation - 2.0F, 0.0F, 1.0F, 0.0F);
        Matrix.rotateM(r.modelMatrix, 0, sprite.rotation, 1.0F, 0.0F, 0.0F);
        float[] mvpMatrix = GearsRenderer.mvpMatrix;
        // The product goes into the renderer's shared static mvpMatrix, which each draw
        // overwrites.
        Matrix.multiplyMM(mvpMatrix, 0, GearsRenderer.projectionMatrix, 0, r.modelMatrix, 0);
        GLES20.glUniformMatrix4fv(GearsRenderer.mvpLocations[r.programIndex], 1, false, mvpMatrix, 0);
        GLES20.glUniform4f(GearsRenderer.colorLocations[r.programIndex], sprite.red, sprite.green, sprite.blue, 1.0F);
        GLES20.glDrawArrays(4, 0, 6);
        sprite.rotation += 11f;
        float current = sprite.driftSpeed;
        float step = 0.03f;
        // Drift steps 0.03 toward zero each frame and x moves by the new value: 0.1 gives 0.07,
        // 0.04, 0.01, then -0.02, and it then flips near zero.
        if (current > 0f) {
            sprite.x += current -= step;
            sprite.driftSpeed = current;
        } else {
            sprite.x += current += step;
            sprite.driftSpeed = current;
        }
        current = sprite.bobSpeed;
        // With bobSpeed 0.1 and offset 0, y rises by 0.52, 0.49, 0.46 and 0.43 while bobSpeed
        // falls to -0.02. After that only bobOffset grows, 0.1 per frame, which lowers the drawn
        // position.
        if (current > sprite.bobOffset) {
            sprite.y += 0.45F + (sprite.bobSpeed = current - 0.03F);
        } else {
            sprite.bobOffset += 0.1F;
        }
    }
}
