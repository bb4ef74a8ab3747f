/*
 * A grid of selectable topic cards that sizes itself tall enough to show every row, for use inside
 * a scrolling parent. setCards swaps in the list and asks for a new layout, and the inner adapter
 * binds each TopicCardBean into a recycled TopicSelectCardView. Tapping a card toggles it in the
 * static selectedCards list, which every grid in the process shares. The tap then redraws the
 * card's checked state with animation and passes the whole list to a hosting StartGuideActivity.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nornedex.infomation.activity.StartGuideActivity;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;

import java.util.ArrayList;
import java.util.List;

public class TopicGridView extends GridView {


    /**
     * Static, so selections outlive any one grid and are shared by all of them; membership is
     * tested with the beans' equals.
     */
    public static final List<CardBean> selectedCards = new ArrayList<CardBean>();
    ArrayList<TopicCardBean> cards;

    TopicAdapter adapter = new TopicAdapter();

    public void setCards(int position, ArrayList<TopicCardBean> cards) {
        this.cards = cards;
        requestLayout();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClickable(false);
        setPressed(false);
        // The adapter is attached only here, so a grid built in code rather than inflated from XML
        // shows nothing.
        setAdapter(adapter);
    }

    // 高度不受限，显示全部条目
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can carry.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public class TopicAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getCard(i);
        }

        @Override
        public int getCount() {
            return cards == null ? 0 : cards.size();
        }


        /**
         * Assumes cards is non-null; getCount returns 0 in that case, so the grid never asks for
         * an item.
         */
        public TopicCardBean getCard(int i) {
            return cards.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = TopicSelectCardView.create(viewGroup.getContext(), viewGroup);
                holder.cardView = (TopicSelectCardView) view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.card = getCard(i);
            holder.cardView.bindData(i, holder.card);
            if (holder.cardView instanceof OnStateChangedListener) {
                // No animation here, since this is a bind and not a user tap.
                holder.cardView.onStateChanged(false, selectedCards.contains(holder.card));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean is read back from the tapped view rather than taken from i, so the
                    // toggle applies to whatever the view currently shows.
                    TopicCardBean cardBean = ((TopicSelectCardView) view).getCardBean();
                    if (selectedCards.contains(cardBean)) {
                        selectedCards.remove(cardBean);
                    } else {
                        selectedCards.add(cardBean);
                    }
                    if (view instanceof OnStateChangedListener) {
                        ((OnStateChangedListener) view).onStateChanged(true, selectedCards.contains(cardBean));
                    }
                    // Any other host gets no selection callback, and the shared list itself is
                    // passed, not a copy.
                    if(getContext() instanceof StartGuideActivity) {
                        ((StartGuideActivity) getContext()).onItemCheck(selectedCards);
                    }
                }
            });
            return view;
        }

        public class ViewHolder {
            TopicCardBean card;
            TopicSelectCardView cardView;
        }

    }

    public TopicGridView(Context context) {
        super(context);
    }

    public TopicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
