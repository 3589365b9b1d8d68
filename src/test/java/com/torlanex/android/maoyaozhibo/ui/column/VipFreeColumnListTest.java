package com.torlanex.android.maoyaozhibo.ui.column;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.torlanex.android.apistub.ApiServer;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildColumnModel;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipFreeColumnListTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String addColumn(String title, boolean vip) {
        Re_BuildColumnModel c = new Re_BuildColumnModel();
        c.setTitle(title);
        c.setPrice("99");
        c.setUseVip(vip);
        AtomicReference<String> out = new AtomicReference<>();
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("http://api.example/column/createcolumn")
                .setParams_json(JSON.toJSONString(c)).excuteByJson(new HttpCallback() {
            public void onError(String e) { out.set(e); }
            public void onFailed(int code, String r) { out.set(r); }
            public void onResponse(String r) { out.set(r); }
        });
        AppDriver.idleUntil(() -> out.get() != null);
        return JSON.parseObject(out.get()).getString("result");
    }

    @Test
    public void listsTheVipFreeColumnsUnderTheVipOfferAndOpensOne() {
        AppDriver.signIn("13800000011", "artist123");
        String column = addColumn("花鸟专栏", true);
        addColumn("收费专栏", false);
        AppDriver.signIn("13800000021", "user123");
        VIPFreeColumnListActivity screen = AppDriver.start(new Intent(AppDriver.app(), VIPFreeColumnListActivity.class));
        RecyclerView rows = screen.findViewById(R.id.Rv_artist);
        AppDriver.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        AppDriver.idleFor(100);
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("VIP免费专栏", "开通VIP", "花鸟专栏", "VIP免费", "¥99")));
        assertFalse(texts.contains("收费专栏"));

        rows.getChildAt(0).findViewById(R.id.rl_item).performClick();
        assertEquals(OpenVipActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        rows.getChildAt(1).findViewById(R.id.rl_item).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(ColumnDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(column, detail.getStringExtra("columnId"));
    }
}
