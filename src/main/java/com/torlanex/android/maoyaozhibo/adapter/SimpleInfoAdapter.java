/*
 * Binds a list of info items, one per row, each showing a cover image, a title and a relative
 * time, and reports row taps by position. onCreateViewHolder and onBindViewHolder only forward to
 * the public createItemHolder and bindItem, so every row uses simple_info_item_content.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.SimpleInfoResultBean;

import java.util.List;

public class SimpleInfoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SimpleInfoResultBean.SimpleInfoValueBean> items;
    private OnItemClickListener clickListener;

    public SimpleInfoAdapter(Context context, List<SimpleInfoResultBean.SimpleInfoValueBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: the adapter does not override getItemViewType, so all rows share
        // one layout.
        return createItemHolder(parent, viewType);
    }

    public SimpleInfoViewHolder createItemHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.simple_info_item_content, parent, false);
        SimpleInfoViewHolder holder = new SimpleInfoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createItemHolder is the only source of holders for this adapter.
        bindItem((SimpleInfoViewHolder) holder, position);
    }

    public void bindItem(SimpleInfoViewHolder holder, final int position) {
        SimpleInfoResultBean.SimpleInfoValueBean infoValueBean = items.get(position);

        String purl = infoValueBean.getPurl();
        // Loaded without placeholder options, so nothing is shown in the cover view until the
        // image arrives.
        Glide.with(context).load(purl).into(holder.coverView);

        String title = infoValueBean.getTitle();
        holder.titleView.setText(title);

        // The raw time value is formatted by DateUtils.formatRelativeTime, and the result is shown
        // as is.
        String timeText = DateUtils.formatRelativeTime(infoValueBean.getTime());
        holder.timeView.setText(timeText);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickListener != null) {
                    // position is the value captured at bind time; if no listener has been set
                    // through setOnItemClickListener, the tap is ignored.
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // items is the list passed to the constructor, not a copy, so the caller can change it and
        // then notify the adapter.
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class SimpleInfoViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView titleView, timeView;
        RelativeLayout itemLayout;

        public SimpleInfoViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.img_show);
            titleView = itemView.findViewById(R.id.title);
            timeView = itemView.findViewById(R.id.time);
            itemLayout = itemView.findViewById(R.id.rl_item);
        }
    }
}
