// Stand-in for the pelvador player SDK: the source of one file address for its player.
package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;
import android.net.Uri;

public class ExtractorRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.uri = uri;
    }
}
