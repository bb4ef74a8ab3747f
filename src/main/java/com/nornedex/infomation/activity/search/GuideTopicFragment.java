/*
 * A start-guide page whose only control is an image button; tapping it asks the hosting
 * StartGuideActivity to open the topic page.
 */
package com.nornedex.infomation.activity.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.StartGuideActivity;
import com.nornedex.infomation.home.tabs.TabFragment;

public class GuideTopicFragment extends TabFragment
{
    /**
     * Assigned in initViews after inflation, so it is null until onCreateView has run.
     */
    ImageView topicButton;

    public GuideTopicFragment()
    {
        iconRes = R.drawable.guide_tab_icon_xing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.guide_simple_fragment3, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView)
    {
        topicButton = (ImageView) rootView.findViewById(R.id.iv_topic_button);
        // The click handler casts the host activity to StartGuideActivity, so the fragment must be
        // attached to that activity when the button is tapped.
        topicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((StartGuideActivity)getActivity()).goTopicPage();
            }
        });
    }
}
