// Stand-in for GSYVideoPlayer's lock listener: the screen lock was toggled.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
