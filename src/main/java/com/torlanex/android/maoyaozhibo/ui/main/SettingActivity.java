/*
 * Edits the user's avatar, name and introduction, starting from values passed in the launch
 * intent. Save has two paths. If a new image was picked, it is uploaded first and the profile save
 * runs from the upload's success callback using the returned URL. Otherwise the profile is saved
 * only when the name is non-empty and differs from the original values. Separate flags keep
 * uploads and saves from overlapping with themselves, and a successful save returns RESULT_OK to
 * the caller.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.Re_UpdateUserInfoModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView, uploadImageView;
    private TextView saveButton;
    private EditText nameEdit, introEdit;
    /**
     * These are the intent extras as received; isInfoChanged compares the fields against them, and
     * any of them may be null.
     */
    private String originalUrl, originalTitle, originalIntro;
    //标识用户是否已经选择图片
    private String selectedImagePath;
    //标识是否正在保存资料
    private boolean saving = false;
    //标识是否正在上传图片
    private boolean uploading = false;
    //标识上传到服务器的图片路径
    private String uploadedUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.close_white_icon);
        Intent intent = getIntent();
        originalUrl = intent.getStringExtra("url");
        originalTitle = intent.getStringExtra("title");
        originalIntro = intent.getStringExtra("intro");
        avatarView = findViewById(R.id.img_show);
        // The current avatar is loaded only when a URL was passed; the picker result later
        // replaces it with a local preview.
        if (!TextUtils.isEmpty(originalUrl))
            requestManager.load(originalUrl).into(avatarView);
        uploadImageView = findViewById(R.id.img_postPorts);
        uploadImageView.setOnClickListener(this);
        saveButton = findViewById(R.id.down);
        saveButton.setOnClickListener(this);
        nameEdit = findViewById(R.id.et_name);
        introEdit = findViewById(R.id.et_des);
        if (!TextUtils.isEmpty(originalTitle))
            nameEdit.setText(originalTitle);
        if (!TextUtils.isEmpty(originalIntro))
            introEdit.setText(originalIntro);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_postPorts:
                openImagePicker();
                break;
            case R.id.down:
                //如果用户重新选择了图片
                if (!TextUtils.isEmpty(selectedImagePath))
                    //上传图片服务器
                    uploadImage(selectedImagePath);
                    // 否则查看资料是否被修改了
                else
                    //如果信息被修改了
                    if (isInfoChanged())
                        saveUserInfo();
                break;
        }
    }

    /**
     * 判断信息是否被修改
     *
     * @return 名称为空或信息没有被修改则返回false, 反之返回true
     */
    private boolean isInfoChanged() {
        String title = nameEdit.getText().toString();
        String intro = introEdit.getText().toString();
        // An empty name always means false. TextUtils.equals treats null and "" as different, so
        // if originalIntro is null, an empty intro field still counts as changed. For example,
        // original title "A" with the same title and a new intro gives true.
        if (TextUtils.isEmpty(title))
            return false;
        else
            return !TextUtils.equals(originalTitle, title) || !TextUtils.equals(originalIntro, intro);
    }

    /**
     * 保存更改的资料
     */
    private void saveUserInfo() {
        //当前正在保存资料，点击保存按钮无效
        if (saving)
            return;
        // The flag is set before the request and cleared in every callback.
        saving = true;
        showProgressDialog();
        Re_UpdateUserInfoModel reUpdateUserInfoModel = new Re_UpdateUserInfoModel();
        // The URL is sent only after an upload and the title only when non-empty, but intro is
        // always set, even when empty.
        if (!TextUtils.isEmpty(uploadedUrl))
            reUpdateUserInfoModel.setUrl(uploadedUrl);
        String title = nameEdit.getText().toString();
        String intro = introEdit.getText().toString();
        if (!TextUtils.isEmpty(title))
            reUpdateUserInfoModel.setTitle(title);
        reUpdateUserInfoModel.setIntro(intro);
        String params = JSON.toJSONString(reUpdateUserInfoModel);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/user/modifyuserinfo")
                .setParams_json(params)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String string) {
                        dismissProgressDialog();
                        saving = false;
                        JSONObject jsonObject = JSON.parseObject(string);
                        int code = jsonObject.getInteger("code");
                        if (code == 100) {
                            // RESULT_OK tells the caller the save succeeded; other codes show the
                            // server's msg, and 101 also calls gotoLogin.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (code == 101)
                                gotoLogin();
                            ToastUtils.showToast(SettingActivity.this, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        // On error or failure the flag and dialog are reset, with no message
                        // shown.
                        dismissProgressDialog();
                        saving = false;
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        dismissProgressDialog();
                        saving = false;
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param imagePath 本地图片路径
     */
    private void uploadImage(String imagePath) {
        //当前正在上传图片，点击上传无效
        if (uploading)
            return;
        // This flag guards the upload only; saveUserInfo has its own saving flag.
        uploading = true;
        showProgressDialog();
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/upload/image")
                .postImage("editormd-image-file", imagePath, new HttpCallback() {
                    @Override
                    public void onResponse(String string) {
                        dismissProgressDialog();
                        // The flag and dialog are reset before saveUserInfo runs, which shows the
                        // dialog again for the second request.
                        uploading = false;
                        JSONObject jsonObjectOut = JSONObject.parseObject(string);
                        int code = jsonObjectOut.getInteger("code");
                        if (code == 100) {
                            JSONObject resultObject = jsonObjectOut.getJSONObject("result");
                            // The uploaded path is read from result.photoPath and stored for
                            // saveUserInfo to put into the request.
                            uploadedUrl = resultObject.getString("photoPath");
                            //照片上传成功后，保存用户资料
                            saveUserInfo();
                        } else {
                            if (code == 101)
                                gotoLogin();
                            ToastUtils.showToast(SettingActivity.this, jsonObjectOut.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        dismissProgressDialog();
                        uploading = false;
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        dismissProgressDialog();
                        uploading = false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 matches the request code passed to forResult in openImagePicker. Only the
                // first entry is read because the picker allows one selection.
                case 188:
                    List<LocalMedia> imageList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia media = imageList.get(0);
                    // The path is picked in order: cropped and compressed uses the compressed
                    // file, cropped only uses the crop output, and uncropped uses the original
                    // path.
                    if (media.isCut()) {
                        //是否压缩
                        if (media.isCompressed()) {
                            selectedImagePath = media.getCompressPath();
                        } else {
                            selectedImagePath = media.getCutPath();
                        }
                    } else {
                        selectedImagePath = media.getPath();
                    }
                    LogUtils.debug(selectedImagePath);
                    // This shows the picked image as a preview; nothing is uploaded until save is
                    // pressed.
                    requestManager.load(selectedImagePath).into(avatarView);
                    break;
            }
        }
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // The picker is set for one image with the camera allowed, cropping (16:9 starting ratio,
        // free-style crop enabled) and compression.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(false)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(16, 9)// 裁剪比例
                .hideBottomControls(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .openClickSound(false)
                .previewEggs(true)
                .cropCompressQuality(90)
                .minimumCompressSize(1024)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .isDragFrame(true)
                .forResult(188);// 结果回调onActivityResult code
    }
}
