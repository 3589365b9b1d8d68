/*
 * Shows a lecturer's avatar, nickname and description, all taken from intent extras rather than
 * loaded from the network; initViews binds the three views that initData then fills.
 */
package com.torlanex.android.maoyaozhibo.ui.lecturer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;

/**
 * @desc: 老师个人信息介绍
 */
public class ArtistDetailActivity extends BaseActivity{
    private ImageView headImageView;
    private TextView nickNameView;
    private TextView desView;

    @Override
    protected void initViews() {
        headImageView = findViewById(R.id.img_head);
        nickNameView = findViewById(R.id.nickName);
        desView = findViewById(R.id.des);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String nickName = intent.getStringExtra("nickName");
        String des = intent.getStringExtra("des");

        // Each extra is optional: an empty or missing value leaves that view with its layout
        // default, and a non-empty avatar URL shows the column_default placeholder while it loads.
        if (!TextUtils.isEmpty(url)){
            requestManager.load(url).apply(new RequestOptions().placeholder(R.mipmap.column_default)).into(headImageView);
        }

        if (!TextUtils.isEmpty(nickName)){
            nickNameView.setText(nickName);
        }

        if (!TextUtils.isEmpty(des)){
            desView.setText(des);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artist_detail;
    }
}
