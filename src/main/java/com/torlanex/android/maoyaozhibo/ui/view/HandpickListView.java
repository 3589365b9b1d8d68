/*
 * A ListView whose height follows its content, measured tall enough for every row.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HandpickListView extends ListView {
	
	public HandpickListView(Context context) {
		super(context);
	}

	public HandpickListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandpickListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec; with AT_MOST, the list grows
        // to the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
