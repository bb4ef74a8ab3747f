/*
 * Maps a MainListCardBean to a card view. getCardType derives a number from the card's content
 * type and format, or else from its own type. create inflates the layout for that number, gives
 * the Glide RequestManager to views that accept one, turns off text expansion on image card views
 * and fills the view through setData(card, 3). bind repeats only the data step on an existing
 * view. Numbers without a layout, including 0 for unrecognised cards, make create return null.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteImageCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteImageInteractiveCardView;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteImageInteractiveVoteCardView;

public class MainListCardViewFactory {

    public static View create(Context context, RequestManager glideRequestManager, ViewGroup parent, MainListCardBean card) {
        View v = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Example: a card whose content.type is "interact" with format "images" gets 12 and the
        // interactive image layout; a card of type "graphic" gets 2 and the long text layout.
        switch (getCardType(card)) {
            case 1:
                v = layoutInflater.inflate(R.layout.view_site_list_card_text, parent, false);
                break;
            case 2:
                v = layoutInflater.inflate(R.layout.view_site_list_card_text_long, parent, false);
                break;
            case 3:
                v = layoutInflater.inflate(R.layout.view_site_list_card_img, parent, false);
                break;
            case 5:
                v = layoutInflater.inflate(R.layout.view_site_list_card_video, parent, false);
                break;
            case 7:
                v = layoutInflater.inflate(R.layout.view_main_list_card_punchline, parent, false);
                break;
            case 11:
                v = layoutInflater.inflate(R.layout.view_site_list_interactive_card_text, parent, false);
                break;
            case 12:
                v = layoutInflater.inflate(R.layout.view_site_list_interactive_card_img, parent, false);
                break;
            case 13:
                v = layoutInflater.inflate(R.layout.view_site_list_interactive_vote_card_text, parent, false);
                break;
            case 14:
                v = layoutInflater.inflate(R.layout.view_site_list_interactive_vote_card_img, parent, false);
                break;
            // Type 0 and any other number without a case leave v null, so every instanceof check
            // below fails and null is returned.
            default:
                break;
        }
        // The manager is set before setData, so the view already holds it when it receives the
        // card.
        if (v instanceof GlideRequestManagerAware) {
            ((GlideRequestManagerAware) v).setGlideRequestManager(glideRequestManager);
        }
        // MainListBaseCardView is tested first, so a view matching both base types takes only this
        // branch.
        if (v instanceof MainListBaseCardView) {
            // Expansion is turned off before setData for the three image card classes; other views
            // keep their own setting.
            if (v instanceof SingleSiteImageCardView) {
                ((SingleSiteImageCardView) v).setExPandText(false);
            } else if (v instanceof SingleSiteImageInteractiveCardView) {
                ((SingleSiteImageInteractiveCardView) v).setExPandText(false);
            } else if (v instanceof SingleSiteImageInteractiveVoteCardView) {
                ((SingleSiteImageInteractiveVoteCardView) v).setExPandText(false);
            }
            ((MainListBaseCardView) v).setData(card, 3);
        } else if (v instanceof SingleSiteBaseCardView) {
            if (v instanceof SingleSiteImageCardView) {
                ((SingleSiteImageCardView) v).setExPandText(false);
            } else if (v instanceof SingleSiteImageInteractiveCardView) {
                ((SingleSiteImageInteractiveCardView) v).setExPandText(false);
            } else if (v instanceof SingleSiteImageInteractiveVoteCardView) {
                ((SingleSiteImageInteractiveVoteCardView) v).setExPandText(false);
            }
            ((SingleSiteBaseCardView) v).setData(card, 3);
        }
        return v;
    }

    /**
     * Rebinds an already inflated view without setting a RequestManager; only
     * SingleSiteImageCardView has expansion reset here, and the two interactive image classes keep
     * whatever expansion state they already have.
     */
    public static void bind(View view, MainListCardBean card) {
        if (view instanceof MainListBaseCardView) {
            if (view instanceof SingleSiteImageCardView) {
                ((SingleSiteImageCardView) view).setExPandText(false);
            }
            ((MainListBaseCardView) view).setData(card, 3);
        } else if (view instanceof SingleSiteBaseCardView) {
            if (view instanceof SingleSiteImageCardView) {
                ((SingleSiteImageCardView) view).setExPandText(false);
            }
            ((SingleSiteBaseCardView) view).setData(card, 3);
        }
    }

    public static int getCardType(MainListCardBean card) {
        // An interact card with a format other than the four listed keeps this default and is
        // shown as a plain text card.
        int type = 1;

        // content is null-checked first. The interact test takes priority, so an interact card is
        // typed by content.format whatever card.type says.
        if (card.content != null && "interact".equals(card.content.type)) {
            if ("text".equals(card.content.format)) {
                type = 11;
            } else if ("images".equals(card.content.format)) {
                type = 12;
            } else if ("vote_text".equals(card.content.format)) {
                type = 13;
            } else if ("vote_images".equals(card.content.format)) {
                type = 14;
            }
        } else if ("text".equals(card.type)) {
            type = 1;
        } else if ("graphic".equals(card.type)) {
            type = 2;
        } else if ("images".equals(card.type)) {
            type = 3;
        } else if ("video".equals(card.type)) {
            type = 5;
        } else if ("punchline".equals(card.type)) {
            type = 7;
        } else {
            type = 0;
        }
        return type;
    }

}
