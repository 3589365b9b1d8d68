/*
 * Hosts a single ColumnListFragment fed from the VIP free column endpoint, shown under a back
 * button and a title. initData looks up the fragment by the tag "VIPFree". If the fragment manager
 * already holds one, as after the activity is recreated, that instance is shown instead of a
 * second copy being added.
 */
package com.torlanex.android.maoyaozhibo.ui.column;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.ColumnListFragment;

public class VIPFreeColumnListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vipfree_column_list;
    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleText(getResources().getString(R.string.h_column));
    }

    @Override
    protected void initData(Bundle state) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ColumnListFragment fragment = (ColumnListFragment) fm.findFragmentByTag("VIPFree");
        if (fragment == null) {
            ColumnListFragment newFragment = ColumnListFragment
                    .newInstance(false, "https://api.live.example/column/getVipFreeColumnList");
            ft.add(R.id.fl_content, newFragment, "VIPFree");
            ft.commit();
        } else {
            // show makes a previously hidden instance visible. The transaction is committed on
            // either branch.
            ft.show(fragment);
            ft.commit();
        }
    }


}
