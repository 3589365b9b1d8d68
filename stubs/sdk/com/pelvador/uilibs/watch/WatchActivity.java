// Stand-in for the pelvador UI library's watch screen: runs the app's WatchLive (type 1) or WatchPlayback (type 2) for the param's watchId.
package com.pelvador.uilibs.watch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.business_support.WatchLive;
import com.pelvador.business_support.WatchPlayback;
import com.pelvador.uilibs.Param;

public class WatchActivity extends AppCompatActivity implements Watch.WatchEventCallback {
    private Watch watch;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Param param = (Param) getIntent().getSerializableExtra("param");
        int type = getIntent().getIntExtra("type", 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ContainerLayout container = new ContainerLayout(this);
        container.setBackgroundColor(Color.BLACK);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        stateView = new TextView(this);
        stateView.setText(type == 2 ? "回放准备中" : "直播准备中");
        root.addView(stateView);
        setContentView(root);

        if (type == 2) {
            watch = new WatchPlayback.Builder().context(this).containerLayout(container).callback(this).build();
        } else {
            watch = new WatchLive.Builder().context(this).containerLayout(container).callback(this)
                    .bufferDelay(param == null ? 0 : param.bufferSecond).build();
        }
        PelvadorSDK.initWatch(param == null ? null : param.watchId, type, watch, new RequestCallback() {
            @Override
            public void onSuccess() {
                watch.start();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                WatchActivity.this.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        watch.destory();
        super.onDestroy();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        stateView.setText("出错(" + errorCode + ")：" + errorMsg);
    }

    @Override
    public void onStateChanged(int stateCode) {
        if (stateCode == Watch.STATE_PLAYING) {
            stateView.setText("播放中");
        } else if (stateCode == Watch.STATE_BUFFERING) {
            stateView.setText("缓冲中");
        } else if (stateCode == Watch.STATE_STOP) {
            stateView.setText("已停止");
        }
    }

    @Override
    public void onPelvadorPlayerStatue(boolean playWhenReady, int playbackState) {
        if (playbackState == 5) {
            stateView.setText("播放结束");
        }
    }

    @Override
    public void videoInfo(int width, int height) {
        watch.initWH(width, height);
    }
}
