/*
 * Edits a course introduction as an ordered list of text and image items, shown through
 * RichTextAdapter, and returns the non-empty items to the caller. The list arrives as parcelables
 * under "data" inside the "bundle" extra, and leaves as a list under "bundle" inside the "data"
 * extra. Typed text lives in the view holders until saveContents copies it into the models, so
 * that copy runs before picking images and before finishing. Picked images come back in
 * onActivityResult, and insertImages splits the text item at the cursor to place them.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.RichTextAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来设置课程介绍图片信息
 */
public class SetIntroActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTRO = "intro";
    public static final String IMGS = "imgs";

    private TextView selImgButton, downButton;
    private RecyclerView recyclerView;
    private RichTextAdapter adapter;
    /**
     * Shared model list that the adapter renders; loading and insertion both keep a text item
     * before the first image and after the last one.
     */
    private List<Re_RichTextBean> richTextItems = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_intro;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        Bundle params = getIntent().getBundleExtra("bundle");
        List<Re_RichTextBean> data = new ArrayList<>();
        if (params != null) {
            // May be null, which the size check below treats like an empty list.
            data = params.getParcelableArrayList("data");
        }


        showBackButton(R.mipmap.back_grey);
        setStatusBarColor(R.color.title_trans);

        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.setMargins(0, Screen.barHeight, 0, 0);
        toolbar.setLayoutParams(toolbarParams);

        downButton = findViewById(R.id.down);
        downButton.setOnClickListener(this);

        selImgButton = findViewById(R.id.sel_img);
        selImgButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_richText);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if (data != null && data.size() > 0) {
            // Adds an empty text item at each end that holds an image, e.g. [img] becomes [text,
            // img, text], so text can be typed around it.
            if (data.get(0).getType() == RichTextAdapter.IMG) {
                data.add(0, new Re_RichTextBean("", RichTextAdapter.TEXT));
            }
            if (data.get(data.size() - 1).getType() == RichTextAdapter.IMG) {
                data.add(new Re_RichTextBean("", RichTextAdapter.TEXT));
            }
            richTextItems.addAll(data);
        } else {
            // An empty or missing list starts as a single empty text item.
            richTextItems.add(new Re_RichTextBean("", RichTextAdapter.TEXT));
        }


        adapter = new RichTextAdapter(richTextItems, this);
        recyclerView.setAdapter(adapter);

    }

    public void saveContents() {
        int count = richTextItems.size();
        for (int i = 0; i < count; i++) {
            // Only holders currently laid out are found; items scrolled off screen keep the text
            // already stored in their models.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof RichTextAdapter.RichTextEditViewHolder) {
                String text = ((RichTextAdapter.RichTextEditViewHolder) holder).et_content.getText().toString();
                richTextItems.get(i).setContext(text);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.sel_img:

                // Saved first because insertImages splits the model text, which would otherwise
                // miss unsaved typing.
                saveContents();

                openPicker();

                break;
            case R.id.down:

                saveContents();
                List<Re_RichTextBean> filled = new ArrayList<>();
                for (Re_RichTextBean bean : richTextItems) {
                    // Any item with empty content, such as the padding text items added on load,
                    // is left out of the result.
                    if (!TextUtils.isEmpty(bean.getContext())) {
                        filled.add(bean);
                    }
                }

                Intent intent = new Intent();
                Bundle result = new Bundle();
                // filled is an ArrayList, so the cast holds; the keys are swapped relative to
                // initViews, with the list under "bundle" and the bundle under the "data" extra.
                result.putParcelableArrayList("bundle", (ArrayList<? extends Parcelable>) filled);
                intent.putExtra("data", result);
                setResult(Activity.RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
            // 188 is the request code that openPicker passes to forResult.
            case 188:
                if (resultCode == RESULT_OK) {

                    List<LocalMedia> datas = PictureSelector.obtainMultipleResult(data);

                    List<String> paths = new ArrayList<>();
                    // 图片选择结果回调
                    if (datas.size() > 0) {
                        for (LocalMedia media : datas) {
                            // Uses the compressed file whenever one was produced, else the cropped one.
                            paths.add(media.isCompressed() ? media.getCompressPath() : media.isCut() ? media.getCutPath() : media.getPath());
                        }
                    } else {
                        for (LocalMedia media : datas) {
                            paths.add(media.isCut() ? (media.isCompressed() ? media.getCompressPath() : media.getCutPath()) : media.getPath());
                        }
                    }

                    insertImages(paths);
                }
                break;
        }
    }

    private void insertImages(List<String> paths) {
        // Cursor range and item index of the text item being edited, as the adapter tracks them.
        int start = adapter.getSelStart();
        int end = adapter.getSelEnd();
        int position = adapter.getPosition();
        LogUtils.debug(position);
        // Images are inserted only when that item is text; otherwise the list is just redrawn.
        if (richTextItems.size() > 0 && richTextItems.get(position).getType() == RichTextAdapter.TEXT) {

            final String curText = richTextItems.get(position).getContext();
            String content = curText == null ? "" : curText;
            int totalLen = content.length();

            // The selected range itself is dropped: text before it stays in the current item, and
            // text after it becomes a new item following the images.
            String before = content.substring(0, start);
            String after = content.substring(end, totalLen);

            // Each pass sets the current text item, adds the image after it, then adds an empty
            // text item, which becomes the current item for the next pass; for "abcd" with the
            // cursor at 2 and two paths, the list becomes [ab, img1, "", img2, "", cd].
            for (String path : paths) {

                if (before.length() > 0 || (position == 0 && before.length() == 0)) {

                    richTextItems.get(position).setContext(before);

                    position++;
                    richTextItems.add(position, new Re_RichTextBean(path, RichTextAdapter.IMG));

                    // Cleared after the first image, so later passes leave the empty text items
                    // empty.
                    before = "";

                } else {

                    richTextItems.get(position).setContext(before);

                    position++;
                    richTextItems.add(position, new Re_RichTextBean(path, RichTextAdapter.IMG));
                }


                position++;
                richTextItems.add(position, new Re_RichTextBean("", RichTextAdapter.TEXT));

            }

            if (after.length() > 0) {
                // position now points at the last empty text item, so the tail text goes right
                // after it.
                richTextItems.add(position + 1, new Re_RichTextBean(after, RichTextAdapter.TEXT));
            }

            // Adds a trailing text item if the list still ends with an image.
            if (richTextItems.get(richTextItems.size() - 1).getType() == RichTextAdapter.IMG) {
                richTextItems.add(new Re_RichTextBean("", RichTextAdapter.TEXT));
            }


        }

        adapter.notifyDataSetChanged();


    }

    private void openPicker() {
        // Opens the gallery for up to nine images, with camera, 16:9 crop and compression enabled;
        // the result returns to onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9)
                .imageSpanCount(4)
                .selectionMode(2)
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
                .synOrAsy(true)
                .forResult(188);
    }


}
