/*
 * An EditText with a left icon that switches between focused and unfocused drawables, and a right
 * icon that either clears the text or toggles password visibility. initAttributes reads the styled
 * attributes once and builds every drawable with bounds taken from the cet_icon attributes. It
 * also sets the input type from cet_inputMode, where 2 means password and any other value means
 * plain text. Every text or focus change rebuilds both icons, through updateIconsText when
 * showPasswordToggle is set and through updateIconsFocus otherwise. onTouchEvent handles taps on
 * the right icon, and onTextChanged tells an optional OnCheckListener whether the text is empty.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

public class CustomEditText extends AppCompatEditText {

    /**
     * CommonUtils.dp2px of 26, computed once when the class loads; it is the default right and
     * bottom bound of the left and clear icons.
     */
    private static final int ICON_SIZE = CommonUtils.dp2px(26.0F);
    private Drawable focusedIcon;
    private Drawable unfocusedIcon;
    private Drawable pwVisibleIcon;
    private Drawable pwInvisibleIcon;
    private Drawable clearIconDefault;
    private Drawable clearIcon;
    private Drawable clearIconAlt;
    /**
     * Starts as clearIcon; updateIconsFocus shows it on the right, and its width sets the tap zone
     * in onTouchEvent.
     */
    private Drawable activeClearIcon; // 当前显示的删除图标

    private int focusedIconResId;
    private int unfocusedIconResId;
    private int clearIconDefaultRes;
    private int clearIconRes;
    private int clearIconAltRes;
    /**
     * Defaults to 1; the value 2 selects password input and the password default icons.
     */
    private int inputMode;
    private boolean passwordVisible = false;
    /**
     * false unless setShowRight(true) is called; it decides which icon updater runs and what a
     * right-icon tap does.
     */
    private boolean showPasswordToggle = false;

    private OnCheckListener checkListener;

    /**
     * Still true while the constructor runs initAttributes, so the unfocused left icon is always
     * set at first.
     */
    private boolean showLeftIcon = true;

    public CustomEditText(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes returns no values, so every default given in
        // initAttributes applies.
        initAttributes(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 是否显示左边的图标
     */
    public void setShowLeft(boolean show) {
        this.showLeftIcon = show;
        if (show) {
            // Only the left icon is set here and any right icon is dropped; the next text or focus
            // change rebuilds both sides.
            setCompoundDrawables(unfocusedIcon, null, null, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
        invalidate();
    }

    /**
     * 是否显示右边的图标
     */
    public void setShowRight(boolean show) {
        // Only stored here; the icons change on the next text or focus change.
        this.showPasswordToggle = show;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);

        // Example: cet_inputMode="2" gives password input and uses password_icon for both left
        // icons unless those icons are set.
        inputMode = array.getInt(R.styleable.CustomEditText_cet_inputMode, 1);

        // 设置获得焦点时显示的图标
        focusedIconResId = array.getResourceId(R.styleable.CustomEditText_cet_focusedIcon, inputMode == 2 ? R.mipmap.password_icon : R.mipmap.user_icon);
        // The bounds come from the cet_iconLeft, Top, Right and Bottom attributes when set, and
        // otherwise default to 0, 0, ICON_SIZE, ICON_SIZE.
        focusedIcon = createIcon(focusedIconResId, 0, 0, ICON_SIZE, ICON_SIZE, array);
        // 设置密码框可见时的图标
        pwVisibleIcon = createIcon(R.mipmap.pw_visiable, 0, 0, CommonUtils.dp2px(24.0F), CommonUtils.dp2px(16.0F), array);
        // 设置密码框不可见时的图标
        pwInvisibleIcon = createIcon(R.mipmap.pw_invisiable, 0, 0, CommonUtils.dp2px(24.0F), CommonUtils.dp2px(16.0F), array);
        // 设置没有获得焦点时显示的图标
        unfocusedIconResId = array.getResourceId(R.styleable.CustomEditText_cet_unfocusedIcon, inputMode == 2 ? R.mipmap.password_icon : R.mipmap.user_icon);
        unfocusedIcon = createIcon(unfocusedIconResId, 0, 0, ICON_SIZE, ICON_SIZE, array);
        // 设置图标与文字的间距
        setCompoundDrawablePadding(8);
        // 设置右侧清除默认显示图标
        clearIconDefaultRes = array.getResourceId(R.styleable.CustomEditText_cet_clearIcon, R.mipmap.delete_icon);
        // 设置右侧清除图标
        clearIconRes = array.getResourceId(R.styleable.CustomEditText_cet_clearIcon, R.mipmap.delete_icon);
        // 设置右侧清除备用图标
        clearIconAltRes = array.getResourceId(R.styleable.CustomEditText_cet_clearIcon, R.mipmap.delete_icon);
        // All three ids come from the same cet_clearIcon attribute with the same default, so these
        // are three separate Drawables of one image.
        clearIconDefault = createIcon(clearIconDefaultRes, 0, 0, ICON_SIZE, ICON_SIZE, array);
        clearIcon = createIcon(clearIconRes, 0, 0, ICON_SIZE, ICON_SIZE, array);
        clearIconAlt = createIcon(clearIconAltRes, 0, 0, ICON_SIZE, ICON_SIZE, array);
        // 设置激活时显示的删除图标
        activeClearIcon = clearIcon;
        // 设置顶部、底部、左侧、右侧图片的位置控制
        if (showLeftIcon) {
            setCompoundDrawables(unfocusedIcon, null, null, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
        // 编辑框动作监听
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Enter and Space only when the action comes with a key event; an action
                // sent without an event returns false and gets the default handling.
                return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SPACE);
            }
        });
        // 编辑框按键事件监听
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true for both key down and key up keeps hardware Enter and Space from
                // reaching the field.
                return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE;
            }
        });
        // 更新文本框编辑类型
        updateInputType();
        // Recycled last, after every createIcon call has read its bounds from it.
        array.recycle();
    }

    private Drawable createIcon(int resId, int left, int top, int right, int bottom, TypedArray array) {
        // Each call makes its own Drawable with explicit bounds, because setCompoundDrawables
        // draws a drawable using its existing bounds.
        Drawable drawable = getResources().getDrawable(resId);
        // The attribute values override the passed coordinates for every icon alike, so setting
        // cet_iconRight changes the width of the left, clear and password icons together.
        drawable.setBounds(array.getInteger(R.styleable.CustomEditText_cet_iconLeft, left), array.getInteger(R.styleable.CustomEditText_cet_iconTop, top),
                array.getInteger(R.styleable.CustomEditText_cet_iconRight, right), array.getInteger(R.styleable.CustomEditText_cet_iconBottom, bottom));
        return drawable;
    }

    private void updateInputType() {
        if (inputMode == 2) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String content = text.toString();
        if (showPasswordToggle) {
            // The right icon needs both focus and text: a focused field holding "ab" gives
            // hasContent true, and an unfocused one gives false.
            updateIconsText(hasFocus() && text.length() > 0, hasFocus());
        } else {
            updateIconsFocus(hasFocus() && text.length() > 0, hasFocus());
        }
        if (checkListener == null) {
            return;
        }
        // Empty text reports onInputEmpty(1000). Non-empty text in mode 1 or 2 passes the inner
        // check again and reports onInputNonEmpty. In any other mode nothing is reported.
        if (!TextUtils.isEmpty(content)) {
            if (inputMode == 1) {
                LogUtils.debug(content);
                if (!TextUtils.isEmpty(content)) {
                    checkListener.onInputNonEmpty();
                } else {
                    checkListener.onInputEmpty(2000);
                }
            } else if (inputMode == 2) {
                if (!TextUtils.isEmpty(content)) {
                    checkListener.onInputNonEmpty();
                } else {
                    checkListener.onInputEmpty(2000);
                }
            }
        } else {
            checkListener.onInputEmpty(1000);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (showPasswordToggle) {
            // No text argument arrives here, so length() is read; losing focus hides the right
            // icon whatever the text.
            updateIconsText(focused && length() > 0, focused);
        } else {
            updateIconsFocus(focused && length() > 0, focused);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reacts on ACTION_UP only, while a right icon is shown, within a strip as wide as
            // activeClearIcon ending at the right padding; vertical position is not checked.
            if (getCompoundDrawables()[2] != null && event.getX() <= (getWidth() - getPaddingRight()) && event.getX() >= (getWidth() - getPaddingRight() - activeClearIcon.getBounds().width())) {
                // In toggle mode a tap flips passwordVisible and the transformation method.
                // Otherwise it clears the text, and setText("") runs onTextChanged, which hides
                // the clear icon.
                if (showPasswordToggle) {
                    if (passwordVisible) {
                        setTransformationMethod(PasswordTransformationMethod.getInstance());
                        postInvalidate();
                        // Puts the cursor back at the end of the text after the method switch.
                        setSelection(getText().length());
                        passwordVisible = false;
                    } else {
                        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        postInvalidate();
                        // 将光标移动到文本末尾
                        CharSequence inputText = getText();
                        if (inputText != null) {
                            // An EditText holds Editable text, which is Spannable, so this cast
                            // holds.
                            Spannable spanText = (Spannable) inputText;
                            Selection.setSelection(spanText, inputText.length());
                        }
                        passwordVisible = true;
                    }
                    updatePasswordIcon(passwordVisible);
                } else {
                    setText("");
                }
            }
        }
        // The event is always passed on, so cursor and focus handling still run for taps on the
        // icon.
        return super.onTouchEvent(event);
    }

    private void updatePasswordIcon(boolean visible) {
        // Every icon update sets the padding to 10 pixels, while initAttributes sets 8.
        setCompoundDrawablePadding(10); // 设置图标与文字的间距
        if (showLeftIcon) {
            // The left side always uses focusedIcon here, whatever the current focus state is.
            setCompoundDrawables(focusedIcon, null, visible ? pwVisibleIcon : pwInvisibleIcon, null);
        } else {
            setCompoundDrawables(null, null, visible ? pwVisibleIcon : pwInvisibleIcon, null);
        }
        invalidate();
    }

    private void updateIconsFocus(boolean hasContent, boolean hasFocus) {
        setCompoundDrawablePadding(10); // 设置图标与文字的间距
        if (showLeftIcon) {
            setCompoundDrawables(hasFocus ? focusedIcon : unfocusedIcon, null, hasContent ? activeClearIcon : null, null);
        } else {
            setCompoundDrawables(null, null, hasContent ? activeClearIcon : null, null);
        }
        invalidate();
    }

    private void updateIconsText(boolean hasContent, boolean hasFocus) {
        setCompoundDrawablePadding(10); // 设置图标与文字的间距
        Drawable clearIcon = null;
        // null when showLeftIcon is false, so setShowLeft(false) stays in effect across updates.
        Drawable startIcon = showLeftIcon ? (hasFocus ? focusedIcon : unfocusedIcon) : null;
        if (hasContent) {
            // In toggle mode the right slot holds the eye icon that matches passwordVisible
            // instead of activeClearIcon, yet onTouchEvent still sizes the tap zone by
            // activeClearIcon.
            clearIcon = passwordVisible ? pwVisibleIcon : pwInvisibleIcon;
        }
        setCompoundDrawables(startIcon, null, clearIcon, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        checkListener = onCheckListener;
    }

    public interface OnCheckListener {

        void onInputNonEmpty(); // 输入内容不为空时继续操作

        /**
         * onTextChanged passes 1000 here when the text is empty.
         */
        void onInputEmpty(int sec); // 输入内容为空时进行操作
    }

}
