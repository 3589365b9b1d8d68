/*
 * Every public method fills in a platform name and, where the caller gives none, the webpage share
 * type, then funnels into share. share builds one parameter set and hands it to the ShareSDK
 * platform object. WeChat Moments and Weibo have no shareType overload, so they always share a
 * webpage. Share results go to the given listener, not back through these methods.
 */
package com.torlanex.android.maoyaozhibo.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享到各平台；默认分享网页，shareType 取 Platform.SHARE_* （如会员卡号以文字分享）
 */
public class ShareUtils {

    public static void shareToWechat(String title, String url, String text, String imgUrl, PlatformActionListener listener) {
        shareToWechat(title, url, text, imgUrl, listener, Platform.SHARE_WEBPAGE);
    }

    public static void shareToWechat(String title, String url, String text, String imgUrl, PlatformActionListener listener, int shareType) {
        share(Wechat.NAME, title, url, text, imgUrl, listener, shareType);
    }

    public static void shareToWechatMoments(String title, String url, String text, String imgUrl, PlatformActionListener listener) {
        share(WechatMoments.NAME, title, url, text, imgUrl, listener, Platform.SHARE_WEBPAGE);
    }

    public static void shareToQQ(String title, String url, String text, String imgUrl, PlatformActionListener listener) {
        shareToQQ(title, url, text, imgUrl, listener, Platform.SHARE_WEBPAGE);
    }

    public static void shareToQQ(String title, String url, String text, String imgUrl, PlatformActionListener listener, int shareType) {
        share(QQ.NAME, title, url, text, imgUrl, listener, shareType);
    }

    public static void shareToWeibo(String title, String url, String text, String imgUrl, PlatformActionListener listener) {
        share(SinaWeibo.NAME, title, url, text, imgUrl, listener, Platform.SHARE_WEBPAGE);
    }

    private static void share(String platformName, String title, String url, String text, String imgUrl,
                              PlatformActionListener listener, int shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareType);
        params.setTitle(title);
        // The same url fills both the title link and the page link, so whichever field a platform
        // reads leads to the same address.
        params.setTitleUrl(url);
        params.setUrl(url);
        params.setText(text);
        params.setImageUrl(imgUrl);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is attached before share so it receives that share's outcome.
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }
}
