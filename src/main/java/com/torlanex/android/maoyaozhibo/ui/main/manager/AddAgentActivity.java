/*
 * Form for creating or editing an agent or account, then posting it to the server as JSON.
 * initViews reads the intent extras into fields, finds the views and routes the submit button to
 * one of three senders; initData uses mode, isEditMode and those views to set titles, hints and
 * the invite-code section, so it depends on initViews having run first. Edit mode posts through
 * submitEdit, a new sub-agent through submitRegisterAgent and any other creation through
 * submitRegisterWithRole. All three share isRequesting to drop repeat taps, and on server code 100
 * they return RESULT_OK and finish.
 */
package com.torlanex.android.maoyaozhibo.ui.main.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.Re_EditAgentModel;
import com.torlanex.android.maoyaozhibo.model.Re_RegisterModel;
import com.torlanex.android.maoyaozhibo.model.Re_RegisterModel2;
import com.torlanex.android.maoyaozhibo.ui.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建代理商
 */
public class AddAgentActivity extends BaseActivity {

    /**
     * Screen variant, compared against AgentManagerActivity.AGENT and PROPRIETARY; read from the
     * "type" extra, 0 when absent.
     */
    private int mode;

    private TextView submitButton;
    private CustomEditText userNameInput;
    private CustomEditText passwordInput;
    private EditText remarkInput;
    private LinearLayout inviteCodeLayout;
    private TextView titleName;
    private TextView passwordTitle;
    private TextView remarkTitle;
    private boolean isEditMode = false;  // 是否是编辑模式
    private String originalName; // 原有名称
    private String originalRemark; // 原有备注
    private String agentId; // 代理商id
    /**
     * From the "isAgent2" extra; only consulted when not editing, where it picks the sub-agent
     * endpoint.
     */
    private boolean isSubAgent = false;
    /**
     * Set just before a request starts and reset in every callback, so at most one request is in
     * flight at a time.
     */
    private boolean isRequesting = false;

    @Override
    protected void initViews() {
        isSubAgent = getIntent().getBooleanExtra("isAgent2", false);

        showBackButton(R.mipmap.back_grey);

        mode = getIntent().getIntExtra("type", 0);
        isEditMode = getIntent().getBooleanExtra("edit", false);
        // Missing string extras come back null; initData checks both with TextUtils.isEmpty before
        // using them.
        originalName = getIntent().getStringExtra("name");
        originalRemark = getIntent().getStringExtra("remark");
        // Used only by submitEdit as the proUserId of the record being changed.
        agentId = getIntent().getStringExtra("id");

        titleName = findViewById(R.id.title_name);
        passwordTitle = findViewById(R.id.title_passWord);
        remarkTitle = findViewById(R.id.title_remark);
        // 用户名
        userNameInput = findViewById(R.id.et_userName);
        // setShowLeft is posted to the view's message queue, so it runs on the UI thread after
        // initViews returns rather than at once.
        userNameInput.post(new Runnable() {
            @Override
            public void run() {
                userNameInput.setShowLeft(false);
            }
        });
        // 密码
        passwordInput = findViewById(R.id.et_password);
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                passwordInput.setShowLeft(false);
            }
        });
        // 备注
        remarkInput = findViewById(R.id.et_mark);
        // 邀请码布局
        inviteCodeLayout = findViewById(R.id.ll_inviteCode);

        submitButton = findViewById(R.id.tv_submit);
        // Edit mode takes priority: an edit always goes to submitEdit, whatever isAgent2 says.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    submitEdit();
                } else {
                    if (isSubAgent) {
                        submitRegisterAgent();
                    } else {
                        submitRegisterWithRole();
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // A mode matching neither case leaves the layout's own labels, title and invite-code
        // visibility untouched.
        switch (mode) {
            case AgentManagerActivity.AGENT: {
                if (isEditMode) {
                    // In edit mode the password is optional, which is why submitEdit sends it only
                    // when filled in.
                    passwordInput.setHint("若要修改密码则输入新密码");
                    setTitleText("编辑代理商信息");
                    if (!TextUtils.isEmpty(originalName)) {
                        userNameInput.setText(originalName);
                        // The name is locked only when one was passed in; an empty originalName
                        // leaves the field editable.
                        userNameInput.setFocusable(false);
                        userNameInput.setFocusableInTouchMode(false);
                    }
                    if (!TextUtils.isEmpty(originalRemark)) {
                        remarkInput.setText(originalRemark);
                    }
                    // The invite-code section shows only when creating an agent; the PROPRIETARY
                    // case hides it in both modes.
                    inviteCodeLayout.setVisibility(View.GONE);
                } else {
                    setTitleText("新建代理商");
                    inviteCodeLayout.setVisibility(View.VISIBLE);
                }
                titleName.setText("代理商用户名");
                passwordTitle.setText("代理商密码");
                remarkTitle.setText("代理商备注");
            }
            break;
            case AgentManagerActivity.PROPRIETARY: {
                if (isEditMode) {
                    setTitleText("编辑账号信息");
                    passwordInput.setHint("若要修改密码则输入新密码");
                    if (!TextUtils.isEmpty(originalName)) {
                        userNameInput.setText(originalName);
                        userNameInput.setFocusable(false);
                        userNameInput.setFocusableInTouchMode(false);
                    }
                    if (!TextUtils.isEmpty(originalRemark)) {
                        remarkInput.setText(originalRemark);
                    }
                } else {
                    setTitleText("新建账号");
                }
                titleName.setText("账号用户名");
                passwordTitle.setText("账号密码");
                remarkTitle.setText("账号备注");
                inviteCodeLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 编辑时提交
     */
    private void submitEdit() {
        // Unlike the register paths nothing is validated here: an empty remark is still sent, and
        // an empty password is left out of the model.
        String password = passwordInput.getText().toString();
        String remark = remarkInput.getText().toString();
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        showProgressDialog();
        Re_EditAgentModel editModel = new Re_EditAgentModel();
        if (!TextUtils.isEmpty(password)) {
            editModel.setPassword(password);
        }
        editModel.setProUserId(agentId);
        editModel.setRemark(remark);
        // fastjson skips null fields by default, so a password that was never set does not appear
        // in the JSON.
        String toJson = JSON.toJSONString(editModel);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(toJson)
                .setUrl("https://api.service.example/auth/updateAgents")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        isRequesting = false;
                        dismissProgressDialog();
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        // Code 100 counts as success: the result is set to RESULT_OK and the form
                        // closes. Any other code shows the server's msg, and 101 also calls
                        // gotoLogin.
                        if (code == 100) {
                            ToastUtils.showToast(AddAgentActivity.this, "操作成功");
                            AddAgentActivity.this.setResult(RESULT_OK);
                            AddAgentActivity.this.finish();
                        } else {
                            ToastUtils.showToast(AddAgentActivity.this, jsonObject.getString("msg"));
                            if (code == 101) {
                                gotoLogin();
                            }
                        }
                    }

                    // Both failure callbacks clear isRequesting and dismiss the dialog, so the
                    // user can submit again.
                    @Override
                    public void onError(String message) {
                        isRequesting = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(AddAgentActivity.this, "操作失败");
                    }

                    @Override
                    public void onFailed(int errorCode, String desc) {
                        ToastUtils.showToast(AddAgentActivity.this, "操作失败");
                        isRequesting = false;
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 提交注册子代理商数据
     */
    private void submitRegisterAgent() {
        String userName = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String remark = remarkInput.getText().toString();

        // Checks run in field order and stop at the first empty one, marking it with an error and
        // focusing it; a blank remark is allowed.
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError("请输入用户名");
            userNameInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInput.setError("请输入密码");
            passwordInput.requestFocus();
            return;
        }

        // The busy check comes after validation, so a rejected form never sets isRequesting.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        showProgressDialog();
        // Re_RegisterModel2 carries no role list; this endpoint gets only name, password and
        // remark.
        Re_RegisterModel2 agentRegisterData = new Re_RegisterModel2();
        agentRegisterData.setUsername(userName);
        agentRegisterData.setPassword(password);
        agentRegisterData.setRemark(remark);
        String toJson = JSON.toJSONString(agentRegisterData);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(toJson)
                .setUrl("https://api.service.example/auth/registerAgents")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        isRequesting = false;
                        dismissProgressDialog();
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        if (code == 100) {
                            ToastUtils.showToast(AddAgentActivity.this, "创建成功");
                            AddAgentActivity.this.setResult(RESULT_OK);
                            AddAgentActivity.this.finish();
                        } else {
                            ToastUtils.showToast(AddAgentActivity.this, jsonObject.getString("msg"));
                            if (code == 101) {
                                gotoLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        isRequesting = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(AddAgentActivity.this, "创建失败");
                    }

                    @Override
                    public void onFailed(int errorCode, String desc) {
                        ToastUtils.showToast(AddAgentActivity.this, "创建失败");
                        isRequesting = false;
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 按角色提交注册数据
     */
    private void submitRegisterWithRole() {
        String userName = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String remark = remarkInput.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError("请输入用户名");
            userNameInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInput.setError("请输入密码");
            passwordInput.requestFocus();
            return;
        }

        if (isRequesting) {
            return;
        }
        isRequesting = true;
        showProgressDialog();
        // 注册数据
        Re_RegisterModel registerData = new Re_RegisterModel();
        registerData.setUsername(userName);
        registerData.setPassword(password);
        registerData.setRemark(remark);
        // The role follows mode: AGENT registers with ROLE_AGENTS, and every other mode,
        // PROPRIETARY included, with ROLE_ADMIN.
        List<String> roleList = new ArrayList<>();
        if (mode == AgentManagerActivity.AGENT) {
            roleList.add("ROLE_AGENTS");
        } else {
            roleList.add("ROLE_ADMIN");
        }
        registerData.setRoleList(roleList);

        String toJson = JSON.toJSONString(registerData);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(toJson)
                .setUrl("https://api.service.example/auth/register")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        isRequesting = false;
                        dismissProgressDialog();
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        // Same handling as the other senders: 100 finishes with RESULT_OK, 101
                        // shows msg and calls gotoLogin, other codes only show msg.
                        if (code == 100) {
                            ToastUtils.showToast(AddAgentActivity.this, "创建成功");
                            AddAgentActivity.this.setResult(RESULT_OK);
                            AddAgentActivity.this.finish();
                        } else {
                            ToastUtils.showToast(AddAgentActivity.this, jsonObject.getString("msg"));
                            if (code == 101) {
                                gotoLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        isRequesting = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(AddAgentActivity.this, "创建失败");
                    }

                    @Override
                    public void onFailed(int errorCode, String desc) {
                        ToastUtils.showToast(AddAgentActivity.this, "创建失败");
                        isRequesting = false;
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_agent;
    }
}
