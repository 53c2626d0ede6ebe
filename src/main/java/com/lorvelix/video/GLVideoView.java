/*
 * Plays a MediaPlayer into a Surface built on an external OES texture and draws each decoded frame
 * with a TextureDrawer onto a GLSurfaceView that renders only when a new frame arrives. Player
 * setup, start, release, mask changes, drawer swaps and surface teardown are posted with
 * queueEvent, so they run on the GL thread alongside onSurfaceChanged and onDrawFrame and share
 * mediaPlayer, drawer, textureId and surface there. onSurfaceChanged builds the drawer, texture
 * and Surface, while initPlayer builds the player and attaches the Surface if it already exists,
 * so either may come first. calcViewport recomputes a centered viewport whenever the video size,
 * surface size, fit mode, drawer or mask changes.
 */
package com.lorvelix.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lorvelix.video.TextureDrawer.Viewport;

import java.io.IOException;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

/**
 * Video view that plays a MediaPlayer into a SurfaceTexture and draws it
 * on a GLSurfaceView, optionally through a mask bitmap.
 */
public class GLVideoView extends GLSurfaceView
        implements SurfaceTexture.OnFrameAvailableListener,
        GLSurfaceView.Renderer {

    private static final String TAG = "video-log";

    /**
     * isPlayerActive treats IDLE, INITIALIZED and ERROR as states in which the player must not be
     * queried or started.
     */
    private static final int STAT_IDLE = 0;
    private static final int STAT_INITIALIZED = 1;
    private static final int STAT_PREPARED = 2;
    private static final int STAT_STARTED = 3;
    private static final int STAT_PAUSED = 4;
    private static final int STAT_PLAYBACK_COMPLETED = 5;
    private static final int STAT_ERROR = 6;

    private Uri uri = null;
    /**
     * Written inside queued GL-thread runnables and player callbacks, and read by the public
     * getters on whatever thread calls them.
     */
    private volatile int playerState = STAT_IDLE;
    protected MediaPlayer mediaPlayer = null;
    /**
     * Milliseconds to seek to once prepared when above zero; getCurrentPosition overwrites it, so
     * a later initPlayer resumes from the last read position, and releasePlayer and reset zero it.
     */
    private int startPosition = 0;

    /**
     * Set by onSurfaceCreated and onSurfaceChanged and cleared first thing in surfaceDestroyed;
     * start refuses to run while it is false.
     */
    protected volatile boolean surfaceReady = false;
    protected SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    /**
     * Zero means no OES texture exists; onSurfaceChanged rebuilds the texture, SurfaceTexture and
     * Surface whenever it is zero.
     */
    protected int textureId = 0;
    protected TextureDrawer drawer = null;
    protected Viewport viewport = new Viewport();
    /**
     * Refilled from the SurfaceTexture on every frame and handed to the drawer to map texture
     * coordinates.
     */
    protected float [] transformMatrix = new float[16];

    /**
     * While true, calcViewport uses maskAspect instead of the video ratio and applyMaskScale
     * narrows the drawer scale.
     */
    private boolean maskActive = false;
    private boolean muted = false;
    private boolean autoPlay = false;
    /**
     * Width over height of the current mask bitmap, reset to 1 when the mask is cancelled.
     */
    private float maskAspect = 1.0f;
    /**
     * Base scale handed to the drawer; applyMaskScale divides one axis of it when a mask is
     * active.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;

    /**
     * True makes the viewport cover the whole surface, cropping overflow; false keeps the whole
     * frame visible with bars on two sides.
     */
    protected boolean fitView = false;
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    protected int videoWidth = 0;
    protected int videoHeight = 0;

    public interface PreparedListener {
        void onPrepared();
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface ErrorListener {
        /**
         * The result is returned to MediaPlayer; false marks the error unhandled, and MediaPlayer
         * then calls its completion listener.
         */
        boolean onError(int what, int extra);
    }

    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    public interface SeekListener {
        /**
         * Receives the player's position in milliseconds read after the seek finished.
         */
        void onSeekComplete(int position);
    }

    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private SeekListener seekListener;

    /**
     * Both methods run on the GL thread from setMaskBitmap: onDrawerReady after the mask is
     * cancelled, onMaskDrawerReady after a mask is applied and the drawer is a MaskDrawer.
     */
    public interface MaskCallback {
        void onDrawerReady(TextureDrawer drawr);
        void onMaskDrawerReady(MaskDrawer drawr);
    }

    /**
     * Requests GLES 2.0 and an RGBA8888 config with a 16-bit depth buffer and no stencil, on a
     * translucent surface placed above the window; GLSurfaceView needs the version and config set
     * before setRenderer, and the render mode only after it.
     */
    public GLVideoView(Context context, AttributeSet set) {
        super(context, set);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setZOrderOnTop(true);
        VideoLog.debug(TAG, "GLVideoView: Construction successed!");
    }

    /**
     * Stored only; it takes effect on the next initPlayer.
     */
    public void setUri(Uri uri) { this .uri = uri; }
    public void setStartPosition(int start) { this.startPosition = start; }

    public void setParams(Uri uri, int startPos) {
        this.uri = uri;
        this.startPosition = startPos;
    }

    /**
     * The flag is kept for players made later by initPlayer; the live volume changes now only when
     * the player has been prepared.
     */
    public void setMute(boolean mute) {
        muted = mute;
        if (isPlayerActive()) {
            if (mute) mediaPlayer.setVolume(0, 0);
            else mediaPlayer.setVolume(1, 1);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void show() {
        if (getVisibility() != VISIBLE) setVisibility(VISIBLE);
        initPlayer();
    }

    /**
     * Runs on the GL thread: discards any existing player, builds a new one with listeners and
     * mute applied, and starts an asynchronous prepare that continues in onPrepared. The Surface
     * is attached here only if onSurfaceChanged has already made it; otherwise onSurfaceChanged
     * attaches it later. An IOException from setDataSource is reported to errorListener as
     * MEDIA_ERROR_IO with extra -1.
     */
    public void initPlayer() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                VideoLog.debug(TAG, "initPlayer...");
                if (uri == null) {
                    VideoLog.warn(TAG, "initPlayer: uri is null");
                    return;
                }
                VideoLog.debug(TAG, "initPlayer: uri = " + uri.toString());
                if (mediaPlayer != null) {
                    VideoLog.debug(TAG, "initPlayer: >>>>>>>do release mMediaPlayer");
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Back to IDLE so isPlayerActive stays false until onPrepared marks the new player
                // PREPARED.
                playerState = STAT_IDLE;
                mediaPlayer = new MediaPlayer();
                attachPlayerListeners();
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                }
                try {
                    mediaPlayer.setDataSource(getContext(), uri);
                    mediaPlayer.prepareAsync();
                    if (surface != null) {
                        mediaPlayer.setSurface(surface);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    VideoLog.error(TAG, "initPlayer: failed!");
                    if (errorListener != null) {
                        errorListener.onError(MediaPlayer.MEDIA_ERROR_IO, -1);
                    }
                }
            }
        });
    }

    /**
     * Wires the MediaPlayer callbacks to update playerState and forward to the listener fields,
     * which are read at callback time so later set calls still take effect; does nothing without a
     * player.
     */
    protected void attachPlayerListeners() {
        if (mediaPlayer == null) return ;
        // prepared
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoLog.debug(TAG, "onPrepared...");
                playerState = STAT_PREPARED;
                // A width of zero falls back to a 720x1280 portrait frame so calcViewport gets a
                // nonzero height.
                if (mediaPlayer.getVideoWidth() != 0) {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                } else {
                    videoHeight = 1280;
                    videoWidth = 720;
                }
                // If the surface has not been sized yet, surfaceHeight is zero and calcViewport
                // returns early; onSurfaceChanged recomputes later.
                calcViewport(viewport, surfaceWidth, surfaceHeight, videoWidth, videoHeight, fitView);
                if (startPosition > 0) {
                    mediaPlayer.seekTo(startPosition);
                }
                // start is queued and plays only if the GL surface is ready; otherwise
                // onSurfaceChanged retries when autoPlay is set.
                if (autoPlay) start();
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        // completion
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoLog.debug(TAG, "onCompletion...");
                playerState = STAT_PLAYBACK_COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        // error
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoLog.error(TAG, "onError: (w, e) = (" + what + ", " + extra + ")");
                playerState = STAT_ERROR;
                return errorListener != null && errorListener.onError(what, extra); }
        });
        // info listener
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                VideoLog.info(TAG, "onInfo: (w, e) = (" + what + ", " + extra + ")");
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return false;
            }
        });
        // seek complete
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                VideoLog.debug(TAG, "onSeekComplete");
                if (seekListener != null) {
                    seekListener.onSeekComplete(mp.getCurrentPosition());
                }
            }
        });
    }


    /**
     * Needs a prepared player and a GL surface. A request made too early is logged and dropped,
     * not retried. onPrepared and onSurfaceChanged call this again when autoPlay is set.
     */
    public void start() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // True in PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED with a ready surface,
                // the states from which MediaPlayer accepts start.
                if (isReadyToStart()) {
                    playerState = STAT_STARTED;
                    mediaPlayer.start();
                } else {
                    VideoLog.warn(TAG, "start: can not start in " + playerState);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and returns 0 when the player is inactive; a successful read is
     * also saved to startPosition so a new initPlayer resumes there.
     */
    public int getCurrentPosition () {
        int time = 0;
        if (isPlayerActive()) {
            startPosition = time = mediaPlayer.getCurrentPosition();
        } else {
            VideoLog.warn(TAG, "getCurrentPosition: Can not get current position in " + playerState);
        }
        return time;
    }

    /**
     * Returns 0 while the player is inactive, as getCurrentPosition does.
     */
    public int getDuration() {
        int time = 0;
        if (isPlayerActive()) {
            time = mediaPlayer.getDuration();
        } else {
            VideoLog.warn(TAG, "getDuration: Can not get duration in " + playerState);
        }
        return time;
    }

    /**
     * Queued, so the player is still present until the GL thread runs this; zeroing startPosition
     * makes the next initPlayer start from the beginning.
     */
    public void releasePlayer() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                playerState = STAT_IDLE;
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                startPosition = 0;
            }
        });
    }

    /**
     * Hiding a SurfaceView destroys its surface, which brings surfaceDestroyed to free the texture
     * and drawer, while the player is freed by releasePlayer.
     */
    public void release() {
        VideoLog.debug(TAG, "release...");
        setVisibility(GONE);
        releasePlayer();
    }

    /**
     * Releases only when there is a player or drawer, then clears the mask flag, start position
     * and every listener; uri, mute, autoPlay and fit mode are kept.
     */
    public void reset() {
        if (mediaPlayer != null || drawer != null) {
            release();
        }
        maskActive = false;
        startPosition = 0;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        seekListener = null;
    }

    public boolean isReadyToStart() {
        return isPlayerActive() && surfaceReady; }

    /**
     * True once the player has reached PREPARED or any later state without an error.
     */
    public boolean isPlayerActive() {
        return mediaPlayer != null && playerState != STAT_ERROR &&
                playerState != STAT_IDLE && playerState != STAT_INITIALIZED;
    }

    public void setMaskBitmap(Bitmap bitmap, boolean destroy) {
        setMaskBitmap(bitmap, destroy, null);
    }

    /**
     * Refused while there is no drawer, that is before the first onSurfaceChanged or after
     * surfaceDestroyed. The upload runs on the GL thread because it needs the GL context; a null
     * bitmap cancels the mask, and a non-null one is uploaded as a new 2D texture whose width over
     * height becomes the mask aspect.
     */
    public synchronized void setMaskBitmap(final Bitmap bitmap, final boolean destroy, final MaskCallback callback) {
        if (drawer == null) {
            VideoLog.error(TAG, "setMaskBitmap after release!");
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    VideoLog.info(TAG, "Cancel Mask Bitmap!");
                    setMaskTexture(0, 1);
                    if (callback != null) {
                        callback.onDrawerReady(drawer);
                    }
                } else {
                    VideoLog.info(TAG, "Use Mask Bitmap!");
                    int[] texId = {0};
                    glGenTextures(1, texId, 0);
                    glBindTexture(GL_TEXTURE_2D, texId[0]);
                    GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                    // For example a 720x1280 bitmap gives 720 / 1280 = 0.5625.
                    float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
                    setMaskTexture(texId[0], aspect);
                    if (callback != null && drawer instanceof MaskDrawer) {
                        callback.onMaskDrawerReady((MaskDrawer) drawer);
                    }
                    // The pixels were copied into the texture above, so the bitmap can be recycled
                    // when the caller passed destroy.
                    if (destroy) bitmap.recycle();
                }
            }
        });
    }

    /**
     * Texture id zero switches a MaskDrawer back to a plain drawer from DrawerFactory; a nonzero
     * id swaps in a MaskDrawer only when the current drawer is not one, otherwise it rebinds the
     * texture. Either way the viewport is recomputed, since maskActive changes the ratio
     * calcViewport uses.
     */
    public synchronized void setMaskTexture(int textureId, float aspect) {
        VideoLog.info(TAG, "setMaskTexture... ");
        if (textureId == 0) {
            if (drawer instanceof MaskDrawer) {
                drawer.release();
                drawer = DrawerFactory.create(true);
            }
            maskActive = false;
        } else {
            if (!(drawer instanceof MaskDrawer)) {
                drawer.release();
                MaskDrawer maskDrawer = MaskDrawer.create(true);
                assert maskDrawer != null : "Drawer Create Failed!";
                maskDrawer.setTexture(textureId);
                drawer = maskDrawer;
            } else {
                ((MaskDrawer) drawer).setTexture(textureId);
            }
            maskActive = true;
        }
        maskAspect = aspect;
        calcViewport(viewport, surfaceWidth, surfaceHeight, videoWidth, videoHeight, fitView);
    }

    public int getCurrentStatus() { return playerState; }

    protected MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setFitView(boolean fit) {
        fitView = fit;
        calcViewport(viewport, surfaceWidth, surfaceHeight, videoWidth, videoHeight, fitView);
    }

    public void setPreparedListener(PreparedListener l) {
        preparedListener = l;
    }

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setInfoListener(InfoListener l) {
        infoListener = l;
    }

    public void setSeekCompletionListener(SeekListener l) {
        seekListener = l;
    }

    /**
     * Swaps drawers on the GL thread and releases the old one; ignored when no drawer exists yet,
     * and passing the current drawer again is ignored so it is not released while still in use.
     */
    public void setTextureRenderer(final TextureDrawer drawer) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (GLVideoView.this.drawer == null) {
                    VideoLog.error(TAG, "Invalid Drawer!");
                } else if (GLVideoView.this.drawer != drawer) {
                    GLVideoView.this.drawer.release();
                    GLVideoView.this.drawer = drawer;
                    calcViewport(viewport, surfaceWidth, surfaceHeight, videoWidth, videoHeight, fitView);
                }
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        VideoLog.debug(TAG, "onSurfaceCreated...");
        surfaceReady = true;
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_STENCIL_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        VideoLog.debug(TAG, String.format(Locale.getDefault(), "onSurfaceChanged: (w, h) = (%d, %d)", w, h));
        surfaceReady = true;
        if (drawer == null) {
            drawer = DrawerFactory.create(true);
        }
        if (drawer == null) {
            VideoLog.error(TAG, "Create Drawer Failed!");
            return;
        }
        if (textureId == 0 || surfaceTexture == null) {
            textureId = GlUtils.createOesTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
                // Resumes a player that surfaceDestroyed paused, or starts one prepared before the
                // surface existed.
                if (autoPlay) start();
            }
        }
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        if (w != 0 && h != 0) {
            surfaceWidth = w;
            surfaceHeight = h;
        } else {
            surfaceWidth = 1080;
            surfaceHeight = 1920;
        }
        calcViewport(viewport, surfaceWidth, surfaceHeight, videoWidth, videoHeight, fitView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VideoLog.debug(TAG, "surfaceCreated: ...");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        VideoLog.debug(TAG, "surfaceChanged: ....");
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VideoLog.debug(TAG, "surfaceDestroyed...");
        surfaceReady = false;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (isPlayerActive()) {
                    mediaPlayer.pause();
                    // Paused rather than released, so a recreated surface can resume the same
                    // player.
                    playerState = STAT_PAUSED;
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                if (textureId != 0) {
                    int[] texId = {textureId};
                    glDeleteTextures(1, texId, 0);
                    textureId = 0;
                }
                if (drawer != null) {
                    drawer.release();
                    drawer = null;
                    // The mask goes with the drawer; the next onSurfaceChanged creates a plain
                    // drawer, so a mask must be set again.
                    maskActive = false;
                }
            }});
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            glClear(GL_COLOR_BUFFER_BIT);
            // The GL viewport covers the whole surface; placement of the frame is left to the
            // drawer through the computed viewport.
            glViewport(0, 0, surfaceWidth, surfaceHeight);
            surfaceTexture.getTransformMatrix(transformMatrix);
            drawer.setTransformMatrix(transformMatrix);
            drawer.draw(textureId, viewport);
        }
    }

    /**
     * Leaves the viewport unchanged when frameH or height is zero. Example with a 1080x1920
     * surface and a 1920x1080 video: ratio 1.7778, scaleType 3.16; fit gives 3413x1920 at x -1166,
     * y 0, and not fit gives 1080x607 at x 0, y 656.
     */
    protected void calcViewport(Viewport view, int width, int height, int frameW, int frameH, boolean fit) {
        VideoLog.debug(TAG, "calcViewport...");
        if (frameH == 0 || height == 0) return;
        float videoRatio = (float) frameW / (float) frameH;
        if (maskActive) {
            applyMaskScale();
            videoRatio = maskAspect;
        } else if (drawer != null) {
            drawer.setScale(scaleX, scaleY);
        }
        // Above 1 the frame is wider than the surface relative to its height; at 1 or below it is
        // as tall or taller.
        float scaleType = videoRatio / ((float) width / (float) height);
        int viewW, viewH;
        if (fit) {
            if (scaleType > 1) {
                viewH = height;
                viewW = (int) (videoRatio * viewH);
            } else {
                viewW = width;
                viewH = (int) (viewW / videoRatio);
            }
        } else {
            if (scaleType > 1) {
                viewW = width;
                viewH = (int) (viewW / videoRatio);
            } else {
                viewH = height;
                viewW = (int) (viewH * videoRatio);
            }
        }
        view.width = viewW;
        view.height = viewH;
        // Offsets turn negative when fit makes the viewport larger than the surface, centering the
        // crop.
        view.x = (width - view.width) / 2;
        view.y = (height - view.height) / 2;
        VideoLog.info(TAG, String.format(Locale.getDefault(), "View port: %d, %d, %d, %d", view.x, view.y, view.width, view.height));
    }

    /**
     * Divides one scale axis by the ratio of video aspect to mask aspect; a 1920x1080 video under
     * a square mask gives 1.7778, so the X scale becomes 0.5625, and a 720x1280 video gives
     * 0.5625, so the Y scale becomes 0.5625.
     */
    private void applyMaskScale() {
        float videoRatio = (float) videoWidth / (float) videoHeight;
        float scaleRatio = videoRatio / maskAspect;
        if (scaleRatio > 1) {
            drawer.setScale(scaleX / scaleRatio, scaleY);
        } else {
            drawer.setScale(scaleX, scaleRatio * scaleY);
        }
    }

}
