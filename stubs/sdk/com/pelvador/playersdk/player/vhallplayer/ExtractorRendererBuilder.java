// Stand-in for the pelvador player SDK: the source of one file address for its player (which opens nothing).
package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;
import android.net.Uri;

public class ExtractorRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
    }
}
