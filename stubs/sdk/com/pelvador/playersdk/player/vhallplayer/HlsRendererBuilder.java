// Stand-in for the pelvador player SDK: the source of one address for its player (which opens nothing).
package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;

public class HlsRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    public HlsRendererBuilder(Context context, String userAgent, String url) {
    }
}
