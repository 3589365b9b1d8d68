// Stand-in for the pelvador player SDK: the source of one address for its player.
package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;

public class HlsRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.url = url;
    }
}
