/*
 * Password tab of the login pager: reads user name and password and hands them to
 * LoginActivity.login with login type 3, and also opens an in-app web page about getting an
 * account. Views and click handlers are set up in lazyLoad rather than at creation, so they exist
 * only once LazyInitFragment has run it.
 */
package com.torlanex.android.maoyaozhibo.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.ui.common.WebViewActivity;
import com.torlanex.android.maoyaozhibo.ui.view.CustomEditText;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

/**
 * 登录界面Fragment
 */
public class PasswordLoginFragment extends LazyInitFragment implements View.OnClickListener {

    private LoginActivity loginActivity;
    private CustomEditText userNameInput, passwordInput;
    private Button loginButton;
    private TextView accountUrlView;
    /**
     * Sent to the server as "3"; LoginActivity also uses the type to decide whether a QQ open id
     * is attached, which it never is for this value.
     */
    private final int loginType = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_password;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to LoginActivity; attaching it to any other activity throws
        // ClassCastException.
        loginActivity = (LoginActivity) context;
    }

    /**
     * The flag goes into the arguments bundle, so it survives when the system recreates the
     * fragment.
     */
    public static PasswordLoginFragment newInstance(boolean lazyInit) {
        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle bundle) {
        super.lazyLoad(bundle);
        View contentView = getContentView();
        userNameInput = contentView.findViewById(R.id.et_userName);
        passwordInput = contentView.findViewById(R.id.et_password);
        loginButton = contentView.findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        accountUrlView = contentView.findViewById(R.id.tv_getAccountUrl);
        accountUrlView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Taps within 500 ms are dropped, and LoginActivity also ignores calls while a
                // request is in flight.
                if (CommonUtils.isFastClickWithToast(500, loginActivity)) {
                    return;
                }
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (!checkInput(userName, password)) {
                    return;
                }
                // Empty strings for icon, nick name and QQ id make LoginActivity leave those
                // fields out of the request.
                loginActivity.login(userName, "", "", password, loginType, "");
                break;
            case R.id.tv_getAccountUrl:
                Intent intent = new Intent(loginActivity, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.getAccountSign));
                intent.putExtra("url", "http://www.company.example/zhzcsm.html");
                startActivity(intent);
                break;
        }
    }

    private boolean checkInput(String userName, String password) {
        return true;
    }
}
