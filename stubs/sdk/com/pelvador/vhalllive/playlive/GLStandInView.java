// Stand-in for the pelvador live SDK: what its play views share, a GL surface of the video's size that nothing
// is drawn on.
package com.pelvador.vhalllive.playlive;

import android.content.Context;
import android.opengl.GLSurfaceView;

abstract class GLStandInView extends GLSurfaceView implements GLPlayInterface {

    GLStandInView(Context context) {
        super(context);
    }

    @Override
    public void init(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void setDrawMode(int drawMode) {
    }

    @Override
    public void setIsHeadTracker(boolean headTracker) {
    }

    @Override
    public void release() {
    }
}
