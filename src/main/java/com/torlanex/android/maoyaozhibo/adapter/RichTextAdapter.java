/*
 * Drives an editor made of text rows and image rows, each backed by a Re_RichTextBean. The bean's
 * type picks the row, and its context string holds the typed text or the image path. Text rows
 * record their latest selection, and on focus their index, into shared fields exposed through the
 * getters and setters at the end. Removing an image, or pressing delete in an empty text row,
 * first asks the hosting SetIntroActivity to save typed text. It then removes the bean and
 * refreshes the whole list. Text rows leaving the window also write their text back into their
 * bean.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.course.SetIntroActivity;
import com.torlanex.android.maoyaozhibo.ui.view.RichTextEditText;

import java.util.List;

public class RichTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types stored in each bean. getItemViewType returns the bean's type unchanged, so beans
     * carry one of these two values.
     */
    public static final int TEXT = 1;
    public static final int IMG = 2;
    List<Re_RichTextBean> items;

    /**
     * Selection of whichever text row last changed its selection; one pair is shared by all rows.
     */
    private int selEnd = 0;
    private int selStart = 0;
    /**
     * Index of the text row that last gained focus, adjusted when an image above it is removed.
     */
    private int position = 0;
    private Context context;


    /**
     * The context is cast to SetIntroActivity when rows are deleted, so it has to be that
     * activity.
     */
    public RichTextAdapter(List<Re_RichTextBean> list, Context context) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == IMG) {
            View view = inflater.inflate(R.layout.richtext_img_item, parent, false);
            holder = new RichTextImgViewHolder(view);
        } else if (viewType == TEXT) {
            View inflate = inflater.inflate(R.layout.richtext_edit_item, parent, false);
            holder = new RichTextEditViewHolder(inflate);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Re_RichTextBean bean = items.get(position);

        if (holder instanceof RichTextImgViewHolder) {
            // For image rows, the bean's context string is the value handed to Glide to load.
            String path = bean.getContext();
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(path);
            RichTextImgViewHolder imgViewHolder = (RichTextImgViewHolder) holder;
            drawableRequestBuilder.into(imgViewHolder.img_content);
            imgViewHolder.img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Full refresh, so every visible row is bound again and its listeners capture
                    // the shifted indices; typed text is saved first, as the rebind overwrites it.
                    // The edited row's published position shifts too when it stood below the image.
                    ((SetIntroActivity) context).saveContents();
                    items.remove(position);
                    if (RichTextAdapter.this.position > position)
                        RichTextAdapter.this.position--;
                    notifyDataSetChanged();
                }
            });

        }
        if (holder instanceof RichTextEditViewHolder) {
            RichTextEditViewHolder editViewHolder = (RichTextEditViewHolder) holder;
            editViewHolder.container.setFocusable(true);
            editViewHolder.container.setFocusableInTouchMode(true);
            editViewHolder.container.requestFocus();
            // Every text row writes into the same pair of fields, so they hold the latest
            // selection from any row.
            editViewHolder.et_content.setOnSelectionChangedListener(new RichTextEditText.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(int selStart, int selEnd) {
                    RichTextAdapter.this.selEnd = selEnd;
                    RichTextAdapter.this.selStart = selStart;
                }
            });
            editViewHolder.et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Records the bound index of this row as the current text row.
                        RichTextAdapter.this.position = position;
                    }
                }
            });
            editViewHolder.et_content.setText(bean.getContext());
            editViewHolder.et_content.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on key down only: the key up that follows reaches this listener before the
                    // rows are bound again, with the same, now stale, position.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtils.debug("delete");
                        // An empty text row is kept rather than removed in three cases. It is the
                        // only row; it is first and an image follows; or it is last and the row
                        // before it, at index 1 or beyond, is an image. For example, with TEXT,
                        // IMG, TEXT an empty last row stays.
                        if (editViewHolder.et_content.getText().toString().length() <= 0) {
                            if (position == 0) {
                                // Looks one row ahead. With TEXT, IMG an empty first row stays,
                                // while with TEXT, TEXT it falls through to removal.
                                int i = position + 1;
                                if (i >= items.size()) {
                                    return false;
                                }
                                if (items.get(i).getType() == IMG) {
                                    return false;
                                }
                            }
                            if (position == items.size() - 1) {
                                if (position - 1 > 0) {
                                    if (items.get(position - 1).getType() == IMG) {
                                        return false;
                                    }
                                }
                            }
                            // Only TEXT rows are removed here, and only while the index is still
                            // inside the list; typed text is saved first, as the refresh rebinds it.
                            if (position < items.size()) {
                                if (items.get(position).getType() == TEXT) {
                                    ((SetIntroActivity) context).saveContents();
                                    items.remove(position);
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (selEnd == 0 && position > 0) {
                                items.get(position - 1).getType();
                            }
                        }
                    }
                    // Returning false leaves the key unconsumed, so the EditText still applies the
                    // delete itself.
                    return false;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // A text row that scrolls off the screen keeps what was typed in it, as a row bound again
        // shows the bean's text. After a data change the position is unknown and nothing is saved.
        int at = holder.getAdapterPosition();
        if (holder instanceof RichTextEditViewHolder && at != RecyclerView.NO_POSITION) {
            items.get(at).setContext(((RichTextEditViewHolder) holder).et_content.getText().toString());
        }
    }


    public class RichTextImgViewHolder extends RecyclerView.ViewHolder {


        public ImageView img_content;
        /**
         * The delete icon, bound to the listener that removes this image row.
         */
        public ImageView img_close;

        public RichTextImgViewHolder(View itemView) {
            super(itemView);
            img_content = itemView.findViewById(R.id.img_content);
            img_close = itemView.findViewById(R.id.img_delete);
        }
    }

    public class RichTextEditViewHolder extends RecyclerView.ViewHolder {

        public RichTextEditText et_content;
        /**
         * Frame around the editor. Each bind makes it focusable in touch mode and requests focus
         * for it.
         */
        private FrameLayout container;

        public RichTextEditViewHolder(View itemView) {
            super(itemView);
            et_content = itemView.findViewById(R.id.et_editContent);
            container = itemView.findViewById(R.id.fl_item);
        }
    }

    /**
     * Selection end and start of the last changed text row, as recorded by the selection listener.
     * The setters let the caller override them.
     */
    public int getSelEnd() {
        return selEnd;
    }

    public void setSelEnd(int selEnd) {
        this.selEnd = selEnd;
    }

    public int getSelStart() {
        return selStart;
    }

    public void setSelStart(int selStart) {
        this.selStart = selStart;
    }

    /**
     * Starts at 0, before any text row has gained focus.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
