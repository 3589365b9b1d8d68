/*
 * Builds the profile tab: once the tab's lazy load runs, it looks up every view, makes this
 * fragment the single click listener and fetches the current user's profile. The JSON result
 * decides which rows are visible (from invite-code binding, invite-code presence and role strings)
 * and fills the avatar, name, intro and ID. Clicks go through one switch to other screens. The
 * settings and add-invite-code screens are started for a result, and when they return OK the
 * profile is fetched again. Logging out goes through a confirmation dialog that sends the user to
 * login and blanks the stored token.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.UserInfoResultBean;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistBaseFragment;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;
import com.torlanex.android.maoyaozhibo.ui.common.WebViewActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.login.InputInviteCodeActivity;
import com.torlanex.android.maoyaozhibo.ui.main.manager.AgentManagerActivity;
import com.torlanex.android.maoyaozhibo.ui.main.manager.ManagerActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.PackageActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.VIPYearCardManagerActivity;
import com.torlanex.android.maoyaozhibo.ui.view.ItemLayout;

import java.util.List;

/**
 * @description 我的界面
 */
public class MineFragment extends MainTabFragment implements View.OnClickListener {

    /**
     * Views are assigned in lazyLoad, so they are null until it has run; every other method here
     * assumes it has.
     */
    private ImageView settingButton;//设置按钮
    private ImageView headerImage;//头像
    private TextView nameText;//昵称
    private TextView introText;//个人简介
    private LinearLayout midLayout;//外层
    private ItemLayout idItem;
    private ItemLayout liveItem;
    private ItemLayout focusItem;//我的关注
    private ItemLayout packageItem;
    private ItemLayout managerItem;
    private ItemLayout aboutItem;
    private ItemLayout agentManagerItem;
    private ItemLayout addInviteCodeItem;
    private ItemLayout inviteCodeItem;
    private ItemLayout editPwItem;
    private ItemLayout connectUsItem;
    private ImageView vipImage;
    private ItemLayout vipYearCardItem;
    private Button quitButton;//退出登录
    private LinearLayout agentLayout;//代理人入口
    /**
     * These three are copied from the last bound profile and passed to the settings screen as
     * extras; they are null until the first successful response.
     */
    private String avatarUrl;
    private String nickName;
    private String intro;

    /**
     * @desc 获取实例
     */
    public static MineFragment newInstance(boolean isLazyInit) {
        // The lazy flag is stored in the arguments Bundle under the base class key, so the
        // framework restores it when the fragment is re-created.
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, isLazyInit);
        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_mine;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        // The base implementation runs before the view lookups below.
        super.lazyLoad(savedInstanceState);
        View view = getContentView();
        settingButton = view.findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        headerImage = view.findViewById(R.id.img_header);
        nameText = view.findViewById(R.id.tv_name);
        introText = view.findViewById(R.id.tv_des);
        midLayout = view.findViewById(R.id.ll_mid);
        idItem = view.findViewById(R.id.Il_id);
        liveItem = view.findViewById(R.id.Il_live);
        focusItem = view.findViewById(R.id.Il_focus);
        packageItem = view.findViewById(R.id.Il_pac);
        managerItem = view.findViewById(R.id.Il_manager);
        inviteCodeItem = view.findViewById(R.id.Il_inviteCode);
        agentLayout = view.findViewById(R.id.ll_agent);
        agentLayout.setOnClickListener(this);
        aboutItem = view.findViewById(R.id.Il_about);
        agentManagerItem = view.findViewById(R.id.Il_agentManager);
        addInviteCodeItem = view.findViewById(R.id.Il_addInviteCode);
        editPwItem = view.findViewById(R.id.Il_editPw);
        connectUsItem = view.findViewById(R.id.Il_connectUs);
        vipYearCardItem = view.findViewById(R.id.Il_vipYearCard);
        vipImage = view.findViewById(R.id.img_v);
        idItem.setOnClickListener(this);
        liveItem.setOnClickListener(this);
        focusItem.setOnClickListener(this);
        packageItem.setOnClickListener(this);
        managerItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        agentManagerItem.setOnClickListener(this);
        addInviteCodeItem.setOnClickListener(this);
        editPwItem.setOnClickListener(this);
        connectUsItem.setOnClickListener(this);
        vipYearCardItem.setOnClickListener(this);
        quitButton = view.findViewById(R.id.bt_quit);
        quitButton.setOnClickListener(this);
        // The fetch starts only after every field and listener is set, so bindUserInfo never
        // touches an unassigned view.
        loadUserInfo();
    }

    /**
     * @describe 加载用户信息
     */
    private void loadUserInfo() {
        // The progress dialog is dismissed in all three callbacks, so every outcome of the request
        // closes it.
        mainActivity.showProgressDialog();
        HttpBuilderFactory.getInstance().newGetBuilder().setUrl("https://api.streaming.example/user/queryuserinfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        mainActivity.dismissProgressDialog();
                        JSONObject obj = JSONObject.parseObject(response);
                        // Only code 100 binds the result object, and 101 sends the user to login.
                        // Any other code just closes the dialog and leaves the screen as it was.
                        int code = obj.getInteger("code");
                        if (code == 100) {
                            String result = obj.getString("result");
                            bindUserInfo(result);
                        } else if (code == 101) {
                            mainActivity.gotoLogin();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Errors and failures keep whatever was bound before and show nothing to
                        // the user.
                        mainActivity.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        mainActivity.dismissProgressDialog();
                    }
                });
    }

    /**
     * @describe 绑定用户信息
     */
    private void bindUserInfo(String result) {
        // Rules applied below: the add-invite-code row shows when isBindInvitationCode is true,
        // the agent entry needs a non-empty invite code, the manager row needs ROLE_ROOT and the
        // agent-manager row needs ROLE_AGENTS.
        UserInfoResultBean bean = JSON.parseObject(result, UserInfoResultBean.class);
        addInviteCodeItem.setVisibility(bean.isBindInvitationCode() ? View.VISIBLE : View.GONE);
        avatarUrl = bean.getAvatarUrl();
        // Glide shows the default mipmap until the avatar arrives; dontAnimate skips the
        // transition when the image replaces the placeholder.
        requestManager.load(avatarUrl).apply(new RequestOptions().placeholder(R.mipmap.column_default).dontAnimate()).into(headerImage);
        nickName = bean.getNickName();
        nameText.setText(nickName);
        intro = bean.getIntro();
        introText.setText(intro);
        String inviteCode = bean.getInvitationCode();
        // The invite code is shown after a localized label, and the same value then decides
        // whether the agent entry appears.
        inviteCodeItem.setRightContent(getResources().getString(R.string.my_invite_code) + inviteCode);
        agentLayout.setVisibility(TextUtils.isEmpty(inviteCode) ? View.GONE : View.VISIBLE);
        List<String> roleList = bean.getRoles();
        managerItem.setVisibility(roleList.contains("ROLE_ROOT") ? View.VISIBLE : View.GONE);
        agentManagerItem.setVisibility(roleList.contains("ROLE_AGENTS") ? View.VISIBLE : View.GONE);
        // The middle group is shown if any of its four rows is visible, so this check must come
        // after those rows are set. vipYearCardItem is not changed here, so its state from the
        // layout counts. Example: no invite code and roles only ROLE_USER hide the agent, manager
        // and agent-manager rows, so the group then follows the year-card row alone.
        if (agentLayout.getVisibility() == View.VISIBLE || managerItem.getVisibility() == View.VISIBLE
                || agentManagerItem.getVisibility() == View.VISIBLE || vipYearCardItem.getVisibility() == View.VISIBLE) {
            midLayout.setVisibility(View.VISIBLE);
        } else {
            midLayout.setVisibility(View.GONE);
        }
        // The password row is the reverse of a role check: it is hidden for ROLE_USER or ROLE_ROOT
        // and shown for any other role list, including an empty one.
        editPwItem.setVisibility(roleList.contains("ROLE_USER") || roleList.contains("ROLE_ROOT") ? View.GONE : View.VISIBLE);
        Integer status = bean.getStatus();
        // The null check keeps the Integer's auto-unboxing from throwing; only status 2 shows the
        // badge image.
        if (status != null && status == 2) {
            vipImage.setVisibility(View.VISIBLE);
        } else {
            vipImage.setVisibility(View.GONE);
        }
        String userId = bean.getUserId();
        // An empty ID leaves the row's earlier right-hand text in place instead of clearing it.
        if (!TextUtils.isEmpty(userId)) {
            idItem.setRightContent(userId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1231 is the settings request and 1232 the add-invite-code request started in onClick.
        // Both reload the profile only on RESULT_OK; a cancelled return does nothing.
        if (requestCode == 1231) {
            if (resultCode == Activity.RESULT_OK)
                loadUserInfo();
        }
        if (requestCode == 1232) {
            if (resultCode == Activity.RESULT_OK)
                loadUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting://进入设置
                Intent intent = new Intent(mainActivity, SettingActivity.class);
                // The current profile values go to settings, and its result code decides whether
                // the profile is reloaded.
                intent.putExtra("url", avatarUrl);
                intent.putExtra("title", nickName);
                intent.putExtra("intro", intro);
                startActivityForResult(intent, 1231);
                break;
            case R.id.Il_live://进入直播
                // The live screen gets the stored user ID as the artist ID, and isSelf true marks
                // that artist as the current user.
                String artistId = DataManager.readTempData("userId");
                Intent lecturerIntent = new Intent(mainActivity, LecturerActivity.class);
                lecturerIntent.putExtra("artistId", artistId);
                lecturerIntent.putExtra("isSelf", true);
                startActivity(lecturerIntent);
                break;
            case R.id.Il_focus://关注的达人
                Intent focusIntent = new Intent(mainActivity, ArtistListActivity.class);
                focusIntent.putExtra("type", ArtistBaseFragment.FOCUS_LIST);
                startActivity(focusIntent);
                break;
            case R.id.Il_pac://套餐
                mainActivity.openActivity(PackageActivity.class);
                break;
            case R.id.Il_vipYearCard://365卡
                // Launches made through mainActivity expect no result back in this fragment.
                mainActivity.startActivity(new Intent(mainActivity, VIPYearCardManagerActivity.class));
                break;
            case R.id.Il_manager:
                mainActivity.openActivity(ManagerActivity.class);
                break;
            case R.id.Il_about:
                Intent aboutIntent = new Intent(mainActivity, WebViewActivity.class);
                aboutIntent.putExtra("url", "http://www.streaming.example/about.html");
                aboutIntent.putExtra("title", "关于");
                mainActivity.startActivity(aboutIntent);
                break;
            case R.id.ll_agent:
                // The agent entry opens the manager screen with type PROPRIETARY and isAgent true,
                // through openAgentManager.
                openAgentManager(AgentManagerActivity.PROPRIETARY, true);
                break;
            case R.id.Il_agentManager:
                // This row builds its own intent because it also sets isAgent2, which
                // openAgentManager does not add.
                Intent agentManagerIntent = new Intent(mainActivity, AgentManagerActivity.class);
                agentManagerIntent.putExtra("type", AgentManagerActivity.AGENT);
                agentManagerIntent.putExtra("isAgent", false);
                agentManagerIntent.putExtra("isAgent2", true);
                startActivity(agentManagerIntent);
                break;
            case R.id.Il_addInviteCode:
                Intent inviteCodeIntent = new Intent(mainActivity, InputInviteCodeActivity.class);
                // fromMine marks the launch as coming from this tab. An OK result reloads the
                // profile, so the add-invite row's visibility is refreshed.
                inviteCodeIntent.putExtra("fromMine", true);
                startActivityForResult(inviteCodeIntent, 1232);
                break;
            case R.id.Il_editPw:
                startActivity(new Intent(mainActivity, EditPassWordActivity.class));
                break;
            case R.id.Il_connectUs: {
                Intent contactIntent = new Intent(mainActivity, WebViewActivity.class);
                contactIntent.putExtra("url", "http://www.streaming.example/contactus.html");
                contactIntent.putExtra("title", getResources().getString(R.string.connectUs));
                mainActivity.startActivity(contactIntent);
                break;
            }
            case R.id.bt_quit://退出登录
                showQuitDialog();
                break;
        }
    }

    /**
     * Shared launcher for agent screens that need only the type and isAgent extras.
     */
    private void openAgentManager(int type, boolean isAgent) {
        Intent intent = new Intent(mainActivity, AgentManagerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isAgent", isAgent);
        startActivity(intent);
    }

    /**
     * @describe 显示退出对话框
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(getResources().getString(R.string.quit));
        builder.setMessage(getResources().getString(R.string.quit_msg));
        builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming goes to login and then saves the token as an empty string; Cancel
                // only dismisses the dialog.
                dialog.dismiss();
                mainActivity.gotoLogin();
                DataManager.saveTempData("token", "");
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
