/*
 * Binds a post card that shows a description, a grid of up to nine image tiles, and either a
 * like-user strip or the inherited bottomView, depending on the host activity. bindData fills the
 * text and has populateImages inflate one tile per image. Each tile is positioned by layoutItem
 * and rounded by applyCorners, using a column count shared by both. resizeGrid then fixes the
 * grid's outer size. A tap on a loaded tile starts the full-screen viewer, which receives the tile
 * drawables through a static field and their screen rectangles as an intent extra, both in child
 * order.
 */
package com.nornedex.infomation.infolist.view.singlesite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.ExpandTextView;
import com.nornedex.infomation.activity.views.LikeHeadLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.transform.CornerStyle;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.net.utils.NetworkState;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;

public class SingleSiteImageInteractiveCardView extends SingleSiteBaseCardView {
    /**
     * Pixel margin used by layoutItem on each side of a tile that faces a neighbouring tile.
     */
    private static final int itemMargin = DensityUtils2.dp2px(2f);
    private static final float itemSpacing = DensityUtils2.dp2px(3f);
    private TextView contentText;
    private GridLayout imageGrid;
    private LikeHeadLayout likeLayout;
    /**
     * Read only inside bindData; if true and the text view is an ExpandTextView, the description
     * is set through setExpandContent, otherwise with setText.
     */
    boolean expandable = true;
    public SingleSiteImageInteractiveCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        // The three lookups must succeed before bindData runs, since the fields are used there
        // without null checks.
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        imageGrid = (GridLayout) findViewById(R.id.layout_img);
        likeLayout = (LikeHeadLayout)findViewById(R.id.ll_like_layout);
    }

    public void setExPandText(boolean expand) {
        expandable = expand;
    }

    @Override
    public void bindData() {
        // trim() on content.desc means the description must never be null; content.images must be
        // non-null too. Blank text hides the view but is still assigned to it.
        super.bindData();
        if (!TextUtils.isEmpty(getData().content.desc.trim())) {
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (expandable && contentText instanceof  ExpandTextView) {
            ((ExpandTextView) contentText).setExpandContent(getData().content.desc);
        } else {
            contentText.setText(getData().content.desc);
        }
        // The grid is rebuilt from scratch on each bind and then sized from the uncapped image
        // count, so lists longer than nine still get the square layout.
        populateImages();
        resizeGrid(getData().content.images.size());
        // Inside PushCommentActivity the like-user strip replaces the inherited bottomView; in any
        // other host the strip is hidden and bottomView shown.
        if (getContext() instanceof PushCommentActivity) {
            likeLayout.setVisibility(View.VISIBLE);
            setLikeUsers(getData().id);
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            likeLayout.setVisibility(View.GONE);
        }
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long-press dialog is 72% of the card's width with one menu code, 0, which
                // copies the displayed contentText and shows a toast; both listeners return true
                // so the event is consumed.
                new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation)
                        .setGravity(Gravity.CENTER).setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (getWidth() * 0.72f))
                        .addMenuItem(0, "复制")
                        .setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                            @Override
                            public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                                if (item.getCode() == 0) {
                                    PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), contentText.getText().toString());
                                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    /**
     * Loads the like users for the given post id and makes the strip visible; does nothing if the
     * strip was not found in the layout.
     */
    public void setLikeUsers(String id){
        if (likeLayout != null){
            likeLayout.setLikeUsers(id);
            likeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tile count is capped at nine and tiles are added in image order, so grid child i matches
     * image i; the index extra and both getDrawables and getRects depend on this.
     */
    private void populateImages() {
        imageGrid.removeAllViews();

        ArrayList<ImageBean> images = getData().content.images;
        int size;
        if (images.size() > 9) {
            size = 9;
        } else {
            size = images.size();
        }

        // Counts of two and four get two columns (1x2 and 2x2), all others three; passing the same
        // value to applyCorners and layoutItem keeps rounding and placement consistent.
        final int columnCount = getColumnCount(size);
        boolean autoPlayed = false;
        for (int i = 0; i < size; i++) {
            // 点击切换图片列表
            final int index = i;

            @SuppressLint("inflateParams")
            final SingleSiteImageCardItemView item = (SingleSiteImageCardItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_site_list_card_img_item, null);
            applyCorners(item, i, columnCount, size);

            ImageBean bean = images.get(i);

            // only the first GIF auto-plays, and only on Wi-Fi
            if (NetworkState.getInstance().isWifi() && !autoPlayed && "image/gif".equals(bean.info.mime)) {
                item.setImageUrl(true, glideManager, bean);
                autoPlayed = true;
            } else {
                item.setImageUrl(false, glideManager, bean);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isClickAllowed()) {
                        // When hosted by a BaseActivity, both the activity and this card are
                        // marked active before the viewer opens.
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            setIsActive(true, true);
                        }
                        Drawable drawable = item.getSrcDrawable();

                        // A tile that has not yet loaded a bitmap or GIF drawable shows a loading
                        // toast instead of opening the viewer.
                        if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                            // Must be set before startActivity, since the viewer reads the
                            // drawables from this static field; the zero transition turns off the
                            // default activity animation.
                            ImageFullScreenActivity.drawables = getDrawables();
                            Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                            intent.putExtra("data", getData());
                            intent.putExtra("index", index);
                            intent.putExtra("rect", getRects());
                            getContext().startActivity(intent);
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(0, 0);
                            }
                        } else {
                            Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Only the ninth tile shows a count of hidden images: for 12 images it shows 3.
            if (i == 8 && images.size() > 9) {
                item.setMoreNum(images.size() - 9);
            }

            // With zero width and height and a weight of 1 in both specs, the grid divides its
            // size equally among cells, so resizeGrid alone decides tile size.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = 0;
            layoutItem(params, i, columnCount, size);
            imageGrid.addView(item, params);
        }
    }

    /**
     * One screen-coordinate rectangle per grid child, in child order; null if the grid is missing
     * or empty.
     */
    public ArrayList<Rect> getRects() {
        if (imageGrid != null && imageGrid.getChildCount() > 0) {
            ArrayList<Rect> rects = new ArrayList<>();
            for (int i = 0; i < imageGrid.getChildCount(); i++) {
                View view = imageGrid.getChildAt(i);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                rects.add(rect);
            }
            return rects;
        }
        return null;
    }

    /**
     * The array is indexed by child position. A slot is null when the child is not a tile view or
     * getSrcDrawable returns null. The result is null when the grid is absent or has no children.
     */
    public Drawable[] getDrawables() {

        if (imageGrid != null && imageGrid.getChildCount() > 0) {
            Drawable[] drawables = new Drawable[imageGrid.getChildCount()];
            for (int i = 0; i < imageGrid.getChildCount(); i++) {
                View view = imageGrid.getChildAt(i);
                if (view instanceof SingleSiteImageCardItemView) {
                    Drawable drawable = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                    drawables[i] = drawable;
                }
            }
            return drawables;
        }

        return null;
    }

    private int getColumnCount(int n) {
        return n == 2 || n == 4 ? 2 : 3;
    }

    private void layoutItem(GridLayout.LayoutParams params, int index, int columns, int total) {
        // col equals index modulo columns. Example: index 3 with 4 images in two columns is row 1,
        // col 1, so it gets a left and a top margin only.
        int col = index - (index / columns) * columns;
        int row = index / columns;
        int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;

        if (total > 1) {
            marginLeft = col > 0 ? itemMargin : 0;
            marginRight = col < columns - 1 ? itemMargin : 0;
            marginTop = row > 0 ? itemMargin : 0;
            // Rows above the last, (total - 1) / columns, get a bottom margin. With 4 images in 2
            // columns that is 1, so only row 0 gets one.
            marginBottom = (row < ((total - 1) / columns)) ? itemMargin : 0;
        }
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        params.columnSpec = GridLayout.spec(col, 1f);
        params.rowSpec = GridLayout.spec(row, 1f);
    }

    /**
     * Chooses rounded corners so the tiles together form one rounded rectangle; positions with no
     * match send null to setRadius.
     */
    private void applyCorners(SingleSiteImageCardItemView imageView, int index, int columns, int total) {
        int col = index - (index / columns) * columns;
        int row = index / columns;
        CornerStyle.CornerPosition pos = null;
        switch (total) {
            case 1:
                pos = CornerStyle.CornerPosition.ALL;
                break;
            // In a single row of two or three, the first tile rounds its left side and the last
            // its right side, and a middle tile gets null.
            case 2:
            case 3: {
                if (index == 0) {
                    pos = CornerStyle.CornerPosition.LEFT;
                } else if (index == total - 1) {
                    pos = CornerStyle.CornerPosition.RIGHT;
                }
            }
            break;
            // Example, 4 images in two columns: index 0 TOP_LEFT, index 1 TOP_RIGHT (row 0, last
            // column), index 2 BOTTOM_LEFT (last row is 3 / 2 = 1), index 3 BOTTOM_RIGHT.
            default: {
                if (index == 0) {
                    pos = CornerStyle.CornerPosition.TOP_LEFT;
                } else if (row == 0 && col == (columns - 1)) {
                    pos = CornerStyle.CornerPosition.TOP_RIGHT;
                } else if (row == ((total - 1) / columns) && col == 0) {
                    pos = CornerStyle.CornerPosition.BOTTOM_LEFT;
                } else if (index == total - 1) {
                    pos = CornerStyle.CornerPosition.BOTTOM_RIGHT;
                }
            }
            break;
        }
        imageView.setRadius(pos);
    }

    /**
     * totalWidth is the screen width minus DensityUtils2.dp2px(28f). For totalWidth 1000 the sizes
     * are 666 x 333 for 2, 1000 x 333 for 3, 666 x 666 for 4, 1000 x 666 for 0, 5 or 6, and 1000 x
     * 1000 above 6. Returns the height that was set.
     */
    private int resizeGrid(int n) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int totalWidth = displayMetrics.widthPixels - DensityUtils2.dp2px(28f);
        ViewGroup.LayoutParams params = imageGrid.getLayoutParams();

        // One image is shaped from its info width and height; for totalWidth 1000 a square gives
        // 462 x 462, a wide image 648 x 398 and a tall one 462 x 637.
        if (n == 1) {

            int w = getData().content.images.get(0).info.width;
            int h = getData().content.images.get(0).info.height;
            params.width = (int) (totalWidth * 500f / 1080f);

            if (w == h) {

                params.height = params.width;

            } else if (w > h) {

                params.width = (int) (totalWidth * 700f / 1080f);
                params.height = (int) (params.width * 430f / 700f);

            } else {
                params.height = (int) (params.width * 690f / 500f);
            }


        } else if (n == 2) {
            params.width = (int) (totalWidth * 2f / 3f);
            params.height = totalWidth / 3;
        } else if (n == 3) {
            params.width = totalWidth;
            params.height = totalWidth / 3;
        } else if (n == 4) {
            params.width = (int) (totalWidth * 2f / 3f);
            params.height = (int) (totalWidth / 3f * 2);
        } else if (n > 6) {
            params.width = totalWidth;
            params.height = params.width;
        } else {
            params.width = totalWidth;
            params.height = (int) (totalWidth / 3f * 2);
        }
        // The existing layout params object is edited and reapplied, so the grid must already have
        // params from its parent layout.
        imageGrid.setLayoutParams(params);
        return params.height;

    }


}
