/*
 * A base fragment for search results that records a browse statistics event with the search
 * context and result.
 */
package com.nornedex.infomation.activity.search;

import android.support.v4.app.Fragment;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

public class SearchResultFragment extends Fragment
{
    public String result = "";
    public boolean browsed = false;
    public String source;
    public String position;
    public String keyword;
    public String column = "";

    /**
     * Sends position, source, keyword, column and result in insertion order. It clears browsed
     * before sending and resets result to empty afterwards, so the next event starts blank; column
     * keeps its value.
     */
    public void trackBrowse()
    {
        this.browsed = false;

        LinkedHashMap<String, String> pars = new LinkedHashMap<>();
        pars.put("position", this.position);
        pars.put("source", this.source);
        pars.put("keyword", this.keyword);
        pars.put("column", this.column);
        pars.put("result", result);
        MxStatisticsAgent.onEvent("SearchResult_Browse_PPC_YZY", pars);

        result = "";

    }
}
