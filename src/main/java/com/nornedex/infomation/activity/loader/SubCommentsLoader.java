/*
 * Loads one page of replies to a comment through CommunityApi.getSubComments, passing 8, the page,
 * the comment id and the filter. page starts at 1. nextPage steps it, and hasMore compares it with
 * the page count from the last result's meta.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.activity.beans.SubCommentsListBean;
import com.nornedex.infomation.user.service.CommunityApi;

public class SubCommentsLoader extends AbstractDataLoader<SubCommentsListBean> {
    int page = 1;                   // 第一页
    private String commentId;
    private String filter = "";

    public void setPage(int page) {
        this.page = page;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    @Override
    protected rx.Observable createObservable(Object... params) {
        return CommunityApi.getSubComments(8, page, commentId, filter);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * It is false until a result with meta arrives.
     */
    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
