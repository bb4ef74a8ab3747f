/*
 * Holds the state of a comment reply (target comment, sub-comment, typed and reply text, and two
 * selection indices) on a ResultSubscriber whose completion, error and result callbacks do
 * nothing.
 */
package com.nornedex.infomation.activity.views;

import com.nornedex.infomation.activity.beans.CommentBean;

import com.nornedex.infomation.net.api.ResultSubscriber;

public class CommentSubscriber extends ResultSubscriber {
    public CommentBean commentBean;
    public CommentBean.SubCommentBean subComment;
    public String content;
    public String replyContent;
    public int selectedIndex = 0;
    public int lastIndex = -1;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object o) {

    }
}
