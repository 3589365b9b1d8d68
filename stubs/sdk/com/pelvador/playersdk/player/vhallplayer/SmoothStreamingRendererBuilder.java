// Stand-in for the pelvador player SDK: the source of one address for its player.
package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;

public class SmoothStreamingRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    private final String url;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, SmoothStreamingTestMediaDrmCallback drmCallback) {
        this.url = url;
    }
}
