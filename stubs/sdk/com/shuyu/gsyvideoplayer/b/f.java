// Stand-in for GSYVideoPlayer's lock listener (scrambled name kept): the screen lock was toggled.
package com.shuyu.gsyvideoplayer.b;

import android.view.View;

public interface f {
    void a(View view, boolean lock);
}
