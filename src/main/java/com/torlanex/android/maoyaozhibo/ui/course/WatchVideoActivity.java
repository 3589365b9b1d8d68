/*
 * Plays one video from the "url" extra in a StandardGSYVideoPlayer, with rotation and fullscreen
 * handled through OrientationUtils. Rotation stays off until the player reports it is prepared,
 * which also sets started. started and paused then decide whether configuration changes reach the
 * player and whether the player is released on destroy. Both the on-screen back button and system
 * back return to portrait and leave window fullscreen first, and they close the screen only from
 * the normal view.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class WatchVideoActivity extends BaseActivity {
    private String url, title;

    private StandardGSYVideoPlayer player;

    /**
     * started becomes true once playback is prepared; paused follows onPause and onResume.
     */
    private boolean started = false, paused = false;

    private OrientationUtils orientationUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watch_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        GSYVideoManager.instance().setVideoType(this, 2);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        if (!url.contains("http")) {
            url = "http://" + url;
        }

        player = findViewById(R.id.detail_player);

        //设置旋转
        orientationUtils = new OrientationUtils(this, player);

        orientationUtils.setEnable(false);//关闭自动横竖屏控制

        new GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(url)
                .setCacheWithPlay(false)
                .setVideoTitle("示例生活，艺术人生")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        orientationUtils.setEnable(true);//开始播放了才能旋转和全屏
                        // Marks playback as started, so onDestroy releases the player and rotation
                        // changes are passed on.
                        started = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    // Locking the screen turns rotation off, and unlocking turns it back on.
                    orientationUtils.setEnable(!lock);
                }
            }
        }).build(player);

        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
                // In window fullscreen this press only leaves fullscreen; the activity finishes
                // only from the normal view.
                if (GSYVideoManager.backFromWindowFull(WatchVideoActivity.this)) {
                    return;
                }
                finish();
            }
        });

        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                // Enters fullscreen in the activity window after resolveByClick has turned the
                // screen to landscape.
                player.startWindowFullscreen(WatchVideoActivity.this, true, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pauses whichever player is current, which may be the fullscreen one rather than the one
        // in the layout.
        player.getCurrentPlayer().onVideoPause();
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        // Resumes the current player; clearing paused lets rotation changes reach the player
        // again.
        player.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player is released only if it reached onPrepared.
        if (started) {
            player.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes are passed to the player only after playback has started and while the
        // activity is not paused.
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (started && !paused)
            player.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
    }
}
