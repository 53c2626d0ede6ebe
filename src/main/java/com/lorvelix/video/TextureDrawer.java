/*
 * Each instance compiles one GL program when it is constructed. The program joins the shared
 * vertex shader with a fragment body, behind a header chosen by the external flag. If compiling or
 * linking fails, program stays 0, and the create methods check for that. Per frame, callers set
 * the transform matrix and scale, then call draw with a texture id and viewport. Subclasses add
 * samplers through bindExtraTextures. release deletes the program and resets it to 0.
 */
package com.lorvelix.video;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

/**
 * Draws a texture (an external OES video frame, or a plain 2D texture) into a viewport
 * rectangle. The SurfaceTexture transform matrix is applied to the texture coordinates, and the
 * scale shrinks the sampled area around its centre, so a scale below 1 crops that axis.
 * Needs a current GL context; use DrawerFactory or MaskDrawer.create to build one.
 */
public class TextureDrawer {
    private static final String TAG = "video-log";

    /**
     * aPosition spans -1..1, and (p * uScale + 1) * 0.5 maps it into 0..1. Example: with scaleX
     * 0.5, x = -1 gives 0.25 and x = 1 gives 0.75, so only the middle half is sampled. vMaskCoord
     * ignores the matrix and the scale, and flips y so the top-left corner maps to (0, 0).
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "uniform vec2 uScale;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vMaskCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "  vTexCoord = (uTexMatrix * vec4((aPosition * uScale + 1.0) * 0.5, 0.0, 1.0)).xy;\n" +
            "  vMaskCoord = vec2(aPosition.x + 1.0, 1.0 - aPosition.y) * 0.5;\n" +
            "}\n";

    /**
     * Declares neither precision nor uTexture; the constructor's header supplies both, so any
     * fragment body depends on that header.
     */
    static final String FRAGMENT_BODY =
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Direct, native-order memory is needed for a client-side vertex pointer. put leaves the
     * position at the end, so draw must rewind it.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(GlUtils.QUAD_COORDS.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(GlUtils.QUAD_COORDS);

    protected int program;
    private final int textureTarget;
    /**
     * Identity by default, so a plain 2D texture draws without a call to setTransformMatrix.
     */
    private final float[] transformMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private float scaleX = 1f, scaleY = 1f;

    protected TextureDrawer(boolean external, String fragmentBody) {
        // An external source needs the OES extension and a samplerExternalOES uniform; both
        // headers name the sampler uTexture.
        textureTarget = external ? GL_TEXTURE_EXTERNAL_OES : GL_TEXTURE_2D;
        String header = external
                ? "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES uTexture;\n"
                : "precision mediump float;\nuniform sampler2D uTexture;\n";
        program = createProgram(VERTEX_SHADER, header + fragmentBody);
    }

    private static int loadShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = {0};
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            VideoLog.error(TAG, "Shader compile failed: " + glGetShaderInfoLog(shader));
            // The failed shader is deleted here, and 0 tells createProgram to stop.
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Returns 0 when a shader does not compile or the program does not link. */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        // Deleting shader 0 is ignored by GL, so both can be deleted even when only one compiled.
        if (vertex == 0 || fragment == 0) {
            glDeleteShader(vertex);
            glDeleteShader(fragment);
            return 0;
        }
        int program = glCreateProgram();
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        glLinkProgram(program);
        // Attached shaders stay alive until the program is deleted, so they can be flagged for
        // deletion right after linking.
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        int[] status = {0};
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            VideoLog.error(TAG, "Program link failed: " + glGetProgramInfoLog(program));
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setTransformMatrix(float[] matrix) {
        // Copies the first 16 floats, so the caller may reuse its array, and a shorter array
        // throws.
        System.arraycopy(matrix, 0, transformMatrix, 0, 16);
    }

    public void draw(int textureId, Viewport viewport) {
        glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
        // glUniform calls act on the current program, so glUseProgram has to come before them.
        glUseProgram(program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(textureTarget, textureId);
        glUniform1i(glGetUniformLocation(program, "uTexture"), 0);
        glUniformMatrix4fv(glGetUniformLocation(program, "uTexMatrix"), 1, false, transformMatrix, 0);
        glUniform2f(glGetUniformLocation(program, "uScale"), scaleX, scaleY);
        // Runs after unit 0 is bound; MaskDrawer uses unit 1 and switches back to unit 0.
        bindExtraTextures();
        int position = glGetAttribLocation(program, "aPosition");
        // Rewinds the shared buffer before GL reads it.
        QUAD.position(0);
        glEnableVertexAttribArray(position);
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, QUAD);
        // Draws the four quad corners as one triangle fan.
        glDrawArrays(GL_TRIANGLE_FAN, 0, 4);
        glDisableVertexAttribArray(position);
        GlUtils.checkGlError("TextureDrawer.draw");
    }

    /** Hook for subclasses that sample more textures. */
    protected void bindExtraTextures() {
    }

    public void release() {
        // Guarded by the check, so calling release twice is harmless.
        if (program != 0) {
            glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Fields feed glViewport directly: pixels, with the origin at the bottom-left of the surface.
     */
    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
