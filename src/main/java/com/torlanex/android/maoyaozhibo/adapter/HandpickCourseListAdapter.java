/*
 * Shows equal-width cards sized from the screen width, with each cover image kept at a 16:9 ratio.
 * Except in ARTIST mode, the count includes one extra trailing "check more" card after the data.
 * Tapping a data card reports the course id, and tapping the extra card reports the adapter's
 * type. On every bind, horizontal padding is set and an outer margin is added only to the first
 * and last positions.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.handpick.CourseBean;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选课程或主播Item Adapter
 */

public class HandpickCourseListAdapter extends RecyclerView.Adapter<HandpickCourseListAdapter.HandpickItemViewHolder> {
    private List<CourseBean> courseBeans = new ArrayList<>();
    private Context context;
    /**
     * Both values are in dp and are converted with dp2px each time they are used.
     */
    private int padding = 4;
    private int gap = 10;
    public static final int COURSE_FREE = 1;
    public static final int COURSE_HOT = 2;
    public static final int COURSE_LIVE = 3;
    public static final int ARTIST = 4;
    /**
     * The default 0 is not ARTIST, so unless setType says otherwise the list gets the extra
     * check-more card.
     */
    private int type = 0;
    private HandpickClickListener itemClickListener;
    private String userId;

    public HandpickCourseListAdapter(List<CourseBean> courseBeans, Context context) {
        this.courseBeans = courseBeans;
        this.context = context;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<CourseBean> getCourseBeans() {
        return courseBeans;
    }

    /**
     * Unlike setType, this setter refreshes the list itself.
     */
    public void setCourseBeans(List<CourseBean> courseBeans) {
        this.courseBeans = courseBeans;
        notifyDataSetChanged();
    }

    @Override
    public HandpickItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return createItemHolder(inflater.inflate(R.layout.handpick_rv_item_content, parent, false));
    }

    public void setItemClickListener(HandpickClickListener listener) {
        this.itemClickListener = listener;
    }

    private HandpickItemViewHolder createItemHolder(View view) {
        RecyclerView.LayoutParams gp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Card width is half of what remains after padding * 3 * 2 dp. If dp2px(24) returns 72, a
        // 1080-pixel screen gives (1080 − 72) / 2 = 504 pixels.
        gp.width = (Screen.widthPixels - CommonUtils.dp2px(padding * 3 * 2)) / 2;//动态设置item宽度
        view.setLayoutParams(gp);
        HandpickItemViewHolder holder = new HandpickItemViewHolder(view);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        // The cover uses the same width as the card. Its height follows 9/16 with integer
        // division, so 504 gives 4536 / 16 = 283 pixels.
        imgParams.width = (Screen.widthPixels - CommonUtils.dp2px(3 * 2 * padding)) / 2;
        imgParams.height = imgParams.width * 9 / 16;
        holder.coverImage.setLayoutParams(imgParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(HandpickItemViewHolder holder, final int position) {
        // Margins depend on position, so they are reapplied on each bind to undo values a recycled
        // view kept from another position.
        applyItemSpacing(holder.itemView, position, getItemCount());
        // Outside ARTIST mode the last position is the extra card, whose index equals
        // courseBeans.size(), so get(position) is never called with it.
        if (type == ARTIST || position != getItemCount() - 1) { //判断是否是原始数据
            final CourseBean courseBean = courseBeans.get(position);
            String imgUrl = courseBean.getCover();
            // When the URL is empty or the literal "null", the default cover is loaded instead, so a
            // recycled holder does not keep the image it showed before.
            if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
                Glide.with(context).load(courseBean.getCover()).apply(new RequestOptions().placeholder(R.mipmap.course_default)).into(holder.coverImage);
            } else {
                Glide.with(context).load(R.mipmap.course_default).into(holder.coverImage);
            }
            String desTitle = courseBean.getTitle();
            holder.titleText.setText(desTitle);
            // Resets the visibility the check-more branch may have left on this recycled holder.
            holder.checkMoreText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read when the tap happens, from the bean captured at bind time.
                    String courseId = courseBean.getId();
                    if (itemClickListener != null) {
                        itemClickListener.onCourseIdClick(courseId);
                    }
                }
            });
        } else { //设置更多
            // The check-more card shows a fixed image and label instead of course data.
            Glide.with(context).load(R.mipmap.check_more).into(holder.coverImage);
            holder.checkMoreText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (itemClickListener != null) {
                        if (type == ARTIST) {
                            Intent intent = new Intent(context, LecturerActivity.class);
                            intent.putExtra("artistId", userId);
                            context.startActivity(intent);
                        } else {
                            // Reports the adapter's own type, so the listener can tell which
                            // section's "more" was tapped.
                            itemClickListener.onTypeClick(type);
                        }

                    }

                }
            });

        }
    }

    public class HandpickItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView coverImage;
        TextView titleText;
        TextView checkMoreText;

        public HandpickItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            coverImage = itemView.findViewById(R.id.img_show);
            titleText = itemView.findViewById(R.id.tv_des);
            checkMoreText = itemView.findViewById(R.id.tv_checkMore);

        }
    }

    /**
     * Every card gets padding dp on its left and right. With three items, position 0 gets a gap-dp
     * left margin, position 2 gets a gap-dp right margin, and position 1 gets no margin. A single
     * item gets both.
     */
    private void applyItemSpacing(View child, int position, int itemCount) {

        int spacing = CommonUtils.dp2px(padding);
        child.setPadding(spacing, 0, spacing, 0);
        setItemMargins(child, position == 0 ? CommonUtils.dp2px(gap) : 0,
                0,
                position == itemCount - 1 ? CommonUtils.dp2px(gap) : 0,
                0);
    }

    /**
     * Layout params are set only when a margin actually changes, which avoids requesting a new
     * layout on every bind.
     */
    private void setItemMargins(View child, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        if (params.leftMargin != left || params.topMargin != top || params.rightMargin != right || params.bottomMargin != bottom) {
            params.setMargins(left, top, right, bottom);
            child.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 beans give 6 rows in non-ARTIST modes and 5 rows in ARTIST mode.
        return type == ARTIST ? courseBeans.size() : courseBeans.size() + 1;
    }

    /**
     * The item count depends on type, so a caller changing it on a shown list must notify the
     * adapter.
     */
    public void setType(int type) {

        this.type = type;
    }

    /**
     * onTypeClick receives the adapter type from the check-more card, and onCourseIdClick receives
     * a data card's course id.
     */
    public interface HandpickClickListener {
        void onTypeClick(int type);

        void onCourseIdClick(String id);
    }
}
