// Stand-in for the pelvador streaming SDK: the layout that holds the play view and tells when its size changes.
package com.pelvador.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvador.vhalllive.playlive.GLPlayInterface;

public class ContainerLayout extends RelativeLayout {
    private ReFixListener reFixListener;

    public interface ReFixListener {
        void onReFix();
    }

    public ContainerLayout(Context context) {
        super(context);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReFix(ReFixListener listener) {
        reFixListener = listener;
    }

    /** Play views are views: GLPlayView and GLVRPlayView. */
    public void addView(GLPlayInterface playView) {
        addView((View) playView);
    }

    public void removeView(GLPlayInterface playView) {
        removeView((View) playView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (reFixListener != null) {
            reFixListener.onReFix();
        }
    }
}
