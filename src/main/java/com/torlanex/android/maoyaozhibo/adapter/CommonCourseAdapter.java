/*
 * Lists courses in one reusable row layout whose look is set by three constructor flags:
 * selectable shows check boxes, showDelete shows a delete button, and showTime picks the time text
 * and the placeholder image. Check state lives in selectedIds, a list of course ids. Every bind
 * reads it back into the recycled CheckBox, and every row tap edits it while selectable is on.
 * When selection is off, a row tap goes to the manage listener instead. The delete button reports
 * to the course listener, and both listeners receive the position captured when the row was bound.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;

import java.util.ArrayList;
import java.util.List;

public class CommonCourseAdapter extends RecyclerView.Adapter {

    private List<CommonCourseModel> courses;
    private boolean selectable;
    private boolean showDelete;
    private boolean showTime;
    private Context context;
    /**
     * Ids of checked courses, kept apart from the views so the selection outlives recycling.
     * Callers may preload it with setSelectedIds and read it back with getSelectedIds.
     */
    private List<String> selectedIds = new ArrayList<>();

    private int placeholderRes;

    private OnCourseClickListener clickListener;
    private OnItemClickListener manageListener;

    public CommonCourseAdapter(Context context, List<CommonCourseModel> list, boolean selectable, boolean showDelete, boolean showTime) {
        this.context = context;
        this.courses = list;
        this.selectable = selectable;
        this.showDelete = showDelete;
        this.showTime = showTime;

        // Fixed at construction from showTime, so all rows of one adapter share one placeholder
        // image.
        placeholderRes = showTime ? R.mipmap.course_default : R.mipmap.column_default;
    }

    public void setOnCourseClickListener(OnCourseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemClickListener(OnItemClickListener manageListener) {
        this.manageListener = manageListener;
    }

    public void setSelectedIds(List<String> ids) {
        // A null or empty list leaves the current selection untouched; only clearSelected empties
        // it.
        if (ids != null && ids.size() > 0) {
            selectedIds.clear();
            selectedIds.addAll(ids);
        }
    }

    public CourseViewHolder onCreateCourseHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.content_commom_check, parent, false);
        return new CourseViewHolder(view);
    }

    public void bindCourse(final CourseViewHolder courseViewHolder, final int position) {
        final CommonCourseModel model = courses.get(position);

        courseViewHolder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

        courseViewHolder.deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        // Re-derives the check from selectedIds on each bind, because a recycled holder would
        // otherwise keep the previous row's state.
        boolean selected = selectedIds.contains(model.getId());
        courseViewHolder.checkBox.setChecked(selected);

        String title = model.getTitle();
        courseViewHolder.titleView.setText(title);
        String subTitle = model.getSubsTitle();
        courseViewHolder.subTitleView.setText(subTitle);
        String desc = model.getDesMsg();
        courseViewHolder.descView.setText(desc);

        String price = model.getPrice();
        courseViewHolder.priceView.setText(price);
        // With showTime on, the description has its own line and timeView shows the time. With it
        // off, the description line hides and its text moves into timeView.
        if (showTime) {
            courseViewHolder.descView.setVisibility(View.VISIBLE);
            courseViewHolder.timeView.setText(model.getTime());
        } else {
            courseViewHolder.descView.setVisibility(View.GONE);
            courseViewHolder.timeView.setText(model.getDesMsg());
        }
        String url = model.getUrl();
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholderRes))
                .into(courseViewHolder.imageView);
        courseViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        courseViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box and mirrors the change into selectedIds without a data change
                // notification, since the view is already updated. For example, for id "7" one tap
                // adds it and a second tap removes it again.
                if (selectable) {
                    String id = model.getId();
                    boolean check = courseViewHolder.checkBox.isChecked();
                    courseViewHolder.checkBox.setChecked(!check);
                    if (courseViewHolder.checkBox.isChecked()) {
                        selectedIds.add(id);
                    } else {
                        selectedIds.remove(id);
                    }
                } else {
                    if (manageListener != null) {
                        manageListener.onItemClick(position);
                    }
                }
            }
        });

        courseViewHolder.checkBox.setChecked(selectedIds.contains(model.getId()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCourseHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCourse((CourseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * 向活动界面提供选中的课程的id；
     */
    public List<String> getSelectedIds() {
        // Hands out the adapter's own list, so the caller sees later taps, and any change the
        // caller makes alters the selection.
        return selectedIds;
    }

    public void clearSelected() {
        // No rows are notified here, so visible check boxes keep their state until they are bound
        // again.
        selectedIds.clear();
    }


    class CourseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        CheckBox checkBox;
        ImageView imageView;
        TextView titleView;
        TextView subTitleView;
        TextView descView;
        TextView deleteView;
        TextView priceView;
        TextView timeView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            imageView = itemView.findViewById(R.id.img_show);
            checkBox = itemView.findViewById(R.id.cb_course);

            titleView = itemView.findViewById(R.id.title);
            subTitleView = itemView.findViewById(R.id.subsTitle);
            descView = itemView.findViewById(R.id.des);
            deleteView = itemView.findViewById(R.id.delete);
            priceView = itemView.findViewById(R.id.price);
            timeView = itemView.findViewById(R.id.time);
        }
    }

    public interface OnCourseClickListener {
        /**
         * Fired only by the delete button, with the row position captured at bind time.
         */
        void onItemClick(int position);
    }
}
