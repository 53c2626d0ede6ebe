// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth) and the QQ app behind it: a share to QQ or QZone
// always completes and is answered through the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        System.out.println("[" + target + "] share " + params);
        listener.onComplete(null);
    }
}
