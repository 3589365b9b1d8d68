/*
 * Shows a mixed list of CourseGroupModel entries, and each entry's getType picks a header, course
 * or margin row. Header rows show the entry's title. Course rows format the wrapped course bean's
 * cover, title, column subtitle, start time, apply count and price, and a tap reports the row
 * position to the item listener when one is set. Margin rows bind nothing. setGroupModels replaces
 * the list without notifying RecyclerView, so the caller must trigger the refresh.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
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
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.CourseGroupModel;
import com.torlanex.android.maoyaozhibo.model.CreatedCourseResultBean;

import java.util.List;

/**
 * 通用的Group列表
 */

public class CourseGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types, matched against each CourseGroupModel's getType() in getItemViewType.
     */
    public static final int HEADER = 1;
    public static final int COURSE = 2;
    public static final int MARGIN = 3;

    private List<CourseGroupModel> groupModels;
    private Context context;
    private OnItemClickListener itemListener;

    public void setOnItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public CourseGroupAdapter(List<CourseGroupModel> groupModels, Context context) {
        this.groupModels = groupModels;

        this.context = context;
    }

    public void setGroupModels(List<CourseGroupModel> groupModels) {
        this.groupModels = groupModels;
    }


    public List<CourseGroupModel> getGroupModels() {
        return groupModels;
    }

    @Override
    public int getItemViewType(int position) {
        // The model list alone decides which layout each position uses.
        return groupModels.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER:
                holder = new CourseHeaderViewHolder(inflater.inflate(R.layout.hader_content, parent, false));
                break;
            case COURSE:
                holder = new CourseItemViewHolder(inflater.inflate(R.layout.content_commom_course, parent, false));
                break;
            case MARGIN:
                holder = new CourseMarginViewHolder(inflater.inflate(R.layout.margin_content, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CourseGroupModel courseGroupModel = groupModels.get(position);
        if (holder instanceof CourseHeaderViewHolder) {
            CourseHeaderViewHolder headerHolder = (CourseHeaderViewHolder) holder;
            headerHolder.headerText.setText(courseGroupModel.getTitle());
        } else if (holder instanceof CourseItemViewHolder) {
            // A course row needs the entry's wrapped bean; header and margin entries are read only
            // for their title, or not at all.
            CreatedCourseResultBean.CreatedCourseValueBean bean = groupModels.get(position).getBean();
            String imgUrl = bean.getCover();
            String showTitle = bean.getTitle();
            String subTitle = "";
            // Without a column the subtitle stays an empty string, which also clears text left on
            // a recycled holder.
            if (!TextUtils.isEmpty(bean.getColumn())) { // 判断是否有分栏
                subTitle = context.getResources().getString(R.string.parent_column) + "  " + bean.getColumn();
            }
            String time = DateUtils.formatRelativeTime(bean.getStartTime());
            // A null apply count is shown as 0. For example, a count of 12 gives "12" followed by
            // the applyCount string resource.
            String des = (bean.getApplyCount() != null ? bean.getApplyCount() : 0) + context.getResources().getString(R.string.applyCount);
            String showPrice = "";
            String price = bean.getPrice();
            // An empty price, "0" or "0.00" shows the free label. Any other string is shown with a
            // yuan sign, so "19.90" becomes "¥19.90".
            if (TextUtils.isEmpty(price) || "0".equals(price) || "0.00".equals(price)) {
                showPrice = context.getString(R.string.free);
            } else {
                showPrice = "¥" + price;
            }
            // course_default is shown while the cover loads.
            Glide.with(context).load(imgUrl).apply(new RequestOptions().placeholder(R.mipmap.course_default)).into(((CourseItemViewHolder) holder).coverImage);
            ((CourseItemViewHolder) holder).titleText.setText(showTitle);
            ((CourseItemViewHolder) holder).subTitleText.setText(subTitle);
            ((CourseItemViewHolder) holder).descText.setText(des);
            ((CourseItemViewHolder) holder).timeText.setText(time);
            ((CourseItemViewHolder) holder).priceText.setText(showPrice);
            ((CourseItemViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is reported; the listener looks the entry up in
                    // getGroupModels() itself.
                    if (itemListener != null) {
                        itemListener.onItemClick(position);
                    }

                }
            });
        } else if (holder instanceof CourseMarginViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        return groupModels.size();
    }


    /**
     * Holds the single title view of a header row.
     */
    public class CourseHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public CourseHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.tv_header);
        }
    }


    /**
     * Looks up every view of a course row once, so binding can fill them directly.
     */
    public class CourseItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView timeText;
        TextView titleText;
        TextView subTitleText;
        TextView descText;
        TextView priceText;
        RelativeLayout itemLayout;

        public CourseItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            coverImage = itemView.findViewById(R.id.img_show);
            titleText = itemView.findViewById(R.id.title);
            subTitleText = itemView.findViewById(R.id.subsTitle);
            descText = itemView.findViewById(R.id.des);
            priceText = itemView.findViewById(R.id.price);
            timeText = itemView.findViewById(R.id.time);
        }
    }

    /**
     * marginView is looked up but never bound.
     */
    public class CourseMarginViewHolder extends RecyclerView.ViewHolder {
        View marginView;

        public CourseMarginViewHolder(View itemView) {
            super(itemView);
            marginView = itemView.findViewById(R.id.margin);
        }
    }
}
