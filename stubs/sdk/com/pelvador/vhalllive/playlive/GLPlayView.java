// Stand-in for the pelvador live SDK: the flat play view.
package com.pelvador.vhalllive.playlive;

import android.content.Context;

public class GLPlayView extends GLStandInView {

    public GLPlayView(Context context) {
        super(context);
    }
}
