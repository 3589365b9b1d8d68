/*
 * Shows categories as rows with a cover image and a name, colouring each name's background with
 * two colours that alternate by position. onCreateViewHolder and onBindViewHolder forward to
 * createItemHolder and bindItem. A row tap hands the category's id and name, not its position, to
 * the OnSortClickListener.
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
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.SortModel;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SortModel> sortModels;

    /**
     * Selects which parity gets text_brown: even positions when true, odd positions when false.
     */
    private boolean alternateFirst = false;//背景色交替的顺序
    private OnSortClickListener clickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((SortViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemHolder(parent, viewType);
    }

    public SortAdapter(Context context, List<SortModel> sortModels) {

        this.context = context;
        this.sortModels = sortModels;
    }

    public void setOnSortClickListener(OnSortClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SortViewHolder createItemHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.sort_item_content, parent, false);
        SortViewHolder holder = new SortViewHolder(view);

        return holder;
    }

    public void bindItem(SortViewHolder holder, int position) {

        final SortModel sortModel = sortModels.get(position);
        Glide.with(context).load(sortModel.getPurl()).into(holder.coverView);

        holder.nameView.setText(sortModel.getName());

        // Both branches always set a background, so a recycled holder never keeps the previous
        // row's colour. For example, with alternateFirst false, position 0 gets price_text, 1 gets
        // text_brown and 2 gets price_text; setting it to true swaps the colour on every row.
        if (alternateFirst) {

            if (position % 2 == 0) {
                holder.nameView.setBackgroundResource(R.color.text_brown);
            } else {

                holder.nameView.setBackgroundResource(R.color.price_text);
            }


        } else {

            if (position % 2 != 0) {
                holder.nameView.setBackgroundResource(R.color.text_brown);
            } else {

                holder.nameView.setBackgroundResource(R.color.price_text);
            }


        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickListener != null) {
                    // sortModel is final and captured here, so the tap reports the category bound
                    // to this holder at bind time.
                    clickListener.onSortSelected(sortModel.getId(), sortModel.getName());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return sortModels.size();
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;//item布局
        ImageView coverView;//封面
        TextView nameView;//分类名字

        public SortViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.rl_item);
            coverView = itemView.findViewById(R.id.img_sort);
            nameView = itemView.findViewById(R.id.tv_title);
        }
    }


    public interface OnSortClickListener {

        /**
         * Receives the id and name of the tapped category; with no listener set, taps are ignored.
         */
        void onSortSelected(String id, String name);
    }
}
