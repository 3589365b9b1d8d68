// Stand-in for the pelvador live SDK: the flat play view (a GL surface nothing is drawn on).
package com.pelvador.vhalllive.playlive;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLPlayView extends GLSurfaceView implements GLPlayInterface {
    private int drawMode;
    private boolean headTracker;

    public GLPlayView(Context context) {
        super(context);
    }

    @Override
    public void init(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public void setIsHeadTracker(boolean headTracker) {
        this.headTracker = headTracker;
    }

    @Override
    public void release() {
    }
}
