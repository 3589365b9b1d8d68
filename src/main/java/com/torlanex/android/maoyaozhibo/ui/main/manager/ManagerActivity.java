/*
 * Manager menu with four entries, each opening a list screen with a "type" extra. Two open
 * ArtistListActivity with ArtistBaseFragment.ALL_LIST or ARTIST_MANAGER, and two open
 * AgentManagerActivity with AGENT or PROPRIETARY. The activity is its own click listener and
 * dispatches on view id. initData does nothing.
 */
package com.torlanex.android.maoyaozhibo.ui.main.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistBaseFragment;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;

public class ManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView bannerView;
    private TextView artistView;
    private TextView agentView;
    private TextView proprietaryView;

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleResource(R.string.title_activity_manager);

        bannerView = findViewById(R.id.manager_banner);
        artistView = findViewById(R.id.manager_artist);
        agentView = findViewById(R.id.manager_agent);
        proprietaryView = findViewById(R.id.manager_proprietary);
        bannerView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        agentView.setOnClickListener(this);
        proprietaryView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The banner entry opens the artist list in ALL_LIST mode.
            case R.id.manager_banner:
                openArtistList(ArtistBaseFragment.ALL_LIST);
                break;

            case R.id.manager_artist:
                openArtistList(ArtistBaseFragment.ARTIST_MANAGER);
                break;

            case R.id.manager_agent:
                openAgentManager(AgentManagerActivity.AGENT);
                break;

            case R.id.manager_proprietary:
                openAgentManager(AgentManagerActivity.PROPRIETARY);
                break;
        }
    }

    /**
     * No "isAgent" extra is sent, so AgentManagerActivity reads false and shows the add/search
     * menu and the edit and delete buttons.
     */
    private void openAgentManager(int type) {
        Intent intent = new Intent(this, AgentManagerActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void openArtistList(int type) {
        Intent intent = new Intent(this, ArtistListActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
