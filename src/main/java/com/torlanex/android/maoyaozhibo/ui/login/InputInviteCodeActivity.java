/*
 * Lets a user bind an invite code after sign-in or skip that step, then either returns to the
 * screen that launched it or opens MainActivity. The "fromMine" intent extra, read once in
 * initViews, decides which exit is taken on both the skip path and a successful submit. Submitting
 * posts the code as a JSON body and acts on the numeric "code" in the reply: 100 means bound, 101
 * sends the user to login, and anything else shows the server's message.
 */
package com.torlanex.android.maoyaozhibo.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.Re_InviteCodeModel;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 输入邀请码界面
 */
public class InputInviteCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText etInviteCode;
    private Button submitButton, passButton;
    /**
     * True when the caller passed the "fromMine" extra; every exit then reports RESULT_OK to the
     * caller instead of starting MainActivity.
     */
    private boolean fromMine = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_invite_code;
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        // Read before any click can happen, so onClick and the HTTP callback always see the final
        // value; a missing extra gives false.
        fromMine = getIntent().getBooleanExtra("fromMine", false);
        ImageView ivLogo = findViewById(R.id.img_logo);
        // Loads the bundled logo through the base class's Glide request manager with 10 dp rounded
        // corners and no margin.
        requestManager.load(R.mipmap.maoyao_logo).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(CommonUtils.dp2px(10), 0)))
                .into(ivLogo);
        etInviteCode = findViewById(R.id.et_inviteCode);
        submitButton = findViewById(R.id.bt_submit);
        passButton = findViewById(R.id.bt_pass);
        submitButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                String inviteCode = etInviteCode.getText().toString();
                // Empty text never reaches the server; the inline error and focus point the user
                // back to the field. Whitespace-only text is not empty and is sent as is.
                if (TextUtils.isEmpty(inviteCode)) {
                    etInviteCode.setError("请输入邀请码");
                    etInviteCode.requestFocus();
                } else {
                    submitInviteCode(inviteCode);
                }
                break;
            case R.id.bt_pass:
                // A second tap within 500 ms is dropped, so the screen does not finish twice or
                // start MainActivity twice.
                if (CommonUtils.isFastClickWithToast(500, InputInviteCodeActivity.this)) {
                    return;
                }
                if (fromMine) {
                    setResult(Activity.RESULT_OK);
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                // Finishing in both branches removes this screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
                break;
        }
    }

    private void submitInviteCode(String inviteCode) {
        Re_InviteCodeModel inviteCodeModel = new Re_InviteCodeModel();
        inviteCodeModel.setCode(inviteCode);
        // fastjson turns the model's properties into the JSON request body.
        String reMsg = JSON.toJSONString(inviteCodeModel);
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("https://api.company.example/auth/invitationcode").setParams_json(reMsg)
                .excuteByJson(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    ToastUtils.showToast(InputInviteCodeActivity.this, "绑定成功");
                    if (fromMine) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        startActivity(new Intent(InputInviteCodeActivity.this, MainActivity.class));
                    }
                    finish();
                } else {
                    // For 101 the base class's gotoLogin runs first, and the server's message is
                    // still shown afterwards.
                    if (code == 101) {
                        gotoLogin();
                    }
                    ToastUtils.showToast(InputInviteCodeActivity.this, jsonObject.getString("msg"));
                }
                LogUtils.debug(response);
            }

            @Override
            public void onFailed(int error, String message) {
                // onFailed and onError both show the same generic failure text; the error code and
                // message are not shown to the user.
                ToastUtils.showToast(InputInviteCodeActivity.this, getString(R.string.operation_failed));
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(InputInviteCodeActivity.this, getString(R.string.operation_failed));
            }
        });
    }
}
