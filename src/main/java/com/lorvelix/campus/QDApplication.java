/*
 * On process start, stores the application context in a static field for code that has no Context
 * of its own, such as AppManager. It then sets up the image loader, the two config stores, the
 * engine, the URI router and TCAgent, in that order.
 */
package com.lorvelix.campus;

import android.app.Application;
import android.content.Context;

import com.lorvelix.common.util.ConfigCache;
import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.deeplink.UriRouteHandler;
import com.lorvelix.deeplink.UriRouter;
import com.lorvelix.engine.EngineController;
import com.lorvelix.utils.ChannelUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

/**
 * The application: keeps the app context and sets up what every screen uses.
 */
public class QDApplication extends Application {
    /**
     * Null until onCreate runs, so getContext must not be called earlier.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the init calls below can already use getContext.
        context = getApplicationContext();
        initImageLoader();
        HyConfigPrefs.init();
        ConfigCache.init();
        EngineController.getInstance().init(this);
        UriRouter.getInstance().register(new UriRouteHandler());
        TCAgent.init(this, "YOUR_TD_APP_ID", ChannelUtil.getChannel(this));
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Images are cached in memory and in an "images" folder of the cache dir, with no size
        // limit on the disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
                .defaultDisplayImageOptions(options)
                .build();
        // This must run before any screen asks ImageLoader to show an image.
        ImageLoader.getInstance().init(config);
    }
}
