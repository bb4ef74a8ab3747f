/*
 * A two-option vote bar for a list card. setNormalMode shows two tappable option labels and an
 * idle bear. A tap sends vote 1 or 2 for the logged-in user through CommunityApi; on success it
 * bumps the counts on the card bean, and if the layout still shows that card, refreshVoteProgress
 * animates the result. That animation fills the bar, swaps in the option titles, fades out the
 * idle bear, springs in the chosen side's bear, and then dispatches the card through
 * EventDispatcher, keyed by the enclosing RecyclerView. setVoteMode shows an already-voted card
 * without animation. onFinishInflate must have run before either mode is set.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.EventDispatcher;

import rx.Subscriber;

public class VoteLayout extends FrameLayout {

    VoteView voteView;
    TextView leftUpText;
    TextView rightUpText;
    TextView leftDownText;
    TextView rightDownText;
    ImageView unclickedBear;
    ImageView leftBear;
    ImageView rightBear;

    /**
     * The card currently bound; vote callbacks compare against it by identity, because the layout
     * may be rebound while a request is in flight.
     */
    MainListCardBean card;

    public VoteLayout(Context context) {
        super(context);
    }

    public VoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voteView = (VoteView) findViewById(R.id.voteView);
        leftUpText = (TextView) findViewById(R.id.tv_left_up);
        rightUpText = (TextView) findViewById(R.id.tv_right_up);
        leftDownText = (TextView) findViewById(R.id.tv_left_down);
        rightDownText = (TextView) findViewById(R.id.tv_right_down);
        unclickedBear = (ImageView) findViewById(R.id.iv_unclicked_bear);
        leftBear = (ImageView) findViewById(R.id.iv_bear_left);
        rightBear = (ImageView) findViewById(R.id.iv_clicked_bear_right);
    }

    public void setNormalMode(MainListCardBean card, String leftText, String rightText) {
        this.card = card;
        // Normal mode passes -1 as the progress, unlike the left-share ratio between 0 and 1 that
        // is used once votes are shown.
        voteView.setProgress(-1f);

        leftUpText.setVisibility(VISIBLE);
        rightUpText.setVisibility(VISIBLE);
        leftDownText.setVisibility(GONE);
        rightDownText.setVisibility(GONE);

        leftUpText.setText(leftText);
        rightUpText.setText(rightText);

        // Clears any fade left over from a previous card on this reused view before the bear is
        // shown again.
        unclickedBear.clearAnimation();
        unclickedBear.setVisibility(VISIBLE);
        leftBear.setVisibility(GONE);
        rightBear.setVisibility(GONE);

        leftUpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the tap only opens the login screen and sends no vote; the
                // context must be an Activity for this cast.
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) getContext(), "");
                    return;
                }
                // The card is captured at tap time, so the result is applied to the card that was
                // tapped even if the layout is rebound meanwhile.
                final MainListCardBean votedCard = VoteLayout.this.card;
                CommunityApi.voteMedium(AuthManager.getInstance().getAuthInfo().getUser().uid, votedCard.id, 1)
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(VoteLayout.this.getContext(), "投票失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Object object) {
                                // The result is cast to String but applyVote does not use it; any
                                // success just records the vote.
                                applyVote((String) object);
                            }

                            public void applyVote(String result) {
                                // isVote 1 marks the left choice; refreshVoteProgress reads it to
                                // pick which bear enters.
                                votedCard.content.votes.isVote = 1;
                                votedCard.content.votes.options.get(0).num += 1;
                                votedCard.content.votes.num += 1;

                                // The bean is updated regardless, so a later bind sees the new
                                // counts; the animation runs only if this layout still shows the
                                // voted card.
                                if (VoteLayout.this.card == votedCard) {
                                    refreshVoteProgress();
                                }
                            }
                        });
            }
        });

        rightUpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) getContext(), "");
                    return;
                }
                final MainListCardBean votedCard = VoteLayout.this.card;
                // Same flow as the left label, but sends option 2 and counts into the second
                // option.
                CommunityApi.voteMedium(AuthManager.getInstance().getAuthInfo().getUser().uid, votedCard.id, 2)
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(VoteLayout.this.getContext(), "投票失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Object object) {
                                applyVote((String) object);
                            }

                            public void applyVote(String result) {
                                votedCard.content.votes.isVote = 2;
                                votedCard.content.votes.options.get(1).num += 1;
                                votedCard.content.votes.num += 1;
                                if (VoteLayout.this.card == votedCard) {
                                    refreshVoteProgress();
                                }
                            }
                        });


            }
        });
    }

    /**
     * Unlike setNormalMode, this does not store a card or touch any listener. The tappable labels
     * are hidden with GONE, so they no longer receive taps.
     */
    public void setVoteMode(boolean votedLeft, float progress, String leftDownText, String rightDownText) {
        voteView.setProgress(progress);

        leftUpText.setVisibility(GONE);
        rightUpText.setVisibility(GONE);
        this.leftDownText.setVisibility(VISIBLE);
        this.rightDownText.setVisibility(VISIBLE);

        this.leftDownText.setText(leftDownText);
        this.rightDownText.setText(rightDownText);

        unclickedBear.setVisibility(GONE);
        // Only the chosen side's bear is shown; clearAnimation stops any entrance still running on
        // it.
        if (votedLeft) {
            leftBear.clearAnimation();
            leftBear.setVisibility(VISIBLE);
            rightBear.setVisibility(GONE);
        } else {
            leftBear.setVisibility(GONE);
            rightBear.clearAnimation();
            rightBear.setVisibility(VISIBLE);
        }
    }

    public void refreshVoteProgress() {
        if (card != null) {
            // The bar shows the left option's share of all votes; for example, 3 left votes out of
            // 5 gives 0.6.
            float progress = (float) card.content.votes.options.get(0).num / (float) card.content.votes.num;
            voteView.animateProgress(progress);
            leftUpText.setVisibility(GONE);
            rightUpText.setVisibility(GONE);
            leftDownText.setVisibility(VISIBLE);
            rightDownText.setVisibility(VISIBLE);

            leftDownText.setText(card.content.votes.options.get(0).title);
            rightDownText.setText(card.content.votes.options.get(1).title);

            // The idle bear fades out over 250 ms with an accelerating curve.
            AnimationSet set = new AnimationSet(true);
            set.setDuration(250);
            set.setInterpolator(new AccelerateInterpolator());
            set.addAnimation(new AlphaAnimation(1, 0));
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation does not keep its end state, so the bear is hidden here
                    // to stop it from reappearing when the animation ends.
                    unclickedBear.setVisibility(GONE);
                    if (card != null) {
                        // The layout may sit two or four levels below a RecyclerView. The list's
                        // hash code is used as the dispatch key with event 0 and the card as the
                        // payload; if no RecyclerView is found at either depth, nothing is
                        // dispatched.
                        if (getParent() != null && getParent().getParent() != null && getParent().getParent() != null &&
                                getParent().getParent() instanceof RecyclerView) {
                            final RecyclerView listView = (RecyclerView) getParent().getParent();
                            EventDispatcher.getInstance().dispatchExcept(listView.hashCode() + "", 0, new Object[]{card});
                        }else if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() != null && getParent().getParent().getParent().getParent() != null && getParent().getParent().getParent().getParent() instanceof RecyclerView) {
                            final RecyclerView listView = (RecyclerView) getParent().getParent().getParent().getParent();
                            EventDispatcher.getInstance().dispatchExcept(listView.hashCode() + "", 0, new Object[]{card});
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            unclickedBear.startAnimation(set);
            // isVote 1 brings in the left bear; any other value brings in the right one.
            if (card.content.votes.isVote == 1) {
                leftBear.clearAnimation();
                playBearEntrance(leftBear);
                rightBear.setVisibility(GONE);
            } else {
                rightBear.clearAnimation();
                playBearEntrance(rightBear);
                leftBear.setVisibility(GONE);
            }
        }
    }

    private void playBearEntrance(ImageView effectView) {
        effectView.setVisibility(VISIBLE);
        // Over one second the bear fades in while sliding up by one of its own heights into place,
        // eased by the spring curve.
        AnimationSet set = new AnimationSet(true);
        set.setDuration(1000);
        set.setInterpolator(SpringInterpolator.createDefault());
        AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
        TranslateAnimation translateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(alphaIn);
        set.addAnimation(translateIn);
        effectView.startAnimation(set);
    }

    public static class SpringInterpolator implements Interpolator {

        double damping = 0.13;

        double frequency = 13.5;

        public SpringInterpolator() {
        }

        public SpringInterpolator(double damping, double frequency) {
            this.damping = damping;
            this.frequency = frequency;
        }

        public static SpringInterpolator createDefault() {
            return new SpringInterpolator(0.13, 13.5);
        }

        /**
         * With the default damping and frequency, f(0) = 0, f(0.1) is about 0.90, and f(0.2) is
         * about 1.19. The curve overshoots past the end and settles near 1 by t = 1.
         */
        @Override
        public float getInterpolation(float time) {
            // f(t) = 1 - e^(-t/damping) * cos(frequency * t)
            return (float) (-1.0 * Math.pow(Math.E, -time / damping) * Math.cos(frequency * time) + 1);
        }
    }
}
