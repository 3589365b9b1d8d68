// Stand-in for the pelvador live SDK: the VR (panorama) play view; not a GLPlayView, whose size WatchLive fits to its container.
package com.pelvador.vhalllive.playlive;

import android.content.Context;

public class GLVRPlayView extends GLStandInView {

    public GLVRPlayView(Context context) {
        super(context);
    }
}
