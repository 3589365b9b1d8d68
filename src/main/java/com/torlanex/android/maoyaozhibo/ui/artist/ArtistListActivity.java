/*
 * Screen that shows one artist list chosen by the type extra: initViews reads the title, type and
 * sortId extras, rebuilds the options menu for that type and places an ArtistFragment in the
 * Fl_artistList container, passing a category id or the stored user id as extra params. The type
 * also decides which menu is inflated and which search type the search item opens.
 */
package com.torlanex.android.maoyaozhibo.ui.artist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.search.SingleSearchActivity;

import java.util.HashMap;

/**
 * 艺术学习详情
 */
public class ArtistListActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private int type = 0;
    /**
     * Replaced in initViews by the sortId extra, which is null when absent; TextUtils.isEmpty
     * treats null and empty alike, so either means no category filter.
     */
    private String sortId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_art_learning;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        pageTrackingDisabled = true;
        String title = getIntent().getStringExtra("sortTitle");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        type = getIntent().getIntExtra("type", 0);
        // onCreateOptionsMenu chooses its menu by type, so the menu is rebuilt after type is read.
        invalidateOptionsMenu();
        sortId = getIntent().getStringExtra("sortId");
        loadFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ALL_LIST inflates menu_manager, ARTIST_MANAGER inflates menu_search, and any other type
        // shows no menu items.
        if(type == ArtistBaseFragment.ALL_LIST) {
            getMenuInflater().inflate(R.menu.menu_manager, menu);
        }
        if(type == ArtistBaseFragment.ARTIST_MANAGER){
            getMenuInflater().inflate(R.menu.menu_search, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.change_to_banner_list) {
            // Starts another copy of this screen as BANNER_LIST with no title or sortId extras, so
            // that list gets no category filter.
            Intent fIntent = new Intent(this, ArtistListActivity.class);
            fIntent.putExtra("type", ArtistBaseFragment.BANNER_LIST);
            startActivity(fIntent);
        }
        if(id == R.id.search){
            if(type == ArtistBaseFragment.ARTIST_MANAGER){
                Intent fIntent = new Intent(this, SingleSearchActivity.class);
                fIntent.putExtra(SingleSearchActivity.SEARCH_TYPE, SingleSearchActivity.SEARCH_ARTIST);
                startActivity(fIntent);
            } else {
                Intent fIntent = new Intent(this, SingleSearchActivity.class);
                fIntent.putExtra(SingleSearchActivity.SEARCH_TYPE, SingleSearchActivity.SEARCH_BANNER);
                startActivity(fIntent);
            }
        }
        // Returns true for every item without calling the base class, so no selection falls
        // through to it.
        return true;
    }

    private void loadFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The list restored after a configuration change is kept and gets its params again, so the
        // container holds one list.
        ArtistFragment fragment = (ArtistFragment) fragmentManager.findFragmentById(R.id.Fl_artistList);
        // When sortId is set and type is FOCUS_LIST, setExtraParams is called twice, first with
        // categoryId and then with userId.
        if (fragment == null) fragment = ArtistFragment.newInstance(type);
        if (!TextUtils.isEmpty(sortId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("categoryId", sortId);
            fragment.setExtraParams(map);
        }
        if (type == ArtistBaseFragment.FOCUS_LIST) {
            String userId = DataManager.readTempData("userId");
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            fragment.setExtraParams(map);
        }
        if (!fragment.isAdded()) fragmentTransaction.add(R.id.Fl_artistList, fragment).commit();
    }

}
