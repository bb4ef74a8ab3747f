/*
 * Abstract base for list cards built on FrameLayout, each bound to one CardBean subtype.
 * Subclasses find their child views in initViews, which runs from onFinishInflate, so a card must
 * come from XML inflation before bindData is used. createCard picks the subclass factory from an
 * integer type. The RequestManager field is only stored here and exposed through its getter and
 * setter.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornedex.infomation.activity.beans.CardBean;

public abstract class CardLayout<T extends CardBean> extends FrameLayout {

    protected com.bumptech.glide.RequestManager glide;

    public com.bumptech.glide.RequestManager getGlide() {
        return glide;
    }

    public void setGlide(com.bumptech.glide.RequestManager glide) {
        this.glide = glide;
    }

    public CardLayout(Context context) {
        super(context);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs after the superclass has finished inflation, so findViewById calls inside
        // it see the whole layout.
        initViews();
    }


    protected T cardBean;

    public abstract void initViews();

    public T getCardBean() {
        return cardBean;
    }

    public void setCardBean(T cardBean) {
        this.cardBean = cardBean;
    }

    public abstract void bindData(int position, T data);

    /**
     * 通过类型创建对应的评论，话题等  Card
     */
    public static <T> CardLayout createCard(Context context, ViewGroup parent, int type) {

        // Types 0 to 9 each map to one factory call. Any other value leaves card null, and null is
        // returned.
        CardLayout card = null;

        switch (type) {
            case 0:
                card = LineCardView.create(context, parent);
                break;
            case 1:
                card = TopicSelectCardView.create(context, parent);
                break;
            case 2:
                card = CommentCardView.inflateCard(context, parent);
                break;
            case 3:
                card = TopicHorizontalCardView.create(context, parent);
                break;
            case 4:
                card = MessageCardView.create(context, parent);
                break;
            case 5:
                card = TopicHorizontalSortCardView.create(context, parent);
                break;
            case 6:
                card = TopicHorizontalSortNumbleCardView.create(context, parent);
                break;
            case 7:
                card = TopicGroupCardView.create(context, parent);
                break;
            case 8:
                card = SubCommentCardView.createItemView(context, parent);
                break;
            case 9:
                card = TopicGroupNewCardView.create(context, parent);
                break;
        }
        return card;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onReset() {

    }
}
