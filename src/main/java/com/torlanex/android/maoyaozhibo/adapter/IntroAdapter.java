/*
 * Shows a list of rich-text pieces. Each Re_RichTextBean is either text set on a TextView or a
 * string that Glide loads into an ImageView, chosen by its type. The constructor appends an empty
 * text entry to the caller's own list, so that list grows and the count is one more than the
 * entries passed in.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;

import java.util.List;

/**
 * 直播回放介绍的数据适配器
 */

public class IntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<Re_RichTextBean> items;
    public static final int TEXT = 1;
    public static final int IMG = 2;


    public IntroAdapter(Context context, List<Re_RichTextBean> items) {
        this.context = context;
        this.items = items;
        // The list passed in is changed in place: building two adapters on the same list adds two
        // empty entries.
        this.items.add(new Re_RichTextBean("", TEXT));
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean's stored type becomes the view type, so the beans alone choose text or image
        // layout.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TEXT) {
            return new IntroTextViewHolder(inflater.inflate(R.layout.rich_text_text, parent, false));
        } else if (viewType == IMG) {
            return new IntroImageViewHolder(inflater.inflate(R.layout.rich_text_img, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getContext() here returns the bean's content string, not an Android Context; it is shown
        // as text or loaded as an image.
        Re_RichTextBean model = items.get(position);
        if (holder instanceof IntroTextViewHolder) {
            ((IntroTextViewHolder) holder).textView.setText(model.getContext());
        }
        if (holder instanceof IntroImageViewHolder) {
            Glide.with(context).load(model.getContext()).into(((IntroImageViewHolder) holder).imageView);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the TextView for a text piece.
     */
    class IntroTextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public IntroTextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Holds the ImageView that Glide fills for an image piece.
     */
    class IntroImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public IntroImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
        }
    }
}
