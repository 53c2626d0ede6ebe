package com.lorvelix.video;

import static android.opengl.GLES20.*;

/**
 * Drawer that multiplies the frame by the alpha of a mask texture stretched over the viewport,
 * so the video shows only where the mask is opaque. It owns the mask texture given to setTexture
 * and deletes it on release or when setTexture replaces it.
 */
public class MaskDrawer extends TextureDrawer {

    private static final String FRAGMENT_BODY =
            "uniform sampler2D uMask;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vMaskCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord) * texture2D(uMask, vMaskCoord).a;\n" +
            "}\n";

    private int maskTexture;

    private MaskDrawer(boolean external) {
        super(external, FRAGMENT_BODY);
    }

    /** Null when the GL program cannot be built. */
    public static MaskDrawer create(boolean external) {
        MaskDrawer drawer = new MaskDrawer(external);
        return drawer.program != 0 ? drawer : null;
    }

    public void setTexture(int textureId) {
        if (maskTexture != 0 && maskTexture != textureId) {
            glDeleteTextures(1, new int[]{maskTexture}, 0);
        }
        maskTexture = textureId;
    }

    @Override
    protected void bindExtraTextures() {
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, maskTexture);
        glUniform1i(glGetUniformLocation(program, "uMask"), 1);
        glActiveTexture(GL_TEXTURE0);
    }

    @Override
    public void release() {
        super.release();
        if (maskTexture != 0) {
            glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = 0;
        }
    }
}
