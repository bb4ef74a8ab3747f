/*
 * Base for home tabs: public title and icon fields, plus no-op refresh, show and hide hooks that
 * subclasses override.
 */
package com.nornedex.infomation.home.tabs;

import android.support.v4.app.Fragment;

public class TabFragment extends Fragment {

    public int iconRes;
    public String title;

    public void onRefresh() {

    }

    public void onShow() {

    }

    public void onHide() {

    }

}
