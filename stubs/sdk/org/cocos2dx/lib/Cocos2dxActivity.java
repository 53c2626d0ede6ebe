// Stand-in for cocos2d-x's Cocos2dxActivity (org.cocos2dx.lib): the game screen's base. It puts a ResizeLayout with
// the GL view (from onCreateView) as the content, runs "GL thread" work on the main looper, and, where the engine's
// boot script would, tells the app's bridge that the scene can load a game (see Cocos2dxJavascriptJavaBridge).
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.ui.activity.QDActivity;

public abstract class Cocos2dxActivity extends QDActivity {
    private static Cocos2dxActivity sContext;
    private final Handler glHandler = new Handler(Looper.getMainLooper());
    protected ResizeLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new ResizeLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.callApp("startLoadGame", "");
            }
        });
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /** The engine's screen capture: here the content frame drawn into a bitmap. */
    public void screenClip(UICallBack<Bitmap> callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mFrameLayout.getWidth(), 1), Math.max(mFrameLayout.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mFrameLayout.draw(new Canvas(bitmap));
        callback.onSuccess(bitmap);
    }

    @Override
    protected void onDestroy() {
        glHandler.removeCallbacksAndMessages(null);
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }
}
