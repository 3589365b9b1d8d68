/*
 * Lists artists from search results, with two extra row kinds, a VIP header and a spacer, chosen
 * by each model's head type. Artist rows show an image, a name and a description. A tap on the row
 * reports the artist's id, and a row may also show a top and a bottom action button. Which buttons
 * appear, and what they say, depends on the mode flags given at construction, the type set through
 * setType, and the model's banner or certification state. Button taps report the row position to
 * the top or bottom listener.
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
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.ui.search.SearchArtFragment;

import java.util.List;

public class SearchArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values compared against each model's head type. Any value other than HEADER_TYPE or
     * MARGIN_TOP_TYPE gets the artist row layout.
     */
    public static final int HEADER_TYPE = 1;
    public static final int BODY_TYPE = 2;
    public static final int MARGIN_TOP_TYPE = 3;
    private Context context;

    /**
     * Every row, header and spacer included, needs an entry here, since both the view type and the
     * bind read it by position.
     */
    private List<ArtistModel> artistModels;
    private String titleTop;
    private String titleBot;
    private OnBottomClickListener bottomListener;
    private OnTopClickListener topListener;
    private OnStringSelectedListener itemListener;

    /**
     * Set only at construction. They enable the management and banner button sets when type
     * matches.
     */
    private boolean manageMode;
    private boolean bannerMode;
    /**
     * Defaults to 0, which keeps both action buttons hidden. Rows show buttons only with
     * setType(BANNER_LIST) plus bannerMode, or setType(ARTIST_MANAGER) plus manageMode.
     */
    private int type;

    /**
     * The item listener is optional; with none set, row taps do nothing.
     */
    public void setOnItemListener(OnStringSelectedListener listener) {
        this.itemListener = listener;
    }

    /**
     * isSetBanner becomes bannerMode; neither mode flag has a setter.
     */
    public SearchArtistListAdapter(Context context, List<ArtistModel> artistModels, boolean manageMode, boolean isSetBanner) {
        this.context = context;
        this.artistModels = artistModels;
        this.manageMode = manageMode;
        this.bannerMode = isSetBanner;
    }

    public List<ArtistModel> getArtistModels() {
        return artistModels;
    }

    public void setArtistModels(List<ArtistModel> artistModels) {
        // Swaps the list reference without notifying, so the caller refreshes the view after
        // changing it.
        this.artistModels = artistModels;
    }

    @Override
    public int getItemViewType(int position) {
        return artistModels.get(position).getHeadType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == HEADER_TYPE) {
            // Layouts are inflated against the parent without attaching, as the RecyclerView
            // attaches them.
            View headerView = inflater.inflate(R.layout.header_artist, parent, false);
            return new VipHeaderViewHolder(headerView);
        } else if (viewType == MARGIN_TOP_TYPE) {
            View view = inflater.inflate(R.layout.margin_view, parent, false);
            return new MarginViewHolder(view);
        }
        View itemView = inflater.inflate(R.layout.content_artist_item, parent, false);
        return new ArtistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ArtistModel model = artistModels.get(position);

        // The header row only starts OpenVipActivity from the adapter's context and shows no model
        // data.
        if (holder instanceof VipHeaderViewHolder) {
            ((VipHeaderViewHolder) holder).vipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, OpenVipActivity.class));
                }
            });
        } else if (holder instanceof ArtistViewHolder) {
            // Both flags start false on each bind, so a recycled row hides a button unless a
            // branch below shows it again. Visibility is applied once, after all branches have
            // run.
            boolean flag_bt = false;
            boolean flag_top = false;
            // 是否有设置为banner的功能
            if (bannerMode && type == SearchArtFragment.BANNER_LIST) {
                // This check and the next are opposite, so in banner mode exactly one of them
                // labels the bottom button: set as banner for a non-banner artist, delete for a
                // banner one.
                if (!model.isBanner()) {
                    flag_bt = true;
                    ((ArtistViewHolder) holder).bottomButton.setText(context.getResources().getString(R.string.set_tobe_banner));
                    ((ArtistViewHolder) holder).bottomButton.setBackgroundResource(R.drawable.login_bg_gradients);
                }
            }
            if (bannerMode && type == SearchArtFragment.BANNER_LIST) {
                if (model.isBanner()) {
                    flag_bt = true;
                    ((ArtistViewHolder) holder).bottomButton.setText(context.getResources().getString(R.string.delete));
                    ((ArtistViewHolder) holder).bottomButton.setBackgroundResource(R.drawable.del_bg_gradients);
                }
            }

            // 判断管理模式。
            if (manageMode && type == SearchArtFragment.ARTIST_MANAGER) {
                // In management mode both buttons show, whatever the certification state. The
                // bottom button offers tagging in both cases, and only the top button's label
                // switches between certifying and cancelling.
                if (!model.isCertification()) {
                    flag_bt = true;
                    flag_top = true;
                    ((ArtistViewHolder) holder).bottomButton.setText(context.getResources().getString(R.string.set_artist_tag));
                    ((ArtistViewHolder) holder).bottomButton.setBackgroundResource(R.drawable.artist_manager_bg_gradients);
                    ((ArtistViewHolder) holder).topButton.setText(context.getResources().getString(R.string.artist_certification));
                    ((ArtistViewHolder) holder).topButton.setBackgroundResource(R.drawable.login_bg_gradients);
                }
            }
            if (manageMode && type == SearchArtFragment.ARTIST_MANAGER) {
                if (model.isCertification()) {
                    flag_bt = true;
                    flag_top = true;
                    ((ArtistViewHolder) holder).bottomButton.setText(context.getResources().getString(R.string.set_artist_tag));
                    ((ArtistViewHolder) holder).bottomButton.setBackgroundResource(R.drawable.artist_manager_bg_gradients);
                    ((ArtistViewHolder) holder).topButton.setText(context.getResources().getString(R.string.cancel_artist_certification));
                    ((ArtistViewHolder) holder).topButton.setBackgroundResource(R.drawable.login_bg_gradients);
                }
            }

            ((ArtistViewHolder) holder).topButton.setVisibility(flag_top ? View.VISIBLE : View.GONE);
            ((ArtistViewHolder) holder).bottomButton.setVisibility(flag_bt ? View.VISIBLE : View.GONE);

            ((ArtistViewHolder) holder).bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomListener != null) {
                        // Reports the position captured at bind time, not a fresh adapter
                        // position.
                        bottomListener.onItemClick(position);
                    }
                }
            });

            ((ArtistViewHolder) holder).topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topListener != null) {
                        topListener.onItemClick(position);
                    }
                }
            });

            String url = model.getImgUrl();
            // Loads the artist image, showing the column placeholder until it arrives.
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(R.mipmap.column_default))
                    .into(((ArtistViewHolder) holder).imageView);
            String name = model.getNameTitle();
            ((ArtistViewHolder) holder).nameView.setText(name);
            String artistDes = model.getDes();
            ((ArtistViewHolder) holder).descView.setText(artistDes);
            ((ArtistViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        // Row taps report the artist's id rather than its position, unlike the two
                        // buttons.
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

    public String getTitle_bot() {
        return titleBot;
    }

    public void setTitle_bot(String titleBot) {
        this.titleBot = titleBot;
    }

    public String getTitle_top() {
        return titleTop;
    }

    public void setTitle_top(String titleTop) {
        this.titleTop = titleTop;
    }

    public OnBottomClickListener getBottomListener() {
        return bottomListener;
    }

    public void setBottomListener(OnBottomClickListener bottomListener) {
        // Listeners may be set or replaced at any time, since each click reads the current field.
        // A null listener makes the button do nothing.
        this.bottomListener = bottomListener;
    }

    public OnTopClickListener getTopListener() {
        return topListener;
    }

    public void setTopListener(OnTopClickListener topListener) {
        this.topListener = topListener;
    }

    /**
     * Holds the artist row's views, looked up once per inflated view and reused across binds.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descView;
        Button bottomButton;
        Button topButton;
        ImageView imageView;
        RelativeLayout itemLayout;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_nameTitle);
            descView = itemView.findViewById(R.id.tv_des);
            topButton = itemView.findViewById(R.id.bt_top);
            bottomButton = itemView.findViewById(R.id.bt_bottom);
            imageView = itemView.findViewById(R.id.img_showBg);
            itemLayout = itemView.findViewById(R.id.rl_artistItem);
        }
    }

    class MarginViewHolder extends RecyclerView.ViewHolder {
        /**
         * Spacer row with nothing to bind; its model supplies only the head type.
         */
        public MarginViewHolder(View itemView) {
            super(itemView);
        }
    }

    class VipHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The header's only bound view.
         */
        Button vipButton;

        public VipHeaderViewHolder(View itemView) {
            super(itemView);
            vipButton = itemView.findViewById(R.id.bt_gotoVip);
        }
    }

    /**
     * 两个按钮的监听触发接口
     */
    public interface OnBottomClickListener {
        void onItemClick(int position);
    }

    public interface OnTopClickListener {
        /**
         * Fired by the top button with the bound position.
         */
        void onItemClick(int position);
    }

    /**
     * Compared during binding with SearchArtFragment.BANNER_LIST and ARTIST_MANAGER.
     */
    public int getType() {
        return type;
    }

    /**
     * Notifies nothing, so a new type takes effect only as rows are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }
}
