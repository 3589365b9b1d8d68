/*
 * Splash screen that decides where the app goes next. Each onStart checks read access to external
 * storage. When access is granted, it posts jumpToNext one second later. Otherwise it runs an
 * AndPermission request whose callbacks call jumpToNext, offer the system settings page, or end
 * the process. jumpToNext opens the login screen when no token is stored and the main screen
 * otherwise, then finishes this activity. initViews also writes the status bar sizes into the
 * static Screen fields, calls PelvadorLoginUtils.fetchAccessToken and loads the rounded logo.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.PelvadorLoginUtils;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class StartActivity extends BaseActivity {

    /** Posts the delayed jump of onStart; onStop drops it, and the next onStart posts it again. */
    private final Handler jumpHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {

        // Runs before the rest of the view setup and fills Screen.barHeight and
        // Screen.barHeightAndMargin, static values that live on after this activity finishes.
        setStatusBarHeight();
        PelvadorLoginUtils.fetchAccessToken();
        ImageView imgLogo = findViewById(R.id.img_logo);
        // Glide loads the logo resource with its corners rounded by a radius of 10 dp converted to
        // pixels; the second argument, 0, is the margin, so rounding starts at the image edge.
        requestManager.load(R.mipmap.maoyao_logo)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(CommonUtils.dp2px(10.0F), 0))).into(imgLogo);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtils.debug(hasStoragePermission());
        // With the permission held, the jump waits one second so the splash stays visible. Without
        // it, no jump is posted here, because the permission callbacks call jumpToNext themselves.
        if (hasStoragePermission()) {
            jumpHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    jumpToNext();
                }
            }, 1000L);
        } else {
            // onStart runs every time the activity becomes visible again, so returning from the
            // system settings page repeats this check and the request.
            requestStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null token removes every callback and message this handler holds, so a splash that
        // was left during the one-second wait opens no screen in the background.
        jumpHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @function 根据是否已登录跳转到登录页或主页
     */
    private void jumpToNext() {
        // TextUtils.isEmpty is true for both null and an empty string, so a missing token and a
        // blank one both lead to LoginActivity; any other value opens MainActivity.
        String token = DataManager.readTempData("token");
        LogUtils.debug(token);
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));

        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    private boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, makes the method
        // return false.
        int storagePermission = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "com.torlanex.android.maoyaozhibo");
        return storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @function 文件访问权限
     */
    private void requestStoragePermission(final Context context, String... permissions) {
        // The first listener builds the explanation dialog. Of the two Action listeners, the first
        // continues to jumpToNext and the second either offers settings or exits.
        AndPermission.with(context)
                .runtime().permission(permissions)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, final List<String> permissions, final RequestExecutor request) {
                        // transformText turns permission constants into readable names, which are
                        // joined one per line into the rationale message.
                        List<String> permissionNames = Permission.transformText(StartActivity.this, permissions);
                        String message = getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames));
                        // The dialog cannot be cancelled, so the user must press a button: resume
                        // re-issues the system request through request.execute, and cancel stops
                        // it through request.cancel.
                        new AlertDialog.Builder(StartActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog)
                                .setMessage(message)
                                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request.execute();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        request.cancel();
                                    }
                                }).show();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogUtils.debug("sure");
                        // The request flow ends here when access is granted, with no one-second
                        // delay, unlike the path in onStart.
                        jumpToNext();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogUtils.debug("not");
                        // hasAlwaysDeniedPermission is true when the system will no longer show
                        // its own prompt, so only the settings page can grant access. Any other
                        // denial closes the app at once.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            showPermissionDeniedDialog(permissions);
                        } else {
                            finish();
                            // finish alone would only close this activity; System.exit(0) then
                            // ends the whole process.
                            System.exit(0);
                        }
                    }
                })
                .start();
    }

    /**
     * @function 再次获取文件权限
     */
    public void showPermissionDeniedDialog(List<String> permissions) {
        String message = getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(this, permissions)));
        // The SettingService opens the app's page in the system settings when execute is called.
        final SettingService settingRequest = AndPermission.permissionSetting(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity stays alive while settings are open, so coming back
                        // triggers onStart, which checks the permission again.
                        settingRequest.execute();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // settingRequest.cancel() is called before the process is ended with
                        // System.exit(0).
                        settingRequest.cancel();

                        finish();
                        System.exit(0);
                    }
                })
                .show();
    }

    private void setStatusBarHeight() {
        Resources resources = this.getResources();
        // The platform's status_bar_height dimension is found by name in the android package, and
        // getDimensionPixelSize returns it in pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);
        // From KitKat on, the margin value adds 25 dp to the real bar height. For example, a 72 px
        // bar with dp2px(25.0F) giving 75 px yields barHeightAndMargin 147. On older versions the
        // bar height is stored as 0 and the margin is 25 dp alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Screen.barHeight = statusBarHeight;
            Screen.barHeightAndMargin = statusBarHeight + CommonUtils.dp2px(25.0F);
        } else {
            Screen.barHeight = 0;
            Screen.barHeightAndMargin = CommonUtils.dp2px(25.0F);
        }
    }
}
