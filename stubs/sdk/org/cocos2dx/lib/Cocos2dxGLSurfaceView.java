// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (org.cocos2dx.lib): the game's GL view. No engine draws into it
// here (no renderer is set, so no GL thread starts).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
