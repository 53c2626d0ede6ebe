package com.lorvelix.video;

/**
 * Builds the plain drawer; external selects an OES (SurfaceTexture) source. Null when the GL
 * program cannot be built.
 */
public class DrawerFactory {

    public static TextureDrawer create(boolean external) {
        TextureDrawer drawer = new TextureDrawer(external, TextureDrawer.FRAGMENT_BODY);
        return drawer.program != 0 ? drawer : null;
    }
}
