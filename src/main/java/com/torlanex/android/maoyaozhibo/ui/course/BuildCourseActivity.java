/*
 * Builds a course, or edits an existing one: it collects a title, a 16:9 poster, a live or
 * recorded type, a start time, a price, a share percentage, intro rich text and column ids, then
 * posts them to the course API. Launch extras pick the mode: create, edit (with a
 * Re_EditCourseModel and an editType that hides one course type), or live, which opens
 * BroadcastActivity after creation. Pickers and sub-screens return through onActivityResult under
 * the request codes started here. Submit starts three uploads at once (video, intro images and
 * poster), and each one sets its own ready flag. After each upload finishes it calls
 * submitNewCourse or submitEditCourse. Those methods send the request only once all three flags
 * are true and no request is already running, so the last upload to finish triggers the request.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.okhttp.OkHttpBuilder;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.devlibs.utils.HashUtils;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.RichTextAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.base.BaseApplication;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_EditCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.column.SelColumnActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.pelvador.uilibs.Param;
import com.pelvador.uilibs.broadcast.BroadcastActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The views, upload state and pickers are fields declared across the class. Field initializers
 * build the date and time pickers before initViews runs.
 */
public class BuildCourseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Checking this button or radioLive runs listeners that uncheck the other one, so only one
     * course type is ever selected.
     */
    private RadioButton radioVideo;
    /**
     * For ROLE_ADMIN users this box is forced on and locked. In edit mode initData also checks it
     * when the model says the course uses VIP.
     */
    private AppCompatCheckBox cbVip;


    @Override
    protected void initViews() {
        // The extras are read first because the rest of setup branches on them. Missing extras
        // leave false, 0 or null.
        liveMode = getIntent().getBooleanExtra("isLive", false);
        editMode = getIntent().getBooleanExtra("isEdit", false);
        editModel = getIntent().getParcelableExtra("model");
        courseId = getIntent().getStringExtra("courseId");
        editType = getIntent().getIntExtra("editType", 0);
        setTitleResource(R.string.live_build);
        if (editMode) {
            setTitleResource(R.string.edit_course);
        }
        showBackButton(R.mipmap.back_grey);
        tvUploadVideo = findViewById(R.id.tv_uploadVideo);
        tvUploadVideo.setOnClickListener(this);
        priceLayout = findViewById(R.id.rl_price);
        percentLayout = findViewById(R.id.rl_percent);
        priceSwitch = findViewById(R.id.switch_price);
        percentSwitch = findViewById(R.id.switch_percent);
        // The switch only hides or shows the price row. The submit methods still send "0" whenever
        // the switch is off, whatever was typed.
        priceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                priceLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        percentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                percentLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        titleEdit = findViewById(R.id.title);
        priceEdit = findViewById(R.id.et_price);
        percentEdit = findViewById(R.id.et_percent);
        percentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The text must parse as an int. A value above 100 is replaced by "100", which runs
            // this watcher once more and then stops because 100 is not greater than 100.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    Integer num = Integer.valueOf(str);
                    if (num > 100) {
                        percentEdit.setText("100");
                    }
                }
            }
        });
        headLayout = findViewById(R.id.rl_head);
        LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
        // Sets a 16:9 header to match the 16:9 crop in openImagePicker. For example, a 1080 px
        // wide screen gives 1080 * 9 / 16 = 607 px with integer division.
        headParams.height = Screen.widthPixels * 9 / 16;
        headLayout.setLayoutParams(headParams);

        portsImage = findViewById(R.id.img_ports);
        postPortsImage = findViewById(R.id.img_postPorts);
        postPortsImage.setOnClickListener(this);
        introLayout = findViewById(R.id.rl_intro);
        introLayout.setOnClickListener(this);
        timeText = findViewById(R.id.time);
        timeText.setOnClickListener(this);
        // The label shows minutes only, while startTime keeps seconds in the format that is sent
        // as the live start time.
        String timeStr = DateUtils.formatDate("yyyy-MM-dd HH:mm", new Date());
        timeText.setText(timeStr);
        startTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
        liveLayout = findViewById(R.id.ll_live);
        liveLayout.setOnClickListener(this);
        videoLayout = findViewById(R.id.ll_video);
        videoLayout.setOnClickListener(this);
        radioLive = findViewById(R.id.rbt_live);
        radioVideo = findViewById(R.id.rbt_video);
        // These setChecked calls run before the radio listeners are attached further down, so they
        // do not clear the video or change courseType. Only the create path sets courseType
        // directly.
        if (!editMode) {
            radioLive.setChecked(true);
            courseType = 1;
        }
        // editType 1 keeps only the live option and editType 2 keeps only the recorded option.
        if (editType == 1) { //隐藏视频选项
            videoLayout.setVisibility(View.GONE);
            radioLive.setChecked(true);
        } else if (editType == 2) { //隐藏直播选项
            liveLayout.setVisibility(View.GONE);
            radioVideo.setChecked(true);
        }
        columnLayout = findViewById(R.id.rl_selColumn);
        columnLayout.setOnClickListener(this);
        // Choosing live drops any chosen video: the local path, the uploaded key and the button
        // label are all reset, so the next submit skips the video upload.
        radioLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioVideo.setChecked(false);
                    videoPath = "";
                    videoKey = "";
                    tvUploadVideo.setText(getResources().getString(R.string.post_video));
                    courseType = 1;
                }
            }
        });
        radioVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Choosing recorded resets the shown time and startTime to now. submitNewCourse
                // sends startTime only for courseType 1.
                if (isChecked) {
                    String timeStr = DateUtils.formatDate("yyyy-MM-dd HH:mm", new Date());
                    timeText.setText(timeStr);
                    startTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
                    radioLive.setChecked(false);
                    courseType = 2;
                }
            }
        });
        cbVip =  findViewById(R.id.cb_vip);
        // An admin role turns VIP on and disables the checkbox, so the value sent on submit is
        // always true for admins.
        String role = DataManager.readTempData("userRole");
        if (role.equals("ROLE_ADMIN")) { //若是管理员,则是默认使用会员功能
            isAdmin = true;
            cbVip.setChecked(true);
            cbVip.setClickable(false);
        }
        LogUtils.debug(cbVip.isChecked());

        submitText = findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);
        // Live mode forces a live course and relabels the button. After a successful create,
        // submitNewCourse opens the broadcast screen instead of returning a result.
        if (liveMode) {
            courseType = 1;
            videoLayout.setVisibility(View.GONE);
            radioLive.setChecked(true);
            submitText.setText(getResources().getString(R.string.submit_and_live));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the intro-image upload stream stops its callbacks from touching views or
        // submitting after the screen is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_build_course;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Ignores a second tap within 1000 ms, so a double tap cannot start the uploads
                // twice.
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                // The three flags are cleared on every submit, so submission waits until every
                // upload step of this round reports in again.
                videoReady = false;
                coverUploaded = false;
                richTextReady = false;
                if (TextUtils.isEmpty(titleEdit.getText().toString())) { //标题
                    titleEdit.setError("请输入标题");
                    titleEdit.requestFocus();
                    return;
                }
                // Required fields are checked only when creating. In edit mode, empty poster or
                // video paths make the matching upload step report ready at once.
                if (!editMode) {
                    if (TextUtils.isEmpty(coverPath)) {
                        ToastUtils.showToast(this, "请设置海报图片");
                        return;
                    }
                    if (courseType == 0) {
                        ToastUtils.showToast(this, "请选择课程类型");
                        return;
                    }
                    if (courseType == 1 && TextUtils.isEmpty(startTime)) {
                        ToastUtils.showToast(this, "请选择直播开始时间");
                        return;
                    }
                    if (courseType == 2 && TextUtils.isEmpty(videoPath)) {
                        ToastUtils.showToast(this, "请选择录播视频");
                        return;
                    }
                }
                // The button stays disabled until a request answers or some failure path turns it
                // back on. The three calls below run concurrently, and whichever finishes last
                // passes the ready-flag check in the submit methods.
                submitText.setClickable(false);
                submitText.setFocusable(false);
                showProgressDialog();
                //上传视频
                requestUploadToken(videoPath);
                //上传简介里的图片
                uploadRichTextImages();
                //上传海报
                uploadCoverImage(coverPath);
                break;
            case R.id.tv_uploadVideo:
                openVideoPicker();
                break;
            case R.id.rl_intro:
                Intent introIntent = new Intent(BuildCourseActivity.this, SetIntroActivity.class);
                Bundle bundle = new Bundle();
                // richTextList is always an ArrayList, so this cast holds. SetIntroActivity hands
                // the edited list back under request code 10001.
                bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) richTextList);
                introIntent.putExtra("bundle", bundle);
                startActivityForResult(introIntent, 10001);
                break;
            case R.id.img_postPorts:
                openImagePicker();
                break;
            case R.id.rl_selColumn:
                Intent intent = new Intent(BuildCourseActivity.this, SelColumnActivity.class);
                if (editMode) { //是否是编辑状态
                    intent.putExtra("isEdit", true);
                }
                // The current column ids go out as a JSON string, and the selection comes back
                // under request code 10003 as "columnIds".
                intent.putExtra("idList", JSON.toJSONString(selectedIds));
                startActivityForResult(intent, 10003);
                break;
            case R.id.time: //设置直播时间
                // Picking a time is a two-step chain: the date picker opens the time picker from
                // onDateSet. Setting today as the minimum blocks past days.
                datePicker.setMinDate(Calendar.getInstance());
                datePicker.show(getFragmentManager(), "Data");
                break;
            case R.id.ll_live: //直播
                radioLive.setChecked(true);
                break;
            case R.id.ll_video: //视频
                radioVideo.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * This is the local file of the chosen video, and it is empty or null when none is chosen.
     * lastVideoPath and videoKey together let a repeat submit skip uploading the same file again.
     */
    private String videoPath;
    private String lastVideoPath;
    /**
     * This is the local poster file from the image picker. lastCoverPath and portUrl play the same
     * skip-repeat role for the poster.
     */
    private String coverPath;
    private String lastCoverPath;
    /**
     * This is the storage key returned by the video upload, and it is sent as the course key.
     */
    private String videoKey;
    /**
     * This holds the subscription of the intro-image upload stream so onDestroy can dispose it.
     */
    private Disposable disposable;
    private String courseId;
    private Re_EditCourseModel editModel;
    /**
     * This is a start time in "yyyy-MM-dd HH:mm:ss" form, set from now, from the time picker, or
     * from the edited course.
     */
    private String startTime;

    private TextView tvUploadVideo;

    /**
     * This is set when the chosen date is today, so the time picker cannot go before the current
     * time.
     */
    private Timepoint minTimepoint; //时间选择器的最小时间值
    private Calendar minCalendar;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Prefilling runs only when an edit model was passed and edit mode is on. Create mode
        // keeps the defaults set in initViews.
        if (editModel != null) {
            if (editMode) {
                try {
                    if (editModel.isUseVip()) cbVip.setChecked(true);
                    titleEdit.setText(editModel.getTitle());
                    String editPrice = editModel.getPrice();
                    // A stored price counts as set unless it is empty, "0" or "0.00". Only then is
                    // the price switch turned on.
                    if (!TextUtils.isEmpty(editPrice) && !editPrice.equals("0") && !editPrice.equals("0.00") ) {
                        priceSwitch.setChecked(true);
                        priceEdit.setText(editPrice);
                    }
                    LogUtils.debug(editModel.getProportion());
                    if (!TextUtils.isEmpty(editModel.getProportion())) {
                        // The proportion is stored as a fraction and shown as a whole percent. For
                        // example, "0.5" becomes (int) 50.0 = 50, and a result of 0 leaves the
                        // switch off.
                        int pro = (int) (Float.valueOf(editModel.getProportion()) * 100);
                        if (pro > 0) {
                            percentSwitch.setChecked(true);
                            percentEdit.setText(pro + "");
                        }
                    }
                    requestManager.load(editModel.getPurl())
                            .apply(new RequestOptions().placeholder(R.mipmap.default_ports_bg))
                            .into(portsImage);
                    List<Re_RichTextBean> editRichTextList = editModel.getRichTextList();
                    if (editRichTextList != null && editRichTextList.size() > 0) {
                        richTextList.clear();
                        richTextList.addAll(editRichTextList);
                    }
                    if (editModel.getColumnIdList() != null && editModel.getColumnIdList().size() > 0) {
                        selectedIds.clear();
                        selectedIds.addAll(editModel.getColumnIdList());
                    }
                    String startTime = editModel.getStartTime();
                    if (!TextUtils.isEmpty(startTime)) {
                        // The stored start time is in epoch seconds, so it is multiplied by 1000
                        // to get milliseconds before formatting.
                        long mill = Long.valueOf(startTime) * 1000L;
                        this.startTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(mill));
                    }
                    // Only a live-only edit, with editType 1, puts the loaded start time into the
                    // label. Otherwise the label keeps the current time set in initViews.
                    if (editType == 1) timeText.setText(this.startTime);
                } catch (NullPointerException ignored) {
                }
            }
        }
    }

    private void submitNewCourse() {
        // Each upload step calls this method when it finishes. It returns until all three flags
        // are true, and the submitting flag keeps a second, later caller from posting twice.
        if (!coverUploaded || !videoReady || !richTextReady || submitting) {
            return;
        }
        for (Re_RichTextBean richTextBean : richTextList) {
            if (richTextBean.getType() == RichTextAdapter.IMG && !richTextBean.getContext().contains("http://")) {
                ToastUtils.showToast(BuildCourseActivity.this, "简介图片上传失败");
                dismissProgressDialog();
                submitText.setClickable(true);
                submitText.setFocusable(true);
                return;
            }
        }
        // The submitting flag is cleared again in every callback below, so a failed request allows
        // another try.
        submitting = true;
        Re_BuildCourseModel requestBean = new Re_BuildCourseModel();
        requestBean.setPurl(portUrl);
        requestBean.setTitle(titleEdit.getText().toString());
        requestBean.setType(courseType+"");
        // Only live courses carry a start time, so a recorded course omits it.
        if (courseType == 1) requestBean.setStartTime(startTime);
        // A recorded course without a key only gets a warning toast. The request still goes out
        // without a key.
        if (!TextUtils.isEmpty(videoKey)) {
            requestBean.setKey(videoKey);
        } else {
            if (courseType == 2) {
                ToastUtils.showToast(BuildCourseActivity.this, "视频上传失败，请重试。");
            }
        }
        //提交价格可以为空，默认为0
        String priceStr = priceEdit.getText().toString();
        if (!TextUtils.isEmpty(priceStr)){
            requestBean.setPrice(priceStr);
        }else {
            requestBean.setPrice("0");
        }
        //提交分成不可为空，默认为0
        String percentStr = percentEdit.getText().toString();
        if (TextUtils.isEmpty(percentStr)){
            requestBean.setProportion("0");
        }else {
            // The percent text becomes a fraction. For example, "30" gives 30 / 100 = 0.3 and is
            // sent as "0.3", while anything outside 0–100 is sent as "0".
            float percentFloat = Float.valueOf(percentStr);
            percentFloat = percentFloat / 100;
            if (percentFloat < 0 || percentFloat > 1) {
                requestBean.setProportion("0");
            } else {
                requestBean.setProportion(percentFloat + "");
            }
        }
        //如果两个switch没有选中，把price和percent置为0
        if (!percentSwitch.isChecked()){
            requestBean.setProportion("0");
        }
        if (!priceSwitch.isChecked()){
            requestBean.setPrice("0");
        }
        requestBean.setUseVip(cbVip.isChecked());
        requestBean.setColumnIdList(selectedIds);
        requestBean.setRichTextList(richTextList);
        String params = JSON.toJSONString(requestBean);
        String url = "https://api.courses.example/course/addcourse";
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(params)
                .setUrl(url)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String responseString) {
                        dismissProgressDialog();
                        JSONObject resObj = JSON.parseObject(responseString);
                        int code = resObj.getInteger("code");
                        // Code 100 shows the created toast. Any other code shows the failure toast
                        // and leaves the screen open.
                        if (code == 100) {
                            ToastUtils.showToast(BuildCourseActivity.this, "创建成功");
                            if (liveMode) {
                                // In live mode the new liveRoomId and the stored pelvadorToken are
                                // written into the shared BaseApplication.param object. That
                                // object is then passed to BroadcastActivity, and this screen
                                // closes.
                                JSONObject resultObj = resObj.getJSONObject("result");
                                String liveRoomId = resultObj.getString("liveRoomId");
                                Param param = BaseApplication.param;
                                param.broId = liveRoomId;
                                String pelvadorToken = DataManager.readTempData("pelvadorToken");
                                param.broToken = pelvadorToken;
                                Intent intent = new Intent(BuildCourseActivity.this, BroadcastActivity.class);
                                intent.putExtra("param", param);
                                intent.putExtra("title",titleEdit.getText().toString());
                                intent.putExtra("created",true);
                                intent.putExtra("ori",1);
                                startActivity(intent);
                                finish();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(BuildCourseActivity.this, "创建失败");
                        }
                        // These resets also run after finish(). They matter only in the failure
                        // branch, where the screen stays open.
                        submitting = false;
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                    @Override
                    public void onError(String error) {
                        dismissProgressDialog();
                        submitting = false;
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        dismissProgressDialog();
                        submitting = false;
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }
                });
    }

    private void submitEditCourse() {
        // This uses the same three-flag gate and submitting guard as submitNewCourse. The
        // difference is that it updates the editModel received from the intent and posts it.
        if (!coverUploaded || !videoReady || !richTextReady || submitting) {
            return;
        }
        for (Re_RichTextBean richTextBean : richTextList) {
            if (richTextBean.getType() == RichTextAdapter.IMG && !richTextBean.getContext().contains("http://")) {
                ToastUtils.showToast(BuildCourseActivity.this, "简介图片上传失败");
                dismissProgressDialog();
                submitText.setClickable(true);
                submitText.setFocusable(true);
                return;
            }
        }
        submitting = true;
        editModel.setTitle(titleEdit.getText().toString());
        // startTime is sent whatever the course type, in the formatted string form kept by this
        // screen.
        editModel.setStartTime(startTime);
        //提交价格可以为空，默认为0
        String priceStr = priceEdit.getText().toString();
        if (!TextUtils.isEmpty(priceStr)){
            editModel.setPrice(priceStr);
        }else {
            editModel.setPrice("0");
        }
        //提交分成不可为空，默认为0
        String percentStr = percentEdit.getText().toString();
        if (TextUtils.isEmpty(percentStr)){
            editModel.setProportion("0");
        }else {
            float percentFloat = Float.valueOf(percentStr);
            percentFloat = percentFloat / 100;
            LogUtils.debug(percentFloat);
            if (percentFloat < 0 || percentFloat > 1) {
                editModel.setProportion("0");
            } else {
                editModel.setProportion(percentFloat + "");
            }
        }
        //如果两个switch没有选中，把price和percent置为0
        if (!percentSwitch.isChecked()){
            editModel.setProportion("0");
        }
        if (!priceSwitch.isChecked()){
            editModel.setPrice("0");
        }
        // The poster URL is replaced only when a new poster was uploaded this session, so an edit
        // without a new poster keeps the existing URL.
        if (!TextUtils.isEmpty(portUrl)) {
            editModel.setPurl(portUrl);
        }
        editModel.setUseVip(cbVip.isChecked());
        editModel.setRichTextList(richTextList);
        // Column ids are replaced only when the list is non-empty, so an empty selection keeps the
        // model's existing ids.
        if (selectedIds!=null && selectedIds.size()>0) {
            editModel.setColumnIdList(selectedIds);
        }
        //编辑录播课程时需要传视频的key到服务器
        if (editType == 2 && !TextUtils.isEmpty(videoKey)) {
            editModel.setKey(videoKey);
        }
        String param = JSON.toJSONString(editModel);
        String url = "https://api.courses.example/course/modifycourse";
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(param)
                .setUrl(url)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String responseString) {
                        dismissProgressDialog();
                        submitting = false;
                        JSONObject resObj = JSON.parseObject(responseString);
                        int code = resObj.getInteger("code");
                        if (code == 100) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Code 101 opens the login flow, and the failure toast is still shown
                            // afterwards.
                            if (code == 101) {
                                gotoLogin();
                            }
                            ToastUtils.showToast(BuildCourseActivity.this, "编辑失败");
                        }
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                    @Override
                    public void onError(String error) {
                        dismissProgressDialog();
                        ToastUtils.showToast(BuildCourseActivity.this, "编辑失败");
                        submitting = false;
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        dismissProgressDialog();
                        ToastUtils.showToast(BuildCourseActivity.this, "编辑失败");
                        submitting = false;
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The poster picker enables crop and compression, so the best result is taken in order:
        // compressed, then cropped, then the original path. It is only previewed here and is
        // uploaded on submit.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            LocalMedia media = medias.get(0);
            if (media.isCut()) {
                if (media.isCompressed()) {
                    coverPath = media.getCompressPath();
                } else {
                    coverPath = media.getCutPath();
                }
            } else {
                coverPath = media.getPath();
            }
            requestManager.load(coverPath)
                    .into(portsImage);
        }
        if (requestCode == 10001 && resultCode == RESULT_OK && data != null) { //简介
            Bundle bundle = data.getBundleExtra("data");
            // The list comes back inside a bundle under "data", with the list itself keyed
            // "bundle". That is the reverse of the keys used when launching SetIntroActivity.
            ArrayList<Re_RichTextBean> returnList = bundle.getParcelableArrayList("bundle");
            if (returnList != null) {
                richTextList.clear();
                richTextList.addAll(returnList);
            }
        }
        if (requestCode == 10002 && resultCode == RESULT_OK) { //视频
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            LocalMedia media = medias.get(0);
            videoPath = media.getPath();
            // Checking the video radio runs its listener, which sets courseType to 2 and resets
            // the start time to now.
            radioVideo.setChecked(true);
            radioLive.setChecked(false);
            if (!TextUtils.isEmpty(videoPath)) {
                tvUploadVideo.setText(getResources().getString(R.string.has_sel));
            }
        }
        if (requestCode == 10003 && resultCode == RESULT_OK && data != null) { //分类
            ArrayList<String> ids = data.getStringArrayListExtra("columnIds");
            // A null list leaves the previous selection unchanged. Otherwise the returned ids
            // replace it entirely.
            if (ids != null) {
                selectedIds.clear();
                selectedIds.addAll(ids);
            }
        }
    }

    private void requestUploadToken(final String filePath) {
        // No local video, either because the course is live or because an edit picked no new file,
        // counts as ready without any network call.
        if (TextUtils.isEmpty(filePath)) {
            videoReady = true;
            return;
        }
        // If this same file was already uploaded and a key is held, the existing key is reused
        // instead of uploading again.
        if (!TextUtils.isEmpty(videoKey) && filePath.equals(lastVideoPath)) {
            videoReady = true;
            return;
        }
        // The path is recorded before the token request, so a later submit with the same path and
        // a held key skips the upload.
        lastVideoPath = filePath;
        String url = "https://api.courses.example/upload/getqiniutoken";
        HttpBuilderFactory.getInstance().newGetBuilder().setUrl(url)
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String responseString) {
                        JSONObject resObj = JSON.parseObject(responseString);
                        int code = resObj.getInteger("code");
                        // Code 100 carries an upload token, which starts the actual upload. The
                        // videoReady flag is set later, in uploadVideo's completion handler.
                        if (code == 100) {
                            JSONObject resultObj = resObj.getJSONObject("result");
                            String uploadToken = resultObj.getString("upToken");
                            if (!TextUtils.isEmpty(uploadToken)) {
                                uploadVideo(filePath, uploadToken);
                            }
                        } else if (code == 101) {
                            gotoLogin();
                        } else {
                            ToastUtils.showToast(BuildCourseActivity.this, "视频上传失败，请重试。");
                            dismissProgressDialog();
                            submitText.setClickable(true);
                            submitText.setFocusable(true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showToast(BuildCourseActivity.this, "视频上传失败，请重试。");
                        dismissProgressDialog();
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        ToastUtils.showToast(BuildCourseActivity.this, "视频上传失败，请重试。");
                        dismissProgressDialog();
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                });
    }

    private void uploadVideo(String filePath, String token) {
        String apiBase = OkHttpBuilder.route(""); // api.base set: the upload goes to that host as well
        UploadManager uploadManager = TextUtils.isEmpty(apiBase) ? new UploadManager() : new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{apiBase.replaceFirst("^https?://", "")})).build());
        String time = System.currentTimeMillis() + "";
        // The key hashes the videoPath field, which is the same value onClick passes in as
        // filePath, together with the current millis. Each attempt therefore gets a new object
        // name ending in ".mp4".
        String key = HashUtils.hash(videoPath + time) + ".mp4";
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                try {
                    if (response == null) throw new JSONException(info.error); // the upload failed before any answer
                    // The stored key lets requestUploadToken skip a repeat upload of the same
                    // file. The completion then joins the ready-flag check like the other two
                    // steps.
                    videoKey = response.getString("key");
                    tvUploadVideo.setText(getResources().getString(R.string.has_upload));
                    videoReady = true;
                    if (editMode) {
                        submitEditCourse();
                    } else {
                        LogUtils.debug("1");
                        submitNewCourse();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(BuildCourseActivity.this, "视频上传失败，请重试。");
                    dismissProgressDialog();
                    submitText.setClickable(true);
                    submitText.setFocusable(true);
                }
            }
        }, new UploadOptions(null, "", false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        }));
    }

    private void uploadCoverImage(final String imagePath) {
        // No local poster counts as ready at once. This happens only in edit mode, because
        // creation requires a poster.
        if (TextUtils.isEmpty(imagePath)) {
            coverUploaded = true;
            if (editMode) {
                submitEditCourse();
            } else {
                LogUtils.debug("2");
                submitNewCourse();
            }
            return;
        }
        // If this same file was already uploaded and a URL is held, that URL is reused without
        // another upload.
        if (!TextUtils.isEmpty(portUrl) && imagePath.equals(lastCoverPath)) {
            coverUploaded = true;
            if (editMode) {
                submitEditCourse();
            } else {
                LogUtils.debug("3");
                submitNewCourse();
            }
            return;
        }
        lastCoverPath = imagePath;
        // If a poster upload is already running, this returns without setting the ready flag. The
        // running upload's response then sets the flag and submits.
        if (imageUploading) return;
        imageUploading = true;
        String url = "https://api.courses.example/upload/image";
        // The file is posted as the "editormd-image-file" multipart field, and the returned
        // photoPath becomes the course poster URL.
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl(url).postImage("editormd-image-file", imagePath, new HttpCallback() {
            @Override
            public void onResponse(String responseString) {
                imageUploading = false;
                JSONObject resObj = JSONObject.parseObject(responseString);
                int code = resObj.getInteger("code");
                if (code == 100) {
                    JSONObject resultObj = resObj.getJSONObject("result");
                    String photoPath = resultObj.getString("photoPath");
                    portUrl = photoPath;
                    coverUploaded = true;
                    if (editMode) {
                        submitEditCourse();
                    } else {
                        LogUtils.debug("4");
                        submitNewCourse();
                    }
                } else {
                    if (code == 101) {
                        gotoLogin();
                    }
                    // A non-100 code shows the server's msg text. The poster flag stays false, so
                    // no course request is sent this round.
                    String msg = resObj.getString("msg");
                    ToastUtils.showToast(BuildCourseActivity.this, msg);
                    dismissProgressDialog();
                    submitText.setClickable(true);
                    submitText.setFocusable(true);
                }
            }

            @Override
            public void onError(String error) {
                dismissProgressDialog();
                LogUtils.debug(error);
                imageUploading = false;
                submitText.setClickable(true);
                submitText.setFocusable(true);
            }

            @Override
            public void onFailed(int code, String error) {
                dismissProgressDialog();
                LogUtils.debug(error);
                imageUploading = false;
                submitText.setClickable(true);
                submitText.setFocusable(true);
            }
        });
    }

    /*
    * 异步上传简介里的本地图片,并把简介内容替换为上传后的地址
    * */
    private void uploadRichTextImages() {
        // The builder's shared map list is cleared first, then kept so onComplete can match each
        // local path to its uploaded URL.
        HttpBuilderFactory.getInstance().newPostBuilder().clearMapList();
        final List<HashMap<String, String>> mapList = HttpBuilderFactory.getInstance().newPostBuilder().getHashMapList();
        final List<String> images = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        for (Re_RichTextBean richTextBean : richTextList) {
            if (richTextBean.getType() == RichTextAdapter.IMG && !TextUtils.isEmpty(richTextBean.getContext()) && !richTextBean.getContext().contains("http://")) {
                paths.add(richTextBean.getContext());
            }
        }
        // With no local images the flag is set without calling submit. The video and poster steps,
        // which always finish after being started, perform the submit check.
        if (paths.size() == 0) { //若没有图片先返回
            richTextReady = true;
            return;
        }
        // flatMap runs the uploads concurrently on the io scheduler, so responses may arrive in
        // any order. Results are handled on the main thread because they update fields and views.
        Observable.fromIterable(paths)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String path) {
                        String url = "https://api.courses.example/upload/image";
                        LogUtils.debug(path);
                        return HttpBuilderFactory.getInstance().newPostBuilder().setUrl(url).postImags("editormd-image-file", path);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(String response) {
                        collectPhotoPath(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed upload ends the whole stream with richTextReady false, so this
                        // round never submits and the button is re-enabled for a retry.
                        richTextReady = false;
                        LogUtils.debug(e);
                        dismissProgressDialog();
                        submitText.setClickable(true);
                        submitText.setFocusable(true);
                    }

                    @Override
                    public void onComplete() {
                        // Each returned URL is matched to a map whose local path it contains.
                        // Every intro item whose content is a key of that map then gets the remote
                        // URL. Unmatched items keep local paths and make the submit check abort.
                        for (String remote : images) {
                            for (HashMap<String, String> map : mapList) {
                                for (String local : map.values()) {
                                    if (remote.contains(local)) {
                                        for (Re_RichTextBean richTextBean : richTextList) {
                                            if (map.containsKey(richTextBean.getContext())) {
                                                richTextBean.setContext(remote);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // All uploads have answered, so the flag is set and this step joins the
                        // same submit check as the video and poster steps.
                        richTextReady = true;
                        if (editMode) {
                            submitEditCourse();
                        } else {
                            LogUtils.debug("5");
                            submitNewCourse();
                        }
                    }

                    // Only code-100 answers add a URL. Any other answer is dropped silently,
                    // leaving that intro image local.
                    private void collectPhotoPath(String response) {
                        LogUtils.debug(response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if(code == 100){
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            String photoPath = resultObject.getString("photoPath");
                            images.add(photoPath);
                        }
                    }
                });
    }

    private void openVideoPicker() {
        // This picks one existing video without the camera option. The result arrives in
        // onActivityResult under 10002.
        PictureSelector.create(BuildCourseActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)
                .selectionMode(1)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(false)
                .forResult(10002);
    }

    private void openImagePicker() {
        // This picks one image and crops it to 16:9 to fit the header, compressing it at quality
        // 90. The result arrives in onActivityResult under 188.
        PictureSelector.create(BuildCourseActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(16, 9)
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
                .forResult(188);
    }

    private RelativeLayout headLayout;
    private ImageView portsImage, postPortsImage;
    /**
     * This is empty until a poster upload succeeds. A non-empty value lets uploadCoverImage skip
     * re-uploading the same file.
     */
    private String portUrl = "";
    private EditText titleEdit, priceEdit, percentEdit;
    private RelativeLayout introLayout, columnLayout;
    private RelativeLayout priceLayout, percentLayout;
    private SwitchCompat priceSwitch, percentSwitch;
    private LinearLayout liveLayout, videoLayout;
    private RadioButton radioLive;
    private TextView timeText, submitText;
    private ArrayList<String> columnIdBuffer = new ArrayList<>();
    private Calendar today = Calendar.getInstance();
    /**
     * This holds the day chosen in the date picker, which the time picker then combines with the
     * chosen time.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private Calendar selectedDateTime = Calendar.getInstance();
    /**
     * These three ready flags are cleared on each submit. Each is set by its own upload step, and
     * all three must be true before a course request is sent.
     */
    private boolean coverUploaded = false;
    private boolean videoReady = false;
    private boolean richTextReady = false;
    /**
     * 0 means no type yet and blocks creation. The live radio sets 1 and the video radio sets 2.
     */
    private int courseType = 0;
    private List<Re_RichTextBean> richTextList = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();
    private boolean editMode = false;
    private int editType = 0;
    private boolean liveMode = false;
    private boolean isAdmin = false;

    /**
     * This is true while a course request is in flight, so the last upload steps cannot post
     * twice.
     */
    private boolean submitting = false;
    /**
     * This is true while a poster upload runs, so uploadCoverImage does not start a second one.
     */
    private boolean imageUploading = false;

    /**
     * The date picker is built during field initialization with today's date as the initial value.
     * onClick sets its minimum each time it is shown.
     */
    private DatePickerDialog datePicker = DatePickerDialog.newInstance(
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // The time fields are zeroed because only the chosen day matters here. The
                    // hour and minute come from the time picker.
                    selectedDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    Calendar nowCalendar = Calendar.getInstance();
                    // When the chosen day is today, the time picker's minimum is the current time.
                    // For any later day the minimum is cleared, so every time is allowed.
                    if (selectedDate.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                            && selectedDate.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
                        minCalendar = Calendar.getInstance();
                        int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                        int minute = nowCalendar.get(Calendar.MINUTE);
                        int second = nowCalendar.get(Calendar.SECOND);
                        minTimepoint = new Timepoint(hour,minute,second);
                        timePicker.setMinTime(minTimepoint);
                    } else {
                        timePicker.setMinTime(null);
                    }
                    timePicker.show(getFragmentManager(), "Time");
                }
            },
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH)
    );

    /**
     * This builds a 24-hour time picker. Its handler merges the chosen time with selectedDate into
     * startTime and the label.
     */
    private TimePickerDialog timePicker = TimePickerDialog.newInstance(
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                    selectedDateTime.set(selectedDate.get(Calendar.YEAR),
                            selectedDate.get(Calendar.MONTH),
                            selectedDate.get(Calendar.DAY_OF_MONTH),
                            hourOfDay, minute, second);
                    Date date = selectedDateTime.getTime();
                    String showTime = DateUtils.formatDate("yyyy-MM-dd HH:mm", date);
                    startTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date);
                    timeText.setText(showTime);
                    // Picking a time switches the course to live, because only live courses use a
                    // start time.
                    radioLive.setChecked(true);
                    radioVideo.setChecked(false);
                }
            },
            true
    );
}
