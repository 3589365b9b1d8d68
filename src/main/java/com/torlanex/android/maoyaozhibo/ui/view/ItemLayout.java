/*
 * A row built from item_layout with an icon, a title, and on the right either a text or an arrow,
 * chosen by il_layoutType. initAttributes reads every attribute once, inflates the row and adds it
 * as the only child. After that, only the right-hand text can be changed, through setRightContent.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;

public class ItemLayout extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView arrowView;

    private String title;
    private String rightText;
    private int iconResId;
    private int layoutType = 0;

    public ItemLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout);
        // 1 shows only the arrow, 2 shows only the right text, and 0 or any other value hides
        // both.
        layoutType = array.getInt(R.styleable.ItemLayout_il_layoutType, 0);
        // 0 means the attribute is absent, and then the icon keeps whatever item_layout gives it.
        iconResId = array.getResourceId(R.styleable.ItemLayout_il_icon, 0);
        title = array.getString(R.styleable.ItemLayout_il_title);
        rightText = array.getString(R.styleable.ItemLayout_il_rightText);
        // Inflated with no parent and added afterwards, so this inflate call does not apply the
        // layout_ attributes of the row's root.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_layout, null, false);
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        rightTextView = itemView.findViewById(R.id.text_right);
        arrowView = itemView.findViewById(R.id.arrow_right);
        rightTextView.setVisibility(layoutType == 2 ? VISIBLE : GONE);
        arrowView.setVisibility(layoutType == 1 ? VISIBLE : GONE);

        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
        // A missing or empty string leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
        addView(itemView);
    }

    /**
     * The text is set even when layoutType is not 2, though the view stays hidden then; null or
     * empty content is stored but not shown, so the previous text stays.
     */
    public void setRightContent(String content) {
        this.rightText = content;
        if (rightTextView != null && !TextUtils.isEmpty(rightText)) {
            rightTextView.setText(content);
        }
    }
}
