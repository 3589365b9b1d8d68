/*
 * Lets the user change their password. The submit handler checks the three fields in a fixed order
 * and stops at the first failure, then sends the old and new passwords as JSON to the account
 * endpoint. The submitting flag blocks repeat requests until one of the three callbacks resets it.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.Re_EditPwModel;
import com.torlanex.android.maoyaozhibo.ui.view.CustomEditText;

/**
 * 修改密码页面
 */
public class EditPassWordActivity extends BaseActivity {

    private TextView submitButton;
    /**
     * The three input fields are the current password, the new password and its confirmation, in
     * that order.
     */
    private CustomEditText originPwEdit, newPwEdit, confirmPwEdit;
    //标识是否正在进行网络请求
    private boolean submitting = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_pass_word;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleText(getResources().getString(R.string.editPw));
        originPwEdit = findViewById(R.id.et_originPw);
        newPwEdit = findViewById(R.id.et_newPw);
        confirmPwEdit = findViewById(R.id.second_et_newPw);
        originPwEdit.setShowRight(true);
        newPwEdit.setShowRight(true);
        confirmPwEdit.setShowRight(true);
        // Each setShowLeft(false) is posted to the view's message queue, so it runs after
        // initViews returns rather than during it.
        originPwEdit.post(new Runnable() {
            @Override
            public void run() {
                originPwEdit.setShowLeft(false);
            }
        });
        newPwEdit.post(new Runnable() {
            @Override
            public void run() {
                newPwEdit.setShowLeft(false);
            }
        });
        confirmPwEdit.post(new Runnable() {
            @Override
            public void run() {
                confirmPwEdit.setShowLeft(false);
            }
        });
        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPassword = originPwEdit.getText().toString();
                final String newPassword = newPwEdit.getText().toString();
                String newConfirmPassword = confirmPwEdit.getText().toString();
                // The empty checks come first, so a blank field is reported before any length or
                // match rule; focus moves to the field that failed.
                if (TextUtils.isEmpty(oldPassword)) {
                    originPwEdit.setError("原密码不能为空");
                    originPwEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    newPwEdit.setError("新密码不能为空");
                    newPwEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(newConfirmPassword)) {
                    confirmPwEdit.setError("请再次确认新密码");
                    confirmPwEdit.requestFocus();
                    return;
                }
                // Only the new password's length is checked, within the inclusive range 6 to 12.
                // For example, "abc12" (5) fails, "abc123" (6) passes and a 13-character value
                // fails. The confirmation needs no separate check because it must equal this
                // value.
                if (newPassword.length() < 6 || newPassword.length() > 12) {
                    newPwEdit.setError("新密码长度为6～12个字符");
                    newPwEdit.requestFocus();
                    return;
                }
                // On a mismatch both new-password fields are cleared and the current password is
                // kept, so the user re-enters only the pair.
                if (!newPassword.equals(newConfirmPassword)) {
                    ToastUtils.showToast(EditPassWordActivity.this, "新密码不一致请重新输入");
                    newPwEdit.setText("");
                    confirmPwEdit.setText("");
                    return;
                }
                //当前正在请求，点击无效
                if (submitting) {
                    return;
                }
                // Every callback below resets this flag and dismisses the dialog. Without that,
                // the button would stay dead after the first attempt.
                submitting = true;
                showProgressDialog();
                Re_EditPwModel reEditPwModel = new Re_EditPwModel();
                reEditPwModel.setOldPassword(oldPassword);
                reEditPwModel.setNewPassword(newPassword);
                String params = JSON.toJSONString(reEditPwModel);
                HttpBuilderFactory.getInstance().newPostBuilder()
                        .setUrl("https://api.example/user/modifyAccountInfo")
                        .setParams_json(params)
                        .excuteByJson(new HttpCallback() {
                            @Override
                            public void onResponse(String string) {
                                submitting = false;
                                dismissProgressDialog();
                                // Code 100 shows a success toast and closes the screen. Any other
                                // code shows the server's msg. 101 also calls gotoLogin, and 111
                                // also clears the current-password field.
                                JSONObject jsonObject = JSON.parseObject(string);
                                int code = jsonObject.getInteger("code");
                                if (code == 100) {
                                    ToastUtils.showToast(EditPassWordActivity.this, "操作成功");
                                    finish();
                                } else {
                                    if (code == 101) {
                                        gotoLogin();
                                    }
                                    if (code == 111) {
                                        originPwEdit.setText("");
                                    }
                                    ToastUtils.showToast(EditPassWordActivity.this, jsonObject.getString("msg"));
                                }
                            }

                            @Override
                            public void onError(String errorInfo) {
                                // onError and onFailed behave the same: reset the flag, hide the
                                // dialog and show the generic failure text.
                                submitting = false;
                                dismissProgressDialog();
                                ToastUtils.showToast(EditPassWordActivity.this, getString(R.string.operation_failed));
                            }

                            @Override
                            public void onFailed(int errorCode, String msg) {
                                submitting = false;
                                dismissProgressDialog();
                                ToastUtils.showToast(EditPassWordActivity.this, getString(R.string.operation_failed));
                            }
                        });
            }
        });
    }
}
