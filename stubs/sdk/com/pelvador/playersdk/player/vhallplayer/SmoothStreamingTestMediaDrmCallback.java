// Stand-in for the pelvador player SDK: the DRM callback of a smooth streaming source (no DRM here).
package com.pelvador.playersdk.player.vhallplayer;

public class SmoothStreamingTestMediaDrmCallback {
}
