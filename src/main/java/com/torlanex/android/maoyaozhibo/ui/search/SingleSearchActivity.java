/*
 * Hosts a single search screen whose kind comes from the searchType intent extra. Banner and
 * artist searches use SearchArtFragment in its two modes, while agent and account searches each
 * use their own list fragment. initViews reads the type and wires the search box and the cancel
 * button, and initData relies on that type to place the matching fragment. Pressing Enter in the
 * box hides the keyboard and hands the text to that fragment as a fresh search.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;

public class SingleSearchActivity extends BaseActivity {


    /**
     * Values of the searchType extra. Each one picks a fragment in initData and the matching case
     * in performSearch.
     */
    public static final int SEARCH_BANNER = 1;
    public static final int SEARCH_ARTIST = 2;
    public static final int SEARCH_AGENT = 3;
    public static final int SEARCH_ACCOUNT = 4;
    public static final String SEARCH_TYPE = "searchType";
	private EditText searchInput;
	private TextView cancelView;

	/**
	 * Stays 0 when the extra is missing. 0 matches no case, so no fragment is placed and
	 * performSearch does nothing.
	 */
	private int searchType = 0;
    private SearchArtFragment artFragment;
    private AgentListFragment agentFragment;
    private AccountListFragment accountFragment;
	

    @Override
	protected int getLayoutId() {
		return R.layout.activity_single_search;
	}

	@Override
	protected void initViews() {
        searchType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        searchInput = findViewById(R.id.et_search);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so one Enter press sends one search. Returning false
                // leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    performSearch();
                }
                return false;
            }
        });
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without searching.
                finish();
            }
        });
	}

    @Override
    protected void initData(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Banner and artist searches share SearchArtFragment in its two modes. Only the fragment
        // field matching searchType is set. replace drops the fragment restored after a
        // configuration change, so the container holds only the one this field points at.
        switch (searchType) {
            case SEARCH_BANNER:
                artFragment = SearchArtFragment.newInstance(SearchArtFragment.BANNER_LIST);
                transaction.replace(R.id.fl_content, artFragment);
                break;
            case SEARCH_ARTIST:
                artFragment = SearchArtFragment.newInstance(SearchArtFragment.ARTIST_MANAGER);
                transaction.replace(R.id.fl_content, artFragment);
                break;
            case SEARCH_AGENT:
                agentFragment = new AgentListFragment();
                transaction.replace(R.id.fl_content, agentFragment);
                break;
            case SEARCH_ACCOUNT:
                accountFragment = new AccountListFragment();
                transaction.replace(R.id.fl_content, accountFragment);
                break;

        }
        transaction.commit();
    }

    /**
     * Blank input sends nothing, so the list keeps its last results. Every search passes true,
     * which asks for page 0 and replaces the rows once the answer succeeds.
     */
    private void performSearch() {
        String inputInfo = searchInput.getText().toString();
        if (TextUtils.isEmpty(inputInfo)) {
            return;
        }
        switch (searchType) {
            case SEARCH_BANNER:
                artFragment.requestData(true, inputInfo);
                break;
            case SEARCH_ARTIST:
                artFragment.requestData(true, inputInfo);
                break;
            case SEARCH_AGENT:
                agentFragment.loadAgents(true, inputInfo);
                break;
            case SEARCH_ACCOUNT:
                accountFragment.loadAccounts(true, inputInfo);
                break;

        }
    }
}
