// Stand-in for the pelvador player SDK: the source of one address for its player (which opens nothing).
package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;

public class SmoothStreamingRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, SmoothStreamingTestMediaDrmCallback drmCallback) {
    }
}
