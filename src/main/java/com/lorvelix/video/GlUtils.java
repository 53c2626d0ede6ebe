/*
 * Static GL helpers shared by the video code: a full-screen quad, a logger that drains glGetError,
 * and creation of the external OES texture a SurfaceTexture writes into. The GL calls need a
 * current GL context on the calling thread.
 */
package com.lorvelix.video;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

public class GlUtils {
    private static final String TAG = "video-log";

    /**
     * Corners in normalized device coordinates, two floats per vertex, counter-clockwise from
     * bottom-left.
     */
    public static final float QUAD_COORDS[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, 1.0f
    };

    /**
     * glGetError returns one pending error flag per call, so the loop logs each in turn until none
     * remain, stopping after 32 to bound the loop.
     */
    public static void checkGlError(String tag) {
        int error;
        for (int i = 0; (error = glGetError()) != GL_NO_ERROR && i < 32 ; ++ i) {
            String str_error;
            switch (error) {
                case GL_INVALID_ENUM:
                    str_error = "invalid enum";
                    break;
                case GL_INVALID_FRAMEBUFFER_OPERATION:
                    str_error = "invalid framebuffer operation";
                    break;
                case GL_INVALID_OPERATION:
                    str_error = "invalid operation";
                    break;
                case GL_INVALID_VALUE:
                    str_error = "invalid value";
                    break;
                case GL_OUT_OF_MEMORY:
                    str_error = "out of memory";
                    break;
                default:
                    str_error = "unknown error";
            }
            VideoLog.error(TAG, String.format("After tag \"%s\" glGetError %s(0x%x) ", tag, str_error, error));
        }
    }

    private static void setTexParams(int target, int filterType, int wrapType) {
        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, filterType);
        glTexParameteri(target, GL_TEXTURE_MAG_FILTER, filterType);
        glTexParameteri(target, GL_TEXTURE_WRAP_S, wrapType);
        glTexParameteri(target, GL_TEXTURE_WRAP_T, wrapType);
    }

    /**
     * External OES textures take linear filtering and clamp-to-edge wrapping here; the new texture
     * is left bound to GL_TEXTURE_EXTERNAL_OES.
     */
    public static int createOesTexture() {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, textures[0]);
        setTexParams(GL_TEXTURE_EXTERNAL_OES, GL_LINEAR, GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
