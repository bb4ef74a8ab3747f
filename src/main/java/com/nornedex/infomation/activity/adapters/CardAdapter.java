/*
 * Feeds a RecyclerView from a list of CardBean, with an optional header row first and an optional
 * footer row last. getItemViewType gives each position a kind: 10001 for the header, 10002 for the
 * footer, and otherwise the card's own type. onCreateViewHolder uses that value to wrap the header
 * view, the footer view or a new CardLayout. Card indexes are shifted down by one whenever a
 * header is set. Clicks go to a plain ItemClickListener or to a MultiSelectListener, which toggles
 * cards in the shared selectedCards list that bind also reads to paint each card's state.
 */
package com.nornedex.infomation.activity.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.views.CardLayout;
import com.nornedex.infomation.activity.views.OnStateChangedListener;
import com.nornedex.infomation.activity.views.RecyclerFooterView;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter  {

    /**
     * Backing list. setCards and replaceCards install the caller's list itself, so later changes
     * to that list show through. Its index is the adapter position minus one when a header is set.
     */
    List<CardBean> cards = new ArrayList<>();
    private ItemClickListener clickListener;
    /** 长按监听 */
    private ItemLongClickListener longClickListener;
    /**
     * Handed to each CardLayout in bind, so setGlide only affects rows bound after the call.
     */
    private RequestManager glide;
    View headerView = null;
    View footerView = null;

    /**
     * The footer counts as a row only while this is true and footerView is set. Change it through
     * setShowFooter, which also notifies the view.
     */
    boolean showFooter = false;

    /**
     * selected items, used when a MultiSelectListener is set
     * */
    private List<CardBean> selectedCards;

    /**
     * Receives the adapter position, which counts the header row, and the bean of the tapped card.
     */
    public interface ItemClickListener {
        void onCardClick(int position, CardBean bean);
    }

    /**
     * A callback with multi selection methods
     * */
    public interface MultiSelectListener extends ItemClickListener {
        /**
         * receives the list of currently selected cards
         * */
        void onSelectionRestored(int from, List<CardBean> selected);
        /**
         * Called after the card has joined selectedCards. The card's view is refreshed and
         * onSelectionRestored is called after this.
         */
        void onCardSelected(int position, CardBean selected);
        void onCardDeselected(int position, CardBean deselected);
    }

    /**
     * Receives the same position and bean as a click. The handler always consumes the long press.
     */
    public interface ItemLongClickListener {
        void onCardLongClick(int position, CardBean bean);
    }

    public CardAdapter(RequestManager glide) {
        this.glide = glide;
    }

    public List<CardBean> getCards() {
        return cards;
    }

    /**
     * Does not notify, so the caller must refresh the view after swapping the list.
     */
    public void setCards(List<CardBean> cards) {
        this.cards = cards;
    }

    public void setGlide(RequestManager glide) {
        this.glide = glide;
    }

    /**
     * A header shifts every card by one position, so every row is refreshed.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        this.footerView = view;
        notifyDataSetChanged();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    /**
     * The header and footer View instances are wrapped as given, so each backs at most the holder
     * made here. Every other value is passed to CardLayout.createCard as the card type.
     */
    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // view type is the card type
        return viewType == 10001 ? new CardViewHolder(headerView) :
                viewType == 10002 ? new CardViewHolder(footerView) :
                new CardViewHolder(CardLayout.createCard(parent.getContext(), parent, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CardViewHolder) holder, position);
    }

    /**
     * Stores the position in the holder before binding, because the click handlers read that field
     * later. Header and footer rows are not bound.
     */
    public void bindViewHolder(CardViewHolder holder, int position) {
        holder.position = position;
        switch (getItemViewType(position)) {
            case 10001:
                break;
            case 10002:
                break;
            default:
                holder.bind(getCard(position));
                break;
        }
    }

    /**
     * Example: with a header, position 3 reads cards.get(2); without one, it reads cards.get(3).
     */
    public CardBean getCard(int position) {
        return cards.get(headerView != null ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Delegates to applyFullSpan, which makes the super call itself.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        applyFullSpan((CardViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        // Example: 5 cards with a header and a shown footer gives 7 rows. With no cards the count
        // is 0 even when a header is set, so the header is hidden on an empty list.
        int count = cards == null ? 0 : cards.size();
        if (count <= 0) {
            count = 0;
        } else {
            if (headerView != null) {
                count++;
            }
            if (showFooter && footerView != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends to the current list and redraws every row.
     */
    public void addCards(List<? extends CardBean> cards) {
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use if it was set to null, then appends and redraws.
     */
    public void addCard(CardBean card) {
        if (this.cards == null)
            this.cards = new ArrayList<>();
        this.cards.add(card);
        notifyDataSetChanged();
    }

    /**
     * idx indexes the card list, not the adapter. For a non-empty list, an idx at or past the end
     * changes nothing and sends no notification. For an empty list, the card is appended whatever
     * idx is.
     */
    public void insertCard(int idx, CardBean card) {
        if (this.cards == null)
            this.cards = new ArrayList<>();
        if (cards.size() > 0) {
            if (idx < cards.size()) {
                this.cards.add(idx, card);
                notifyDataSetChanged();
            }
        } else {
            this.cards.add(card);
            notifyDataSetChanged();
        }
    }

    /**
     * Installs the given list as the backing list and redraws every row.
     */
    public void replaceCards(List<? extends CardBean> cards) {
        try {
            this.cards = ((List<CardBean>) cards);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The footer test runs before the card lookup. Example: 3 cards with a header and a shown
     * footer gives 5 rows: position 0 is 10001, position 4 is 10002, and positions 1 to 3 take the
     * types of cards 0 to 2. With no cards the result is 0.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // header
        if (headerView != null && position == 0) {
            result = 10001;
        } else {
            // footer
            int count = cards != null ? cards.size() : 0;
            if (showFooter && footerView != null && count > 0 && position == getItemCount() - 1) {
                result = 10002;
            // normal cards
            } else if (cards != null && cards.size() > 0) {
                result = cards.get(headerView != null ? position - 1 : position).getCradType();
            }
        }
        return result;
    }

    /**
     * Only a RecyclerFooterView reacts, by showing or hiding its container. Any other footer view
     * is left as it is.
     */
    public void setFooterLoading(boolean loading) {
        if (footerView != null) {
            if (loading) {
                if (footerView instanceof RecyclerFooterView) {
                    ((RecyclerFooterView) footerView).showContainer();
                }
            } else {
                if (footerView instanceof RecyclerFooterView) {
                    ((RecyclerFooterView) footerView).hideContainer();
                }
            }
        }
    }

    /**
     * Compares the row count before and after the change. Example: 4 cards, no header, footer
     * being shown gives 4 then 5, so notifyItemInserted(4). Hiding it gives 5 then 4, so
     * notifyItemRemoved(4). With no cards both counts are 0 and nothing is notified.
     */
    public void setShowFooter(boolean show) {
        int before = getItemCount();
        this.showFooter = show;
        if (footerView != null) {
            // The footer is the last row: it comes in at the old count, or leaves at the new one.
            int after = getItemCount();
            if (after > before) {
                notifyItemInserted(before);
            } else if (after < before) {
                notifyItemRemoved(after);
            }
        }
    }

    /**
     * set single click listener
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        // A plain listener leaves any earlier selectedCards in place, and bind keeps painting
        // selection state while that list is non-null.
        this.clickListener = listener;
        if (listener instanceof MultiSelectListener) {
            // A MultiSelectListener starts an empty selection and receives it straight away, with
            // -1 as the position.
            selectedCards = new ArrayList<>();
            ((MultiSelectListener)listener).onSelectionRestored(-1, selectedCards);
        }
    }

    /**
     * set long click listener
     */
    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Calls super.onViewAttachedToWindow itself, because the override delegates here. The header
     * and footer test uses the layout position, and only StaggeredGridLayoutManager params are
     * widened.
     */
    public void applyFullSpan(CardViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isHeader(position) || isFooter(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p
                        = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // For a GridLayoutManager, header and footer rows take the full span count and cards take
        // 1. Example: with 2 spans, the header fills a line and cards sit two per line.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderOrFooter =
                            isHeader(position) || isFooter(position) || isExtraItem(position);
                    return isHeaderOrFooter ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private boolean isHeader(int position) {
        return getItemViewType(position) == 10001;
    }

    private boolean isFooter(int position) {
        return getItemViewType(position) == 10002;
    }

    /**
     * Always false, so only the header and footer widen.
     */
    private boolean isExtraItem(int position) {
        return false;
    }

    /**
     * position holds the adapter position last given by bindViewHolder, and the listener callbacks
     * report that field.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder  {
        public int position;
        public CardViewHolder(View v) {
            super(v);
            // initViews runs once per holder, and only for CardLayout views.
            if (itemView instanceof CardLayout)
                ((CardLayout) itemView).initViews();
        }

        public void bind(CardBean card) {
            if (itemView instanceof CardLayout) {
                CardLayout cardView = ((CardLayout) itemView);
                cardView.setGlide(glide);
                cardView.bindData(position, card);
                // While a selection list exists, the card is told its selected state with false as
                // the first argument. The click path passes true there.
                if (selectedCards != null && cardView instanceof  OnStateChangedListener) {
                    ((OnStateChangedListener) cardView).onStateChanged(false,
                            selectedCards.contains(cardView.getCardBean()));
                }
                if (longClickListener != null) {
                    // Each bind installs a fresh long-click handler that reads the holder's
                    // position at the moment of the press.
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            CardLayout cardView = (CardLayout) v;
                            if (longClickListener instanceof ItemLongClickListener)
                                longClickListener.onCardLongClick(position, cardView.getCardBean());
                            return true;
                        }
                    });
                }
                // bind click listeners if necessary
                if (clickListener != null && getItemViewType() != 7) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final CardLayout cardView = (CardLayout)view;
                            if (clickListener instanceof MultiSelectListener) {
                                // Membership is checked through CardBean equality, so a tap flips
                                // the card between selected and deselected.
                                if (selectedCards.contains(cardView.getCardBean())) {
                                    selectedCards.remove(cardView.getCardBean());
                                    ((MultiSelectListener) clickListener).onCardDeselected(position, cardView.getCardBean());
                                } else {
                                    selectedCards.add(cardView.getCardBean());
                                    ((MultiSelectListener) clickListener).onCardSelected(position, cardView.getCardBean());
                                }
                                if (cardView instanceof OnStateChangedListener) {
                                    ((OnStateChangedListener) cardView).onStateChanged(true,
                                            selectedCards.contains(cardView.getCardBean()));
                                }
                                ((MultiSelectListener) clickListener).onSelectionRestored(position, selectedCards);
                            } else {
                                // A plain click calls onReset on the card before reporting it.
                                cardView.onReset();
                                clickListener.onCardClick(position, cardView.getCardBean());
                            }
                        }
                    });
                }
            }
        }
    }
}
