/*
 * Renders a RecyclerView list of artist rows, and each ArtistModel's head type picks one of three
 * layouts: a header that opens OpenVipActivity when tapped, an empty margin row, or a content row.
 * Content rows show a cover image, name and description. Their optional top and bottom buttons
 * depend on the list mode in type together with the isManageable and isBannerEditable flags given
 * to the constructor. A button tap is reported as the row position to the bottom or top listener.
 * A tap on the row reports the model id to the item listener, and a missing listener makes the tap
 * do nothing.
 */
package com.torlanex.android.maoyaozhibo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.ArtistModel;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistBaseFragment;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;

import java.util.List;

/**
 * 讲师列表数据适配器
 */

public class ArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ArtistModel> artistModels;
    private ArtistBottomListener bottomListener;
    private ArtistItemListener topListener;

    /**
     * These values are matched against each model's getHeadType(). Any value other than
     * HEADER_TYPE or MARGIN_TOP_TYPE gets the content layout, so BODY_TYPE is never checked
     * directly.
     */
    public static final int HEADER_TYPE = 1;
    public static final int BODY_TYPE = 2;
    public static final int MARGIN_TOP_TYPE = 3;
    /**
     * The list mode, compared with the ArtistBaseFragment constants during binding. It stays 0
     * until setType is called.
     */
    private int type;
    private boolean isManageable;
    private boolean isBannerEditable;
    /**
     * titleTop and titleBot are only read and written through their getters and setters; binding
     * never uses them.
     */
    private String titleTop;
    private String titleBot;
    private OnStringSelectedListener itemListener;

    public void setOnItemListener(OnStringSelectedListener listener) {
        this.itemListener = listener;
    }

    public ArtistListAdapter(Context context, List<ArtistModel> artistModels, boolean isManageable, boolean isBannerEditable) {
        this.context = context;
        this.artistModels = artistModels;
        this.isManageable = isManageable;
        this.isBannerEditable = isBannerEditable;
    }


    public List<ArtistModel> getArtistModels() {
        return artistModels;
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must call a notify method
     * before the new rows show.
     */
    public void setArtistModels(List<ArtistModel> artistModels) {
        this.artistModels = artistModels;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is decided entirely by the model list, since the head type is returned as the
        // view type unchanged.
        return artistModels.get(position).getHeadType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == HEADER_TYPE) {
            return new ArtistHeaderViewHolder(inflater.inflate(R.layout.header_artist, parent, false));
        } else if (viewType == MARGIN_TOP_TYPE) {
            return new ArtistMarginViewHolder(inflater.inflate(R.layout.margin_view, parent, false));
        }
        return new ArtistContentViewHolder(inflater.inflate(R.layout.content_artist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Margin rows match neither branch below, so for them this model is fetched and then
        // ignored.
        final ArtistModel model = artistModels.get(position);
        if (holder instanceof ArtistHeaderViewHolder) {
            ArtistHeaderViewHolder headerHolder = (ArtistHeaderViewHolder) holder;
            // With the button made unclickable, the tap is handled by the row layout's listener,
            // which opens the VIP screen.
            headerHolder.vipButton.setClickable(false);
            headerHolder.vipItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, OpenVipActivity.class));
                }
            });
        } else if (holder instanceof ArtistContentViewHolder) {
            // Collects whether any mode branch set up the bottom button. Its visibility is applied
            // once, after all branches, so a recycled holder gets its button hidden when no branch
            // matches.
            boolean showBtn = false;
            // With ALL_LIST, model.isBanner() picks exactly one of this branch and the next. A
            // non-banner row gets the set-banner button and a banner row gets delete.
            if (isBannerEditable && type == ArtistBaseFragment.ALL_LIST) { // 判断是否增加到banner
                if (!model.isBanner()) {
                    ArtistContentViewHolder contentHolder = (ArtistContentViewHolder) holder;
                    contentHolder.bottomButton.setBackgroundResource(R.drawable.login_bg_gradients);
                    contentHolder.bottomButton.setText(context.getResources().getString(R.string.set_tobe_banner));
                    showBtn = true;
                }
            }
            if (isBannerEditable && type == ArtistBaseFragment.ALL_LIST) { // 是banner 允许删除
                if (model.isBanner()) {
                    ArtistContentViewHolder contentHolder = (ArtistContentViewHolder) holder;
                    contentHolder.bottomButton.setText(context.getResources().getString(R.string.delete));
                    contentHolder.bottomButton.setBackgroundResource(R.drawable.del_bg_gradients);
                    showBtn = true;
                }
            }
            // BANNER_LIST shows delete on every row, whatever isBanner() returns.
            if (isBannerEditable && type == ArtistBaseFragment.BANNER_LIST) { // 删除banner
                ArtistContentViewHolder contentHolder = (ArtistContentViewHolder) holder;
                contentHolder.bottomButton.setText(context.getResources().getString(R.string.delete));
                contentHolder.bottomButton.setBackgroundResource(R.drawable.del_bg_gradients);
                showBtn = true;
            }
            // Status 2 selects the cancel-certification text for the top button in ARTIST_MANAGER
            // mode.
            int status = model.getStatus();
            // The verified icon shows only in these four modes and only for a certified model.
            // Every other case sets it to GONE, which also clears an icon left on a recycled
            // holder.
            if ((type == ArtistBaseFragment.HANDPICK_COLUMN || type == ArtistBaseFragment.SORT_ARTIST || type == ArtistBaseFragment.FOCUS_LIST|| type == ArtistBaseFragment.ART_TEST_ARTIST) && model.isCertification()) { // 认证标识
                ((ArtistContentViewHolder) holder).vIcon.setVisibility(View.VISIBLE);
            } else {
                ((ArtistContentViewHolder) holder).vIcon.setVisibility(View.GONE);
            }

            boolean showTopBtn = false;
            // For ARTIST_MANAGER, both status branches give the same bottom button. Only the top button
            // text differs: status 2 gets the cancel text, any other status gets the add text.
            if (isManageable && type == ArtistBaseFragment.ARTIST_MANAGER) {
                if (status != 2) {
                    ArtistContentViewHolder contentHolder = (ArtistContentViewHolder) holder;
                    contentHolder.bottomButton.setText(context.getResources().getString(R.string.set_artist_tag));
                    contentHolder.bottomButton.setBackgroundResource(R.drawable.artist_manager_bg_gradients);
                    contentHolder.topButton.setText(context.getResources().getString(R.string.artist_certification)); //添加 v标签
                    contentHolder.topButton.setBackgroundResource(R.drawable.login_bg_gradients);
                    showBtn = true;
                    showTopBtn = true;
                }
            }
            if (isManageable && type == ArtistBaseFragment.ARTIST_MANAGER) {
                if (status == 2) {
                    ArtistContentViewHolder contentHolder = (ArtistContentViewHolder) holder;
                    contentHolder.bottomButton.setText(context.getResources().getString(R.string.set_artist_tag));
                    contentHolder.bottomButton.setBackgroundResource(R.drawable.artist_manager_bg_gradients);
                    contentHolder.topButton.setText(context.getResources().getString(R.string.cancel_artist_certification)); //取消v标签
                    contentHolder.topButton.setBackgroundResource(R.drawable.login_bg_gradients);
                    showBtn = true;
                    showTopBtn = true;
                }
            }
            // Visibility is set here for every content row. Text or backgrounds from an earlier
            // row may remain on a hidden button, but they are never seen.
            ArtistContentViewHolder contentHolder = (ArtistContentViewHolder) holder;
            contentHolder.topButton.setVisibility(showTopBtn ? View.VISIBLE : View.GONE);
            contentHolder.bottomButton.setVisibility(showBtn ? (View.VISIBLE) : (View.GONE));// 管理中心讲师还是显示底部按钮
            // The listener reports the position captured at bind time, so rows must be rebound
            // after items move for the reported position to stay correct.
            contentHolder.bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomListener != null) {
                        bottomListener.onBottomClick(position);
                    }

                }
            });
            contentHolder.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topListener != null) {
                        topListener.onItemClick(position);
                    }

                }
            });
            String imgUrl = model.getImgUrl();
            // Glide shows column_default while the cover loads.
            Glide.with(context).load(imgUrl).apply(new RequestOptions().placeholder(R.mipmap.column_default)).into(contentHolder.imageBg);
            String title = model.getNameTitle();
            contentHolder.nameTitle.setText(title);
            String content = model.getDes();
            contentHolder.desText.setText(content);

            // Unlike the two buttons, a tap on the row passes the model's id rather than its
            // position.
            contentHolder.artistItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onSelected(model.getId());
                    }

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return artistModels.size();
    }

    /**
     * The header row keeps only the VIP button and the clickable layout around it.
     */
    class ArtistHeaderViewHolder extends RecyclerView.ViewHolder {
        Button vipButton;
        RelativeLayout vipItemLayout;

        public ArtistHeaderViewHolder(View itemView) {
            super(itemView);
            vipButton = itemView.findViewById(R.id.bt_gotoVip);
            vipItemLayout = itemView.findViewById(R.id.rl_item);
        }
    }

    /**
     * Looks up every view of a content row once, so binding can set them without searching again.
     */
    class ArtistContentViewHolder extends RecyclerView.ViewHolder {
        TextView nameTitle;
        TextView desText;
        Button topButton;
        Button bottomButton;
        ImageView imageBg;
        RelativeLayout artistItemLayout;
        ImageView vIcon;

        public ArtistContentViewHolder(View itemView) {
            super(itemView);
            nameTitle = itemView.findViewById(R.id.tv_nameTitle);
            desText = itemView.findViewById(R.id.tv_des);
            topButton = itemView.findViewById(R.id.bt_top);
            bottomButton = itemView.findViewById(R.id.bt_bottom);
            imageBg = itemView.findViewById(R.id.img_showBg);
            artistItemLayout = itemView.findViewById(R.id.rl_artistItem);
            vIcon = itemView.findViewById(R.id.img_v);
        }
    }


    /**
     * The margin row keeps no view references, because nothing is bound to it.
     */
    class ArtistMarginViewHolder extends RecyclerView.ViewHolder {

        public ArtistMarginViewHolder(View itemView) {
            super(itemView);
        }
    }


    public String getTitle_bot() {
        return titleBot;
    }

    public void setTitle_bot(String title_bot) {
        this.titleBot = title_bot;
    }

    public String getTitle_top() {
        return titleTop;
    }

    public void setTitle_top(String title_top) {
        this.titleTop = title_top;
    }

    public interface ArtistBottomListener {
        void onBottomClick(int position);
    }

    public void setBottomListener(ArtistBottomListener listener) {
        this.bottomListener = listener;
    }

    /**
     * This listener is installed with setTopListener and is called by the top button, not by a tap
     * on the row.
     */
    public interface ArtistItemListener {
        void onItemClick(int position);
    }

    public void setTopListener(ArtistItemListener listener) {
        this.topListener = listener;
    }

    public ArtistBottomListener getBottomListener() {
        return bottomListener;
    }

    public ArtistItemListener getTopListener() {
        return topListener;
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the mode does not rebind rows that are already shown; the caller has to notify the
     * adapter.
     */
    public void setType(int type) {
        this.type = type;
    }


}
