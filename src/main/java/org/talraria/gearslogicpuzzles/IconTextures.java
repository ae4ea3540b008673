package org.talraria.gearslogicpuzzles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The progress bar on the finish panel: one quad of six vertices, five floats each (x, y, z, u,
 * v). The bar runs from x 0 to x value (0..2) and from y 0 to 1; the right-hand x values sit at
 * indices 5, 10 and 20, which MainActivity sets before it rebuilds the buffer.
 */
public final class IconTextures {
    public float value;
    public final float[] vertices = {
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 1.0f,
            0.0f, 1.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 1.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    public FloatBuffer buffer;

    public IconTextures() {
        // The bar starts empty; the renderer reads the buffer, so it exists from the start.
        buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end of the data, so it is set back to 0 for readers to
        // start at the first float.
        buffer.put(vertices).position(0);
    }
}
