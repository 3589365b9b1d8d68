/*
 * Reports every cursor or selection change in the edit box to one optional listener, used to
 * insert content at the cursor. Setting a new listener replaces the old one, and null stops the
 * reports.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 富文本编辑框：光标或选区变化时通知监听者（用于在光标处插入图片）
 */
public class RichTextEditText extends AppCompatEditText {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    private OnSelectionChangedListener selectionChangedListener;

    public RichTextEditText(Context context) {
        super(context);
    }

    public RichTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 构造时父类已会调用，此时还没有监听者
        if (selectionChangedListener != null) {
            // selStart equals selEnd when there is only a cursor and no selection.
            selectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }
}
