// Stand-in for the pelvador live SDK: a view the live player draws into (implemented by views).
package com.pelvador.vhalllive.playlive;

public interface GLPlayInterface {
    void init(int width, int height);

    void setDrawMode(int drawMode);

    void setIsHeadTracker(boolean headTracker);

    void release();
}
