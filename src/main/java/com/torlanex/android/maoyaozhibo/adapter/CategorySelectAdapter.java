/*
 * Shows a checkable list of categories and lets the user choose which ones apply. Each row's check
 * state is read from its CategoryBean's belong flag. Tapping a row flips that flag on the bean
 * itself and redraws the whole list. getSelectedCategoryIds later collects the ids of every bean
 * whose flag is set.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectAdapter extends RecyclerView.Adapter {

    private List<CategoryBean> categories = new ArrayList<>();
    private Context context;

    public CategorySelectAdapter(List<CategoryBean> categoryBeanList, Context context) {
        // Keeps the caller's list itself, so toggling a row changes the caller's beans, and the
        // empty list made by the field initializer is discarded.
        this.categories = categoryBeanList;
        this.context = context;
    }


    public CategoryViewHolder onCreateCategoryHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent to get its layout params but does not attach the view, since
        // the RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.category_sel_item, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);
        return categoryViewHolder;
    }

    public void bindCategory(CategoryViewHolder categoryViewHolder, int position) {
        final CategoryBean categoryBean = categories.get(position);
        categoryViewHolder.checkBox.setChecked(categoryBean.isBelong());
        categoryViewHolder.nameView.setText(categoryBean.getCategoryName());
        categoryViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean, not the CheckBox, holds the state. notifyDataSetChanged rebinds every
                // row so the box shows the flipped flag.
                categoryBean.setBelong(!categoryBean.isBelong());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * 向活动界面提供选中的分类的id；
     */
    public List<String> getSelectedCategoryIds() {
        List<String> list = new ArrayList<>();
        // Walks the list in order, so ids come back in display order. With nothing checked, the
        // result is an empty list.
        for (CategoryBean bean : categories) {
            if (bean.isBelong()) {
                list.add(bean.getCategoryId());
            }
        }
        return list;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        CheckBox checkBox;
        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            checkBox = itemView.findViewById(R.id.check);
            nameView = itemView.findViewById(R.id.categoryName);
        }
    }
}
