/*
 * Drives a form screen that creates a new column or edits an existing one. The form holds a title,
 * price, commission percent, VIP flag, 16:9 poster, rich-text intro and the column's courses. On
 * submit the poster upload and the intro-image uploads start side by side. Each one sets its ready
 * flag when it finishes and then calls submitNewColumn or updateColumn. Those methods do nothing
 * until both isImageReady and isRichTextReady are true, so whichever upload finishes last sends
 * the final POST. For a column that already exists, its courses are loaded page by page as the
 * list scrolls near its end.
 */
package com.torlanex.android.maoyaozhibo.ui.column;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter2;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.adapter.RichTextAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.CommonCourseListResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_AddCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_BuildColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_EditColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.SelCourseActivity;
import com.torlanex.android.maoyaozhibo.ui.course.SetIntroActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One onClick handles the poster picker, course selection, intro editor and submit. Results come
 * back through onActivityResult using request codes 188, 20001 and 20002.
 */
public class BuildColumnActivity extends BaseActivity implements View.OnClickListener {

    private ImageView           headPickButton;
    private RelativeLayout      headLayout;
    private ImageView           headImageView;
    private RelativeLayout      introLayout;
    private AppCompatCheckBox   vipCheckBox;
    private TextView            submitView;
    private EditText            titleEditText;
    private EditText            priceEditText;
    private EditText            percentEditText;
    private SwitchCompat        priceSwitch, percentSwitch;
    private RelativeLayout      priceLayout, percentLayout;

    // 选择的海报图片
    private String                  localImagePath;
    private ArrayList<String>       pendingImages = new ArrayList<>();
    /**
     * 海报图片上传时的锁，防止重复上传
     */
    private boolean isUploading = false;

    /**
     * Intro blocks, filled from editModel or from the SetIntroActivity result. Before posting,
     * image entries that hold local paths are rewritten to uploaded URLs. The field is never
     * reassigned, so it is always the ArrayList created here, which the cast in onClick relies on.
     */
    private List<Re_RichTextBean> richTextList = new ArrayList<>();

    /**
     * Read from the "model" extra and only used when isEdit is true. updateColumn changes its
     * fields in place and posts it as the request body.
     */
    private Re_EditColumnModel editModel;
    private boolean isEdit = false;

    private RecyclerView    courseRecyclerView;
    private CommonCourseAdapter2 courseAdapter;
    /**
     * Backs courseAdapter. Rows from each loaded page are appended, and the list is cleared only
     * on an initial load.
     */
    private List<CommonCourseModel> courseList=new ArrayList<>();
    /**
     * Zero-based index of the next page to request. It goes up only after a successful page
     * response.
     */
    private int currentPage=0;
    private int pageSize=20;
    /**
     * Taken from each page response and compared with currentPage to decide whether the scroll
     * listener may ask for more.
     */
    private int totalPageCount=0;
    /**
     * Set before each course request and cleared in every callback, so the scroll listener never
     * starts a second page request while one is pending.
     */
    private boolean loadingCourses=false;
    /**
     * Null or empty for a new column, in which case no courses are loaded and the "added" header
     * is hidden.
     */
    private String  columnId;

    // 标记图片是否上传完毕
    private boolean isImageReady = false;
    // 标记介绍是否上传完毕
    private boolean isRichTextReady = false;

    private Button addCourseButton;

    /**
     * Course ids returned by SelCourseActivity. In create mode they are sent inside the create
     * body; in edit mode they go by a separate request before the update.
     */
    private List<String> courseIdList=new ArrayList<>();

    /**
     * Subscription of the intro-image upload stream, kept so a failed image or onDestroy can
     * cancel the remaining uploads.
     */
    private Disposable disposable;

    /**
     * URL returned by the last successful poster upload; submitNewColumn puts it in the create
     * body.
     */
    private String headImageUrl;
    /**
     * Local path of the last poster sent for upload. Together with headImageUrl it lets a repeated
     * submit reuse the uploaded URL instead of uploading the same file again.
     */
    private String lastImagePath;

    /**
     * Opens the detail screen for a tapped course row. Rows without an id are ignored.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {

            CommonCourseModel model=courseList.get(position);
            String id=model.getId();
            if(!TextUtils.isEmpty(id)){
                Intent intent=new Intent(BuildColumnActivity.this, CourseDetailActivity.class);
                intent.putExtra("courseId",id);
                startActivity(intent);
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_build_column;
    }

    @Override
    protected void initViews() {
        // The extras decide the mode. isEdit switches the title and the submit target, and
        // editModel supplies the prefilled values in initData.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        editModel = getIntent().getParcelableExtra("model");

        columnId=getIntent().getStringExtra("columnId");

        setTitleResource(R.string.title_activity_build_column);

        if (isEdit) {
            setTitleResource(R.string.edit_column);
        }

        showBackButton(R.mipmap.back_grey);

        priceLayout = findViewById(R.id.rl_price);
        percentLayout = findViewById(R.id.rl_percent);

        priceSwitch = findViewById(R.id.switch_price);
        percentSwitch = findViewById(R.id.switch_percent);

        // Each switch only shows or hides its input row. The submit methods read the switches
        // again, so a hidden percent row is still forced to zero.
        priceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                priceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        percentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                percentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        titleEditText = findViewById(R.id.title);
        priceEditText = findViewById(R.id.et_price);
        percentEditText = findViewById(R.id.et_percent);

        headLayout = findViewById(R.id.rl_head);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
        // Keeps the poster area at 16:9 of the screen width, matching the crop ratio in
        // openImagePicker; for example a width of 1080 gives 1080 * 9 / 16 = 607 by integer
        // division.
        layoutParams.height = Screen.widthPixels * 9 / 16;
        headLayout.setLayoutParams(layoutParams);

        headImageView = findViewById(R.id.img_ports);

        headPickButton = findViewById(R.id.img_postPorts);
        headPickButton.setOnClickListener(this);

        introLayout = findViewById(R.id.rl_intro);
        introLayout.setOnClickListener(this);

        vipCheckBox = findViewById(R.id.cb_vip);

        // Admin users always have the VIP box ticked and cannot untick it.
        String role = DataManager.readTempData("userRole");
        if (role.equals("ROLE_ADMIN")) {
            vipCheckBox.setChecked(true);
            vipCheckBox.setClickable(false);
        }

        submitView = findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);


        addCourseButton=findViewById(R.id.bt_addCourse);
        addCourseButton.setOnClickListener(this);

        TextView titleAdded=findViewById(R.id.title_added);

        courseRecyclerView=findViewById(R.id.rv_added);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        courseRecyclerView.setLayoutManager(layoutManager);

        courseAdapter=new CommonCourseAdapter2(this,courseList,false,false,true,true);
        courseAdapter.setOnItemClickListener(onItemClickListener);
        courseRecyclerView.setAdapter(courseAdapter);

        // Endless scrolling for the course list. With pageSize 20 and 20 rows loaded, scrolling
        // past row 10 (20 - 10 < lastVisible) requests the next page, if none is loading and
        // currentPage is still below totalPageCount.
        courseRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    int itemCount=layoutManager.getItemCount();//获取整个的item数目

                    int lastVisibleItem=((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();//获取最后一个可见的item position

                    // Lists shorter than one page never trigger more loads, because a short first
                    // page means there is nothing more to fetch.
                    if(itemCount>=pageSize){
                        if(itemCount-10<lastVisibleItem){

                            if(!loadingCourses&&currentPage<totalPageCount){
                                loadCourses(false);
                            }

                        }
                    }

                }

            }
        });

        // Only an existing column has courses to list.
        if(!TextUtils.isEmpty(columnId)){
            loadCourses(true);
        }else {
            titleAdded.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Prefills the form in edit mode only. The poster is shown from the stored URL and
        // localImagePath stays empty, so a submit without picking a new poster skips the upload.
        if (editModel != null && isEdit) {

            try {

                if (editModel.isUseVip()) {
                    vipCheckBox.setChecked(true);
                }
                titleEditText.setText(editModel.getTitle());

                String priceStr = editModel.getPrice();
                // Zero prices, written as "0" or "0.00", count as free: the price switch stays off
                // and the field stays empty.
                if (!TextUtils.isEmpty(priceStr) && !priceStr.equals("0") && !priceStr.equals("0.00")) {
                    String price = editModel.getPrice();
                    LogUtils.debug(price);
                    priceSwitch.setChecked(true);
                    priceEditText.setText(price);
                }

                if (!TextUtils.isEmpty(editModel.getProportion())) {
                    // The proportion is stored as a fraction and shown as a whole percent,
                    // truncated by the int cast; for example "0.25" becomes 25 and "0.125" becomes
                    // 12. A result of zero leaves the percent switch off.
                    float proportion = Float.valueOf(editModel.getProportion()) * 100;
                    int showProportion = (int) proportion;

                    if(showProportion>0){
                        percentSwitch.setChecked(true);
                        percentEditText.setText(showProportion + "");
                    }


                }

                requestManager.load(editModel.getPurl())
                        .apply(new RequestOptions().placeholder(R.mipmap.default_ports_bg))
                        .into(headImageView);

                // An empty or missing stored intro leaves richTextList as it is rather than
                // clearing it.
                List<Re_RichTextBean> list = editModel.getRichTextList();
                if (list != null && list.size() > 0) {
                    richTextList.clear();
                    richTextList.addAll(list);
                }

            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch on the id of the clicked view.
        switch (v.getId()) {
            case R.id.img_postPorts:
                openImagePicker();
                break;
            case R.id.bt_addCourse:
                // Passes columnId so the selector knows which column the courses are for. The
                // chosen ids come back under request code 20002.
                Intent intent=new Intent(this, SelCourseActivity.class);
                intent.putExtra("columnId",columnId);
                startActivityForResult(intent,20002);
                break;
            case R.id.rl_intro:
                // The current intro is sent in a Bundle under "data". The edited list returns
                // under request code 20001.
                Intent jumpIntent = new Intent(this, SetIntroActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) richTextList);
                jumpIntent.putExtra("bundle", bundle);
                startActivityForResult(jumpIntent, 20001);
                break;
            case R.id.tv_submit:
                // Both flags are cleared on every submit, so readiness left over from an earlier
                // attempt cannot make the final POST fire before this round's uploads finish.
                isImageReady = false;
                isRichTextReady = false;
                String title = titleEditText.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    titleEditText.setError("请输入标题");
                    titleEditText.requestFocus();
                    return;
                }

                // This only checks that the price is not empty. The format and positive-value
                // checks run later in submitNewColumn and updateColumn.
                String price = priceEditText.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    priceEditText.setError(getResources().getString(R.string.please_set_column_price));
                    priceEditText.requestFocus();
                    return;
                }

                // In edit mode, selected courses are attached by their own request. It runs
                // alongside the uploads, and its outcome does not hold back the update.
                if(isEdit){
                    if(courseIdList!=null&&courseIdList.size()>0){
                        addCoursesToColumn(courseIdList);
                    }
                }

                // A poster is required only when creating. In edit mode an empty localImagePath
                // keeps the stored poster URL.
                if (!isEdit) {
                    if (TextUtils.isEmpty(localImagePath)) {
                        ToastUtils.showToast(this, "请设置海报图片");
                        return;
                    }

                }

                // Both uploads start here, and each one ends by calling the submit method. The
                // poster call may call the submit method at once when there is nothing to upload,
                // which is still safe because the intro flag was cleared above.
                uploadHeadImage(localImagePath);
                uploadRichTextImages();

                break;

        }
    }

    /**
     * Builds and posts the create request once both uploads have finished. The price is checked
     * again here: the regex accepts "12", "12.", "12.5" and ".5", and "0" passes the regex but
     * fails the > 0 test, so it is rejected.
     */
    private void submitNewColumn() {

        if (isImageReady && isRichTextReady) {
            showProgressDialog();

            Re_BuildColumnModel model = new Re_BuildColumnModel();

            String title = titleEditText.getText().toString();

            model.setTitle(title);

            String price = priceEditText.getText().toString();
            if (TextUtils.isEmpty(price)) {
                priceEditText.setError(getResources().getString(R.string.please_set_column_price));
                priceEditText.requestFocus();
            }else {
                if(!price.matches("\\d+\\.?\\d*|\\.\\d+")||Float.valueOf(price)<=0){
                    priceEditText.setError(getResources().getString(R.string.please_set_column_price));
                    priceEditText.requestFocus();
                    resetLoadingState();
                    return;
                }
            }
            model.setPrice(price);

            // The percent text becomes a fraction: "15" gives 0.15. A value outside 0..1, such as
            // "150" giving 1.5, is sent as "0" instead of being rejected.
            String proportionStr = percentEditText.getText().toString();
            if (TextUtils.isEmpty(proportionStr)) {
                model.setProportion("0");
            } else {
                float proportion = Float.valueOf(proportionStr);
                proportion = proportion / 100;
                LogUtils.debug(proportion);
                if (proportion < 0 || proportion > 1) {
                    model.setProportion("0");
                } else {
                    model.setProportion(proportion + "");
                }

            }

            // A switched-off percent always sends "0", whatever is typed in the hidden field.
            if(!percentSwitch.isChecked()){
                model.setProportion("0");
            }

            model.setUseVip(vipCheckBox.isChecked());

            model.setPurl(headImageUrl);

            model.setRichTextList(richTextList);

            // New columns carry their selected courses in the create body itself, unlike edit
            // mode.
            model.setCourseIdList(courseIdList);

            String jsonStr = JSON.toJSONString(model);

            HttpBuilderFactory.getInstance().newPostBuilder()
                    .setUrl("https://api.example/column/createcolumn")
                    .setParams_json(jsonStr)
                    .excuteByJson(new HttpCallback() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.debug(response);
                            resetLoadingState();
                            JSONObject jo = JSON.parseObject(response);
                            // A response code of 100 is success: the caller gets RESULT_OK and the
                            // screen closes. Any other code only shows a generic failure toast.
                            int code = jo.getInteger("code");
                            if (code == 100) {
                                ToastUtils.showToast(BuildColumnActivity.this, getResources().getString(R.string.build_success));
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                ToastUtils.showToast(BuildColumnActivity.this, getResources().getString(R.string.build_failed));
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            resetLoadingState();
                        }

                        @Override
                        public void onFailed(int errorCode, String detailMessage) {
                            resetLoadingState();
                        }
                    });

        }

    }

    /**
     * Edit counterpart of submitNewColumn, applying the same price and percent rules to editModel.
     * purl is changed only by a new poster upload, so otherwise the stored URL is sent back
     * unchanged.
     */
    private void updateColumn() {

        if (isImageReady && isRichTextReady) {
            showProgressDialog();

            editModel.setTitle(titleEditText.getText().toString());

            String price = priceEditText.getText().toString();
            if (TextUtils.isEmpty(price)) {
                priceEditText.setError(getResources().getString(R.string.please_set_column_price));
                priceEditText.requestFocus();
            }else {
                if(!price.matches("\\d+\\.?\\d*|\\.\\d+")||Float.valueOf(price)<=0){
                    priceEditText.setError(getResources().getString(R.string.please_set_column_price));
                    priceEditText.requestFocus();
                    resetLoadingState();
                    return;
                }
            }
            editModel.setPrice(price);

            String proportionStr = percentEditText.getText().toString();
            if (TextUtils.isEmpty(proportionStr)) {
                editModel.setProportion("0");
            } else {
                float proportion = Float.valueOf(proportionStr);
                LogUtils.debug(proportion);
                proportion = proportion / 100;
                LogUtils.debug(proportion);
                if (proportion < 0 || proportion > 1) {
                    editModel.setProportion("0");
                } else {
                    editModel.setProportion(proportion + "");
                }

            }

            if(!percentSwitch.isChecked()){
                editModel.setProportion("0");
            }

            editModel.setUseVip(vipCheckBox.isChecked());

            editModel.setRichTextList(richTextList);

            String jsonStr = JSON.toJSONString(editModel);

            HttpBuilderFactory.getInstance().newPostBuilder()
                    .setParams_json(jsonStr)
                    .setUrl("https://api.example/column/modifycolumn")
                    .excuteByJson(new HttpCallback() {
                        @Override
                        public void onResponse(String response) {

                            JSONObject jo = JSON.parseObject(response);
                            int code=jo.getInteger("code");

                            if(code==100){
                                setResult(RESULT_OK);
                                finish();
                            }else {

                                // Code 101 sends the user to login. The server message is still
                                // shown, and the form stays open so the user can retry.
                                if (code == 101) {
                                    gotoLogin();
                                }

                                resetLoadingState();
                                ToastUtils.showToast(BuildColumnActivity.this, jo.getString("msg"));
                            }

                        }

                        @Override
                        public void onError(String errorMessage) {
                            resetLoadingState();
                            ToastUtils.showToast(BuildColumnActivity.this, getResources().getString(R.string.network_error_tips));
                        }

                        @Override
                        public void onFailed(int errorCode, String detailMessage) {
                            resetLoadingState();
                            ToastUtils.showToast(BuildColumnActivity.this, getResources().getString(R.string.network_error_tips));
                        }
                    });

        }

    }

    /**
     * Guards addCoursesToColumn so repeated submits do not send overlapping add-course requests.
     * It is cleared in every callback.
     */
    private boolean courseAddInProgress=false;
    /**
     * Posts the column id and the chosen course ids. On failure it only shows the server message;
     * courseIdList is kept, so the next submit sends the same ids again.
     */
    private void addCoursesToColumn(List<String> ids){

        if(courseAddInProgress){
            return;
        }

        courseAddInProgress=true;

        showProgressDialog();

        Re_AddCourseModel model=new Re_AddCourseModel();
        model.setColumnId(columnId);

        model.setCourseIdList(ids);

        String jsonStr=JSON.toJSONString(model);

        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(jsonStr)
                .setUrl("https://api.example/column/createcoursetocolumn")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        courseAddInProgress=false;
                        dismissProgressDialog();
                        JSONObject jo=JSON.parseObject(response);
                        int code=jo.getInteger("code");
                        if(code!=100){
                            if(code==101){
                                gotoLogin();
                            }
                            ToastUtils.showToast(BuildColumnActivity.this,jo.getString("msg"));
                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        courseAddInProgress=false;
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int errorCode, String detailMessage) {
                        courseAddInProgress=false;
                        dismissProgressDialog();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 188 matches forResult in openImagePicker. The compressed path wins when the image
        // was both cropped and compressed, then the cropped path, then the original; only the
        // first selection is used, since the picker is limited to one.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            LocalMedia media = selectList.get(0);

            String path = "";
            if (media.isCut()) {
                if (media.isCompressed()) {
                    path = media.getCompressPath();
                } else {
                    path = media.getCutPath();
                }

            } else {
                path = media.getPath();

            }
            // The chosen image is only previewed here. Uploading waits until submit, through
            // uploadHeadImage.
            localImagePath = path;
            requestManager
                    .load(path)
                    .into(headImageView);

        }

        if (requestCode == 20001 && resultCode == RESULT_OK) {
            if (data != null) {
                // The editor's result holds a Bundle under "data" with the list under "bundle",
                // the reverse of the keys used when launching it. A null list leaves the current
                // intro in place.
                Bundle bd = data.getBundleExtra("data");
                ArrayList<Re_RichTextBean> list = bd.getParcelableArrayList("bundle");
                if (list != null) {
                    LogUtils.debug(list);
                    richTextList.clear();
                    richTextList.addAll(list);
                }

            }
        }

        if(requestCode==20002&&resultCode==RESULT_OK&&data!=null){
            ArrayList<String> ids=data.getStringArrayListExtra("courseIds");
            if(ids!=null){
                // The new selection replaces the earlier one instead of being merged with it.
                courseIdList.clear();
                courseIdList.addAll(ids);
            }
        }

    }

    /**
     * Ends in a submit call once the poster is settled. An empty path, as in an edit without a new
     * poster, counts as ready at once. A path equal to lastImagePath that already has a URL reuses
     * it. Otherwise the file is uploaded, with isUploading stopping a second upload while one is
     * in flight.
     */
    private void uploadHeadImage(String path) {

        if (TextUtils.isEmpty(path)) {
            isImageReady = true;
            if (isEdit) {
                updateColumn();
            } else {
                submitNewColumn();
            }
            return;
        }else {
            if(!TextUtils.isEmpty(headImageUrl)&&path.equals(lastImagePath)){
                isImageReady = true;
                if (isEdit) {
                    updateColumn();
                } else {
                    submitNewColumn();
                }
                return;
            }

            lastImagePath=path;
        }

        if (isUploading) {
            return;
        }else {
            isUploading=true;
        }

        showProgressDialog();

        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/upload/image")
                .postImage("editormd-image-file", path, new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // If the intro images finished first, this upload is the last one running,
                        // so the dialog and lock are released before the submit method shows its
                        // own dialog.
                        if(isRichTextReady){
                            resetLoadingState();
                        }

                        JSONObject jo= JSONObject.parseObject(response);
                        int code=jo.getInteger("code");
                        if(code==100){
                            JSONObject result=jo.getJSONObject("result");
                            String photoPath=result.getString("photoPath");

                            // Stores the URL for later submits of the same file. Edit mode also
                            // writes it into editModel, because updateColumn posts editModel as it
                            // is.
                            headImageUrl=photoPath;

                            isImageReady = true;
                            if (isEdit) {
                                editModel.setPurl(photoPath);
                                updateColumn();
                            } else {
                                submitNewColumn();
                            }

                        }else {

                            if (code == 101) {
                                gotoLogin();
                            }

                            resetLoadingState();
                            ToastUtils.showToast(BuildColumnActivity.this, jo.getString("msg"));
                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        resetLoadingState();
                    }

                    @Override
                    public void onFailed(int errorCode, String detailMessage) {
                        resetLoadingState();
                    }
                });
    }

    /**
     * Uploads every intro image that still has a local path, then swaps those paths for the
     * returned URLs and calls the submit method.
     */
    private void uploadRichTextImages() {

        HttpBuilderFactory.getInstance().newPostBuilder().clearMapList();

        List<HashMap<String, String>> mapList = HttpBuilderFactory.getInstance().newPostBuilder().getHashMapList();

        List<String> uploadedPathList = new ArrayList<>();

        List<String> pendingImageList = new ArrayList<>();

        for (Re_RichTextBean bean : richTextList) {
            if (bean.getType() == RichTextAdapter.IMG && !TextUtils.isEmpty(bean.getContext())) {
                if (!bean.getContext().contains("http://")) {
                    pendingImageList.add(bean.getContext());
                }
            }
        }

        // With no local images the intro is ready at once, and the submit method still runs, since
        // it may be the poster upload that finished first.
        if (pendingImageList.size() == 0) {
            isRichTextReady = true;
            if(isEdit){
                updateColumn();
            }else {
                submitNewColumn();
            }
            return;
        }

        showProgressDialog();

        LogUtils.debug(pendingImageList.size());
        for (String path : pendingImageList) {
            LogUtils.debug(path);
        }


        // Uploads run on the io scheduler. flatMap can emit responses in any order, so URLs are
        // matched back to beans through mapList in onComplete and not by position.
        Observable.fromIterable(pendingImageList)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String path) {
                        return uploadImage(path);
                    }

                    private ObservableSource<String> uploadImage(final String path) {
                        LogUtils.debug(path);
                        return HttpBuilderFactory.getInstance().newPostBuilder()
                                .setUrl("https://api.example/upload/image")
                                .postImags("editormd-image-file", path);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String value) {
                        parseUploadResponse(value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so parseUploadResponse can stop the remaining uploads on the first
                        // failure, and onDestroy can stop them when the screen closes.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A stream error leaves the intro not ready, so no POST follows. The user
                        // has to submit again, which restarts both uploads.
                        isRichTextReady = false;
                        resetLoadingState();
                    }


                    @Override
                    public void onComplete() {

                        // 用上传后的地址替换富文本中对应的本地图片路径
                        for (String path : uploadedPathList) {
                            // For each uploaded URL, any map in mapList that has a value contained
                            // in that URL marks its keys as local paths. Every bean whose context
                            // equals one of those keys takes the URL.
                            for (HashMap<String, String> hashMap : mapList) {

                                for (String value : hashMap.values()) {
                                    if (path.contains(value)) {

                                        for (Re_RichTextBean bean : richTextList) {
                                            if (hashMap.containsKey(bean.getContext())) {
                                                bean.setContext(path);
                                            }
                                        }

                                    }
                                }

                            }
                        }

                        isRichTextReady = true;

                        // If the poster is still uploading, the dialog stays up, because that
                        // upload still owns it.
                        if (isImageReady) {
                            dismissProgressDialog();
                        }

                        if (isEdit) {
                            updateColumn();
                        } else {
                            submitNewColumn();
                        }
                    }

                    private void parseUploadResponse(String value) {
                        LogUtils.debug(value);
                        JSONObject jo = JSON.parseObject(value);
                        int code = jo.getInteger("code");
                        if (code == 100) {
                            // Only URLs from successful responses are collected, and onComplete
                            // uses them for the path replacement.
                            String url = jo.getJSONObject("result").getString("photoPath");
                            uploadedPathList.add(url);
                        } else {
                            // 一张图片上传失败：停止其余的上传，不提交带本地路径的介绍
                            disposable.dispose();
                            resetLoadingState();
                            ToastUtils.showToast(BuildColumnActivity.this, jo.getString("msg"));
                        }
                    }

                });
    }

    /**
     * Cancels pending intro uploads so their main-thread callbacks do not touch a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

    }

    /**
     * Shared by all failure paths. It hides the dialog and releases the poster upload lock, so the
     * next submit can upload again.
     */
    private void resetLoadingState(){
        dismissProgressDialog();
        isUploading=false;
    }

    /**
     * Single-image gallery with camera, a 16:9 crop that matches the header height, and
     * compression. The result returns under request code 188.
     */
    private void openImagePicker() {
        PictureSelector.create(BuildColumnActivity.this)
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
                .withAspectRatio(16,9)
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

    /**
     * Requests one page of the column's courses, at page currentPage and size pageSize. An initial
     * load starts again from page zero, and its old rows are cleared only once the response
     * succeeds.
     */
    protected void loadCourses(boolean isInit) {
        if (isInit) {
            currentPage = 0;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("size", pageSize + "");
        params.put("columnId",columnId);
        loadingCourses=true;

        HttpBuilderFactory.getInstance().newGetBuilder().setUrl("https://api.example/course/querycourseinfolistbycolumn")
                .setParams(params).execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                resetLoadingState();
                loadingCourses=false;
                JSONObject jo= JSON.parseObject(response);
                int code=jo.getInteger("code");
                if(code==100){
                    String result=jo.getString("result");
                    if(isInit){
                        courseList.clear();
                    }
                    // The page counter goes up only after success, so a failed request is retried
                    // for the same page on the next scroll.
                    currentPage++;

                    bindCourseList(result);

                }else {
                    if(code==101){
                        gotoLogin();
                    }
                    ToastUtils.showToast(BuildColumnActivity.this,jo.getString("msg"));
                }

            }

            @Override
            public void onError(String errorMessage) {
                resetLoadingState();
                loadingCourses=false;
            }

            @Override
            public void onFailed(int errorCode, String detailMessage) {
                resetLoadingState();
                loadingCourses=false;
            }
        });

    }

    /**
     * Turns one page response into display rows and appends them. It also updates totalPageCount,
     * which the scroll listener checks before loading more.
     */
    private void bindCourseList(String result) {
        CommonCourseListResultBean bean = JSON.parseObject(result,CommonCourseListResultBean.class);

        totalPageCount = bean.getTotalPageCount();
        List<CommonCourseListResultBean.CommonCourseListValueBean> models = bean.getValue();

        if (models != null && models.size() > 0) {
            for (CommonCourseListResultBean.CommonCourseListValueBean model : models) {
                CommonCourseModel courseModel = new CommonCourseModel();
                courseModel.setTitle(model.getTitle());
                courseModel.setUrl(model.getCover());
                String column = model.getColumn();
                // Both an empty value and the literal text "null" count as missing and get the
                // placeholder text instead.
                if (TextUtils.isEmpty(column) || "null".equals(column)) {
                    column = "暂无";
                }
                courseModel.setSubsTitle(getResources().getString(R.string.handpick_column) + " " + column);

                courseModel.setTime(DateUtils.formatRelativeTime(model.getStartTime()));
                String applyCount = "0";
                // A missing apply count, including the text "null", is shown as 0.
                if (!TextUtils.isEmpty(model.getApplyCount()) && !"null".equals(model.getApplyCount())) {
                    applyCount = model.getApplyCount();
                }
                String desMsg = applyCount + getResources().getString(R.string.apply_msg);
                courseModel.setDesMsg(desMsg);
                courseModel.setPrice(model.getPrice());
                courseModel.setId(model.getId());

                courseList.add(courseModel);
            }

            // An empty page changes no rows, so the adapter is not refreshed.
            courseAdapter.notifyDataSetChanged();

        }

    }

}
