// Stand-in for MobSDK, the base of ShareSDK: nothing to start.
package com.mob;

import android.content.Context;

public class MobSDK {

    /**
     * The context is ignored here, where MobSDK's init readies the SDK that ShareSDK calls rely
     * on.
     */
    public static void init(Context context) {
    }
}
