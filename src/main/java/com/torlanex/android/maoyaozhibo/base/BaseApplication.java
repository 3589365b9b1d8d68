/*
 * Sets up process-wide state once, when the app process starts. It stores itself in a static
 * context, loads saved parameters, initialises the sharing and analytics SDKs and the SDK set up
 * by initPelvador, then the helper singletons, and finally passes any saved livingId to
 * CreateRecordUtils.createRecord. The static param is filled lazily from the "set" preferences by
 * getParam and written back by setParam, which relies on that static context. Static helpers build
 * a JSON device description from the phone's device id, a MAC address or the Android ID, choosing
 * the source by granted permissions and API level.
 */
package com.torlanex.android.maoyaozhibo.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torlanex.android.devlibs.utils.ContextHolder;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.maoyaozhibo.utils.BitmapCache;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.uilibs.Param;
import com.pelvador.uilibs.util.CreateRecordUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class BaseApplication extends Application {

    /**
     * Static so that setParam and other static callers can reach preferences without an instance;
     * it stays null until onCreate runs.
     */
    public static Context context;
    /**
     * Shared by getParam and setParam; it is null until getParam first runs, which onCreate
     * triggers through initPelvador.
     */
    public static Param param;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any init call, because setParam and the helpers read this static
        // context.
        context = this;

        initPelvador();
        MobSDK.init(this);
        initShareSdk();

        // Debug logging is switched on or off by whether CommonUtils.isDebuggable reports the app
        // as debuggable.
        LogUtils.DEBUG = CommonUtils.isDebuggable(this);

        DataManager.initContext(this);
        Screen.initScreen(this);
        ContextHolder.setContext(this);

        initUmengAnalytics();

        BitmapCache.init();

        // Runs last, after the Pelvador SDK and DataManager are initialised, because it uses both.
        resumeLiveRecord();


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded on platforms without built-in multidex support.
        MultiDex.install(this);
    }


    private void resumeLiveRecord() {

        // A non-empty livingId in DataManager's temp data means there is a record to recreate; an
        // empty or missing value means there is nothing to resume.
        String recordId = DataManager.readTempData("livingId");
        DataManager.readTempData("livingToken");

        if (TextUtils.isEmpty(recordId)) {
            return;
        }

        CreateRecordUtils.createRecord(recordId);
    }

    private void initUmengAnalytics() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private void initPelvador() {

        // Called only for its side effect: it loads the saved values into the static param before
        // the SDK is initialised.
        getParam();
        PelvadorSDK.init(this, "YOUR_PELVADOR_APP_KEY", "YOUR_PELVADOR_APP_SECRET");
    }

    public Param getParam()
    {
        // Built from preferences only while param is null; later calls return whatever object
        // param holds, including one stored by setParam. Each key falls back to its default when
        // it was never saved: "" for strings, 1 for pixeltype, 500 for videobitrate, 15 for
        // videoframerate and 6 for buffersecond.
        if (BaseApplication.param == null) {
            param = new Param();
            SharedPreferences pref = getSharedPreferences("set", Context.MODE_PRIVATE);
            param.broId = pref.getString("broid", "");
            param.broToken = pref.getString("brotoken", "");
            param.pixel_type = pref.getInt("pixeltype", 1);
            param.videoBitrate = pref.getInt("videobitrate", 500);
            param.videoFrameRate = pref.getInt("videoframerate", 15);
            param.watchId = pref.getString("watchid", "");
            param.key = pref.getString("key", "");
            param.bufferSecond = pref.getInt("buffersecond", 6);
        }
        return param;
    }

    public static void setParam(Param param) {
        // Does nothing until getParam has created param, so calling it earlier neither replaces
        // nor saves the new values.
        if (BaseApplication.param == null) {
            return;
        }
        BaseApplication.param = param;
        // Uses the static context, so it depends on onCreate having already run.
        SharedPreferences pref = context.getSharedPreferences("set", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("broid", param.broId);
        edit.putString("brotoken", param.broToken);
        edit.putInt("pixeltype", param.pixel_type);
        edit.putInt("videobitrate", param.videoBitrate);
        edit.putInt("videoframerate", param.videoFrameRate);
        edit.putString("watchid", param.watchId);
        edit.putString("key", param.key);
        edit.putInt("buffersecond", param.bufferSecond);
        // commit writes synchronously on the calling thread, so the values are stored when this
        // method returns.
        edit.commit();
    }

    private void initShareSdk() {

        // Each map is registered under its platform's name; Id and SortId run from 1 to 4 across
        // the four platforms, and the two WeChat maps carry the same AppId, AppSecret and path
        // values.
        HashMap<String, Object> qq = new HashMap<String, Object>();
        qq.put("Id", "3");
        qq.put("SortId", "3");
        qq.put("AppId", "YOUR_QQ_APP_ID");
        qq.put("Appkey", "YOUR_QQ_APP_KEY");
        qq.put("ShareByAppClient", "true");
        qq.put("BypassApproval", "false");
        qq.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(QQ.NAME, qq);

        HashMap<String, Object> wechat = new HashMap<String, Object>();
        wechat.put("Id", "1");
        wechat.put("SortId", "1");
        wechat.put("AppId", "YOUR_WECHAT_APP_ID");
        wechat.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
        wechat.put("path", "pages/index/index.html?id=1");
        wechat.put("BypassApproval", "false");
        wechat.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, wechat);

        HashMap<String, Object> wechatmoments = new HashMap<String, Object>();
        wechatmoments.put("Id", "2");
        wechatmoments.put("SortId", "2");
        wechatmoments.put("AppId", "YOUR_WECHAT_APP_ID");
        wechatmoments.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
        wechatmoments.put("path", "pages/index/index.html?id=1");
        wechatmoments.put("BypassApproval", "false");
        wechatmoments.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatmoments);


        HashMap<String, Object> weibo = new HashMap<String, Object>();
        weibo.put("Id", "4");
        weibo.put("SortId", "4");
        weibo.put("AppKey", "YOUR_WEIBO_APP_KEY");
        weibo.put("AppSecret", "YOUR_WEIBO_APP_SECRET");
        weibo.put("ShareByAppClient", "true");
        weibo.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, weibo);
    }


    public static String getDeviceInfo(Context context) {
        try {
            // Returns a JSON string with the keys mac and device_id, or null if any step throws.
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            // The phone's device id is read only when READ_PHONE_STATE is granted; otherwise
            // device_id stays null and the fallbacks below apply.
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                device_id = tm.getDeviceId();
            }
            String mac = getMac(context);

            json.put("mac", mac);

            // Fallback order: the phone's device id, then the MAC address, then the
            // Settings.Secure ANDROID_ID. The MAC is also stored under its own key whichever
            // source wins.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMac(Context context) {
        if (context == null) {
            return "";
        }

        String mac = "";
        // From API 23 the Wi-Fi manager no longer reports the real hardware address, so the
        // network interfaces are read first, and the Wi-Fi route is used only when they give
        // nothing.
        if (Build.VERSION.SDK_INT < 23) {
            mac = getWifiMac(context);
        } else {
            mac = getMacFromInterfaces();
            if (TextUtils.isEmpty(mac)) {
                mac = getWifiMac(context);
            }
        }
        return mac;
    }

    /**
     * 遍历循环所有的网络接口，找到MAC地址
     */
    @TargetApi(9)
    private static String getMacFromInterfaces() {
        String mac = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                // The first interface named wlan0 or eth0 decides the result: the loop stops there
                // and returns its formatted address, or null if it has none.
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        break;
                    }
                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; for example,
                        // bytes 0x1A and 0x2B give "1A:2B:", removing the trailing colon leaves
                        // "1A:2B", and lowercasing gives "1a:2b".
                        macText.append(String.format("%02X:", b));
                    }

                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }

                    mac = macText.toString().toLowerCase(Locale.getDefault());
                    break;
                }
            }
        } catch (Throwable ignored) {
        }

        // Null when no matching interface is found or anything throws, including a null interface
        // list; getMac treats null as empty.
        return mac;
    }

    /**
     * 获取WIFI的MAC地址
     */
    private static String getWifiMac(Context context) {
        if (context == null) return "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Returns "" when ACCESS_WIFI_STATE is not granted or when the lookup throws.
            if (checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                return wm.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 检查应用权限是否被开启
     *
     * @param context
     * @param permission 权限名
     * @return true:开启 false：未开启
     */
    public static boolean checkPermission(final Context context, String permission) {

        if (context == null) {
            return false;
        }
        // On API 23 and above, the runtime grant is checked by calling Context.checkSelfPermission
        // through reflection; if the lookup or the call throws, the method falls through and
        // returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int result = (Integer) method.invoke(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    return true;
                }
            } catch (Throwable ignore) {
            }
        } else {
            // Below API 23 permissions are granted at install, so PackageManager's check for this
            // package is enough.
            int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
