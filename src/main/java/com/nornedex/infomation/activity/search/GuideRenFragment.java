/*
 * One start-guide page: it sets its tab icon in the constructor and inflates a fixed layout with
 * no controls wired up.
 */
package com.nornedex.infomation.activity.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.home.tabs.TabFragment;

public class GuideRenFragment extends TabFragment {
    /**
     * iconRes is inherited from TabFragment and set here, so it already holds a value before
     * onCreateView runs.
     */
    public GuideRenFragment() {
        iconRes = R.drawable.guide_tab_icon_ren;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.guide_simple_fragment, container, false);
        setupView(rootView);
        return rootView;
    }

    /**
     * Does nothing, so the inflated layout is shown as it is.
     */
    private void setupView(View rootView){

    }
}
