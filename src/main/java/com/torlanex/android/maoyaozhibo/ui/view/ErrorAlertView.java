/*
 * Inflates view_error_alert into itself and shows one of two messages. For a network error,
 * ll_errorContent is shown; for empty data, it is hidden. A tap on tv_retry calls the registered
 * OnRetryClickListener if one is set.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;

public class ErrorAlertView extends FrameLayout {
	
	/**
	 * Any type other than NETWORK_ERROR, not only DATANULL_ERROR, selects the empty-data message
	 * and hides the content layout.
	 */
	public static final int NETWORK_ERROR = 0;
	public static final int DATANULL_ERROR = 1;
	
	private Context context;
	private TextView messageView;
	private LinearLayout contentLayout;
	private TextView retryButton;
	private OnRetryClickListener retryListener;
	
	public ErrorAlertView(Context context) {
		super(context);
		initView(context);
	}

	public ErrorAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ErrorAlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		// attachToRoot true adds the inflated views as children of this FrameLayout, which is why
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_error_alert, this, true);
		messageView = findViewById(R.id.tv_errorMessage);
		contentLayout = findViewById(R.id.ll_errorContent);
		retryButton = findViewById(R.id.tv_retry);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (retryListener!=null) {
					retryListener.onRetry();
				}
			}
		});
	}
	
	public void showErrorType(int type) {
		// Both views come from view_error_alert, inflated by initView; a NullPointerException
		// would be swallowed.
		try {
			messageView.setText(context.getResources().getString(
					type==NETWORK_ERROR ? R.string.network_error_tips : R.string.dataNull_error_tips));
			
			contentLayout.setVisibility(type==NETWORK_ERROR ? View.VISIBLE : View.GONE);
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Can be set or replaced at any time, since the click handler reads the field on each tap.
	 */
	public void setClickRetryListener(OnRetryClickListener retryListener) {
		this.retryListener = retryListener;
	}
	
	public interface OnRetryClickListener {
		public void onRetry();
    }

}
