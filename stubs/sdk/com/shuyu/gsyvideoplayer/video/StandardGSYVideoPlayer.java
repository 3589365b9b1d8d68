// Stand-in for GSYVideoPlayer's standard player view: title, back, play and fullscreen buttons; no engine, so
// nothing is drawn. The first tap on play counts as prepared.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final ImageView backButton, startButton, fullscreenButton;
    private final TextView titleView;
    private String url, title;
    private GSYSampleCallBack callback;
    private boolean prepared, playing, resumeOnReturn, fullscreen;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        backButton = addButton(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        startButton = addButton(android.R.drawable.ic_media_play, Gravity.CENTER);
        fullscreenButton = addButton(android.R.drawable.ic_menu_crop, Gravity.BOTTOM | Gravity.END);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this stub a tap only flips the icon, while GSYVideoPlayer's start button
                // loads the url and calls onPrepared when its engine is ready, not on the tap.
                if (url == null) {
                    return;
                }
                setPlaying(!playing);
                if (!prepared) {
                    prepared = true;
                    if (callback != null) {
                        callback.onPrepared(url, title, StandardGSYVideoPlayer.this);
                    }
                }
            }
        });
    }

    private ImageView addButton(int icon, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        startButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setUp(String url, String title, GSYSampleCallBack callback) {
        this.url = url;
        this.title = title;
        this.callback = callback;
        titleView.setText(title);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** The player showing: this one, also in fullscreen. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        // GSYVideoPlayer returns its separate fullscreen player while one is shown, but this stub
        // has no such copy.
        return this;
    }

    public void onVideoPause() {
        resumeOnReturn = playing;
        setPlaying(false);
    }

    public void onVideoResume(boolean seek) {
        if (resumeOnReturn) {
            setPlaying(true);
        }
    }

    public void release() {
        setPlaying(false);
        prepared = false;
        if (fullscreen) {
            fullscreen = false;
            GSYVideoManager.instance().setFullPlayer(null, null);
        }
    }

    /** Enters fullscreen. */
    public StandardGSYVideoPlayer startWindowFullscreen(Activity activity, boolean actionBar, boolean statusBar) {
        // This stub only flags this view and registers it with the manager, while GSYVideoPlayer
        // builds a separate fullscreen player in the activity's window and returns that player.
        fullscreen = true;
        GSYVideoManager.instance().setFullPlayer(activity, this);
        return this;
    }

    public void quitFullscreen() {
        if (!fullscreen) {
            return;
        }
        fullscreen = false;
        GSYVideoManager.instance().setFullPlayer(null, null);
        if (callback != null) {
            callback.onQuitFullscreen(url, title, this);
        }
    }

    /** Follows a rotation: fullscreen in landscape, back in portrait. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils, boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!fullscreen) {
                startWindowFullscreen(activity, actionBar, statusBar);
            }
        } else {
            quitFullscreen();
        }
    }
}
