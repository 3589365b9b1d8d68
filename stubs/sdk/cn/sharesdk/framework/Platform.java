// Stand-in for ShareSDK: a share and sign-in platform. No service behind it: a platform whose settings are
// enabled signs in a local user named after the platform and accepts shares; it answers its listener from a
// worker thread once the caller's current main-thread work is done.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * In this stub the listener is always answered on a new worker thread, started from a main-thread
 * post, so the answer never arrives inside the showUser or share call itself.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** There is no client app to hand sign-in over to. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and reads the user: id, union id and name come from the platform's name. */
    public void showUser(String account) {
        // The account argument is ignored and no service is asked; the user fields are made up
        // from the platform's name, where ShareSDK authorizes with the platform and reads the real
        // account.
        if (ShareSDK.isEnabled(name)) {
            String id = "local-" + name.toLowerCase();
            db.put("userID", id);
            db.put("unionid", id);
            db.put("nickname", name + "用户");
            db.put("icon", "");
        }
        answer(ACTION_USER_INFOR, ShareSDK.isEnabled(name) ? null : new IllegalStateException(name + " 未配置"));
    }

    /** Shares; there must be something to share: a text, a link or an image. */
    public void share(ShareParams params) {
        // Nothing is sent in this stub: the share succeeds once the platform is enabled and a
        // text, link or image is set, where ShareSDK hands the content to the platform.
        Throwable error = null;
        if (!ShareSDK.isEnabled(name)) {
            error = new IllegalStateException(name + " 未配置");
        } else if (TextUtils.isEmpty(params.text) && TextUtils.isEmpty(params.url) && TextUtils.isEmpty(params.imageUrl)) {
            error = new IllegalArgumentException("没有分享内容");
        }
        answer(ACTION_SHARE, error);
    }

    private void answer(final int action, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error != null) {
                            listener.onError(Platform.this, action, error);
                        } else {
                            listener.onComplete(Platform.this, action, db.toMap());
                        }
                    }
                }).start();
            }
        });
    }

    public static class ShareParams {
        private String text, url, imageUrl;

        /**
         * setTitle, setTitleUrl and setShareType drop their argument in this stub, so only text,
         * link and image take part in a share, unlike ShareSDK, which passes title and share type
         * on to the platform.
         */
        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
        }
    }
}
