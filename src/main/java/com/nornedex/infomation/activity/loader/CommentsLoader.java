/*
 * Loads one page of comments through CommunityApi.getComments, passing 2, the page, the article
 * and comment ids, and the filter. page starts at 1. Callers move on with nextPage and check
 * hasMore against the page count in the last result's meta.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.activity.beans.CommentsListBean;
import com.nornedex.infomation.user.service.CommunityApi;

public class CommentsLoader extends AbstractDataLoader<CommentsListBean> {
    int page = 1;                   // 第一页
    private String filter = "";

    private String articleId;
    private String commentId;

    public void setPage(int page) {
        this.page = page;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    @Override
    protected rx.Observable createObservable(Object ...params) {
        return CommunityApi.getComments(2, page, articleId, commentId, filter);
    }

    /**
     * Example: with 3 pages in meta, page 3 is true and page 4 is false. It stays false until a
     * first result arrives.
     */
    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
