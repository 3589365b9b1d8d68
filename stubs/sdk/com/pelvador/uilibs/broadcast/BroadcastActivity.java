// Stand-in for the pelvador UI library's broadcast screen: shows the room and title and a start/stop toggle; nothing is captured or pushed.
package com.pelvador.uilibs.broadcast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvador.uilibs.Param;

public class BroadcastActivity extends AppCompatActivity {
    private boolean living;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Param param = (Param) getIntent().getSerializableExtra("param");
        String title = getIntent().getStringExtra("title");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(TextUtils.isEmpty(title) ? "直播" : title);
        root.addView(titleView);
        TextView roomView = new TextView(this);
        root.addView(roomView);
        final TextView stateView = new TextView(this);
        root.addView(stateView);
        final Button toggle = new Button(this);
        toggle.setText("开始直播");
        root.addView(toggle);
        Button close = new Button(this);
        close.setText("退出");
        root.addView(close);
        setContentView(root);

        // Broadcasting needs a room and the token of the streaming service.
        boolean ready = param != null && !TextUtils.isEmpty(param.broId) && !TextUtils.isEmpty(param.broToken);
        roomView.setText("直播间：" + (param == null || param.broId == null ? "" : param.broId));
        stateView.setText(ready ? "未开始" : "缺少直播间或口令，无法直播");
        toggle.setEnabled(ready);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                living = !living;
                stateView.setText(living ? "直播中" : "已结束");
                toggle.setText(living ? "结束直播" : "开始直播");
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
