/*
 * Shows courses in a RecyclerView where each row is either a VIP header or a course card, chosen
 * by the model's header type. onCreateViewHolder inflates a layout for the view type, and
 * onBindViewHolder fills the matching holder. The constructor flags and setVipMode decide which
 * parts of a card are visible and what a tap does. In selectable mode a tap toggles the row's
 * check box and records its position in checkedPositions, which each later bind reads back;
 * otherwise taps go to the item listener, and the delete mark goes to the delete listener.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;

import java.util.ArrayList;
import java.util.List;

public class CommonCourseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CommonCourseModel> courses;
    private boolean selectable;//是否出于可选择模式
    private boolean vipMode;//是否为vip模式
    private boolean showDelete;//是否显示删除标记
    private OnDeleteClickListener deleteListener;
    private OnItemClickListener clickListener;

    private int placeholderRes;//默认图资源
    private boolean showTime = false;//是否显示时间
    private List<String> tags = new ArrayList<>();
    private List<Integer> checkedPositions = new ArrayList<>();//记录被选中的position

    private boolean showMargin = false;//是否显示周边的margin

    public CommonCourseAdapter2(Context context, List<CommonCourseModel> courses, boolean selectable, boolean showDelete, boolean showTime, boolean showMargin)
    {

        this.context = context;
        this.courses = courses;
        this.selectable = selectable;
        this.showDelete = showDelete;
        this.showTime = showTime;
        this.showMargin = showMargin;

        // Fixed at construction: a list that shows times uses course_default as the Glide
        // placeholder, and any other list uses column_default.
        placeholderRes = showTime ? R.mipmap.course_default : R.mipmap.column_default;
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {

        // The model's header type is used directly as the view type: 1 means the header row, and
        // any other value means a course card.
        return courses.get(position).getHeaderType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {

            View view = inflater.inflate(R.layout.header_artist, parent, false);
            holder = new VipHeaderViewHolder(view);
        } else {
            // showMargin only chooses between the two card layouts; the holder looks up the same
            // view ids in either one.
            int layoutId = showMargin?R.layout.content_commom_course:R.layout.content_commom_course_no_margin;
            View view = inflater.inflate(layoutId, parent, false);

            holder = new CourseViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CommonCourseModel course = courses.get(position);
        if (holder instanceof VipHeaderViewHolder) {
            VipHeaderViewHolder vipHeaderHolder = (VipHeaderViewHolder) holder;
            // The button is left non-clickable so it does not consume the touch itself; the tap
            // reaches itemLayout, whose listener opens OpenVipActivity.
            vipHeaderHolder.vipButton.setClickable(false);
            vipHeaderHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    context.startActivity(new Intent(context, OpenVipActivity.class));
                }
            });

        } else if (holder instanceof CourseViewHolder) {

            CourseViewHolder courseViewHolder = (CourseViewHolder) holder;

            courseViewHolder.selectBox.setVisibility(selectable?View.VISIBLE:View.GONE);
            courseViewHolder.deleteView.setVisibility(showDelete?View.VISIBLE:View.GONE);//删除

            courseViewHolder.titleView.setText(course.getTitle());
            courseViewHolder.subtitleView.setText(course.getSubsTitle());
            courseViewHolder.desView.setText(course.getDesMsg());

            // vipMode shows the VIP-free badge and switches the price colour from price_text to
            // text_grey.
            courseViewHolder.vipFreeView.setVisibility(vipMode?View.VISIBLE:View.GONE);

            courseViewHolder.priceView.setTextColor(context.getResources().getColor(vipMode?R.color.text_grey:R.color.price_text));

            String price = course.getPrice();
            String priceMsg = "";
            // A null or empty price, "0" and "0.00" all show the free string; any other text gets
            // the yuan sign prefixed as given, so "29.9" shows "¥29.9".
            if (TextUtils.isEmpty(price) || "0".equals(price) || "0.00".equals(price)) {
                priceMsg = context.getResources().getString(R.string.free);
            } else {
                priceMsg = "¥" + price;
            }
            courseViewHolder.priceView.setText(priceMsg);


            // Both branches show the description exactly once: with showTime, desView holds it and
            // timeView holds the time; without it, desView is hidden and timeView shows the
            // description instead.
            if (showTime) {

                courseViewHolder.desView.setVisibility(View.VISIBLE);

                courseViewHolder.timeView.setText(course.getTime());

            } else {

                courseViewHolder.desView.setVisibility(View.GONE);

                courseViewHolder.timeView.setText(course.getDesMsg());
            }

            Glide.with(context).load(course.getUrl()).apply(new RequestOptions().placeholder(placeholderRes)).into(courseViewHolder.coverView);


            // 删除点击事件
            courseViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // Only reports the bound position; removing the course and refreshing the
                        // list is left to the listener, and with no listener set the tap does
                        // nothing.
                        deleteListener.onDeleteClick(position);
                    }
                }
            });


            // Item点击事件
            courseViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In selectable mode the item listener is never called; a tap only flips the
                    // box and updates checkedPositions.
                    if (selectable) {
                        boolean checked = courseViewHolder.selectBox.isChecked();
                        courseViewHolder.selectBox.setChecked(!checked);
                        if (courseViewHolder.selectBox.isChecked()) {
                            checkedPositions.add(position);
                        } else {
                            // Boxing with Integer.valueOf makes List.remove delete by value;
                            // remove(int) would treat the position as an index, so removing
                            // position 5 from a two-entry list would throw instead.
                            checkedPositions.remove(Integer.valueOf(position));
                        }
                    } else {

                        if (clickListener != null) {
                            clickListener.onItemClick(position);
                        }
                    }

                }
            });

            // Runs on every bind because holders are reused: without it, a recycled check box
            // would keep the checked state of whichever row used it before.
            courseViewHolder.selectBox.setChecked(checkedPositions.contains(position));

        }
    }


    @Override
    public int getItemCount() {
        // Header rows are entries in courses too, so they count toward the total.
        return courses.size();
    }

    /*
     *      普通的item
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;//总布局
        ImageView coverView;//课程封面
        CheckBox selectBox;
        TextView titleView;//标题
        TextView subtitleView;//副标题
        TextView desView;//描述信息
        TextView priceView;//价格
        TextView timeView;//显示课程的时间或者描述信息

        TextView deleteView;//删除按钮
        TextView vipFreeView;//vip免费标记

        public CourseViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.rl_item);

            coverView = itemView.findViewById(R.id.img_show);
            selectBox = itemView.findViewById(R.id.cb_course);

            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subsTitle);
            desView = itemView.findViewById(R.id.des);
            deleteView = itemView.findViewById(R.id.delete);
            priceView = itemView.findViewById(R.id.price);
            timeView = itemView.findViewById(R.id.time);

            vipFreeView = itemView.findViewById(R.id.tv_vipFree);
        }
    }

    /*
     * 开通vip的header
     */
    class VipHeaderViewHolder extends RecyclerView.ViewHolder {

        Button vipButton;
        RelativeLayout itemLayout;

        public VipHeaderViewHolder(View itemView) {
            super(itemView);
            vipButton = itemView.findViewById(R.id.bt_gotoVip);
            itemLayout = itemView.findViewById(R.id.rl_item);
        }
    }


    /**
     * Receives the bound position of the row whose delete mark was tapped; it is set through
     * setOnDeleteClickListener.
     */
    public interface OnDeleteClickListener {

        void onDeleteClick(int position);
    }
}
