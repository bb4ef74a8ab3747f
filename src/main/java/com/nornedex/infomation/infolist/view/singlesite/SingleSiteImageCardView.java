/*
 * Draws a feed card made of a description text and a grid of up to nine image tiles. After the
 * base binding, bindData sets the text, adds a long-press copy dialog, and has populateImages
 * build the tiles. For each tile, applyCorners picks the rounded corners and layoutItem picks the
 * cell and margins, both using the same column count. resizeGrid then sizes the grid from the
 * image count. Tapping a loaded tile opens the full-screen viewer and passes it getDrawables
 * through a static field and getRects as an extra, both read from the grid's children in order.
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
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.transform.CornerStyle;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.net.utils.NetworkState;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;

public class SingleSiteImageCardView extends SingleSiteBaseCardView {
    /**
     * Margin put on every inner edge of a tile by layoutItem; edges on the grid's outer border get
     * none.
     */
    private static final int itemMargin = DensityUtils2.dp2px(2f);
    private static final float itemSpacing = DensityUtils2.dp2px(3f);
    private TextView contentText;
    private GridLayout imageGrid;
    /**
     * Read only in bindData, so setExPandText must be called before binding to take effect; when
     * true and the text view is an ExpandTextView, the description goes through setExpandContent
     * instead of setText.
     */
    public boolean expandable = true;

    public SingleSiteImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        imageGrid = (GridLayout) findViewById(R.id.layout_img);
    }

    public void setExPandText(boolean expand) {
        expandable = expand;
    }

    @Override
    public void bindData() {
        super.bindData();
        if (!TextUtils.isEmpty(getData().content.desc.trim())) {
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (expandable && contentText instanceof ExpandTextView) {
            ((ExpandTextView) contentText).setExpandContent(getData().content.desc);
        } else {
            contentText.setText(getData().content.desc);
        }
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The dialog is centered and 72% as wide as the card; menu code 0 copies what
                // contentText currently displays rather than the raw description. Returning true
                // consumes the long press.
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
        populateImages();
        // Passes the full image count, not the capped nine, so any count above six gets the same
        // square grid.
        resizeGrid(getData().content.images.size());
    }


    /**
     * Tiles are added in image order, so child i of the grid is always image i; the viewer's index
     * extra, getDrawables and getRects depend on that.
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

        // Two or four images give two columns (1x2 and 2x2 blocks); every other count gives three,
        // including one, where the lone tile sits at row 0, column 0 anyway.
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
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            setIsActive(true, true);
                        }
                        Drawable drawable = item.getSrcDrawable();

                        // Only a tile whose drawable has loaded as a bitmap or GIF opens the
                        // viewer; otherwise a loading toast is shown and nothing starts.
                        if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                            // The drawables go through a static field, so it must be assigned
                            // before startActivity. overridePendingTransition(0, 0) suppresses the
                            // default window animation.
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

            // The ninth tile shows the overflow count: with 14 images it shows 5.
            if (i == 8 && images.size() > 9) {
                item.setMoreNum(images.size() - 9);
            }

            // Zero size plus the weight 1 that layoutItem puts in both specs lets GridLayout share
            // the grid's size evenly among cells, so tile size follows resizeGrid.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = 0;
            layoutItem(params, i, columnCount, size);
            imageGrid.addView(item, params);
        }
    }

    /**
     * Bounds are in screen coordinates and in tile order; null when the grid is missing or has no
     * children.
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
     * A slot stays null for a child that is not a tile view or whose getSrcDrawable returns null;
     * the whole result is null for a missing or empty grid.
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
        // col is index modulo columns. Example: index 4 in three columns is row 1, col 1, so with
        // 5 images it gets left, right and top margins.
        int col = index - (index / columns) * columns;
        int row = index / columns;
        int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;

        if (total > 1) {
            marginLeft = col > 0 ? itemMargin : 0;
            marginRight = col < columns - 1 ? itemMargin : 0;
            marginTop = row > 0 ? itemMargin : 0;
            // A bottom margin goes to every row above the last, (total - 1) / columns. With 5 or 6
            // images in 3 columns that is 1, so only row 0 gets it.
            marginBottom = (row < ((total - 1) / columns)) ? itemMargin : 0;
        }
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        params.columnSpec = GridLayout.spec(col, 1f);
        params.rowSpec = GridLayout.spec(row, 1f);
    }

    /**
     * Rounds the outer corners so the grid reads as one rounded block; a tile matching no case
     * passes null to setRadius.
     */
    private void applyCorners(SingleSiteImageCardItemView imageView, int index, int columns, int total) {
        int col = index - (index / columns) * columns;
        int row = index / columns;
        CornerStyle.CornerPosition pos = null;
        switch (total) {
            case 1:
                pos = CornerStyle.CornerPosition.ALL;
                break;
            case 2:
            case 3: {
                if (index == 0) {
                    pos = CornerStyle.CornerPosition.LEFT;
                } else if (index == total - 1) {
                    pos = CornerStyle.CornerPosition.RIGHT;
                }
            }
            break;
            // Example, 5 images in 3 columns: index 0 TOP_LEFT, index 2 TOP_RIGHT, index 3
            // BOTTOM_LEFT (last row is 4 / 3 = 1), index 4 BOTTOM_RIGHT though it is in column 1,
            // index 1 null.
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
     * totalWidth is the screen width less DensityUtils2.dp2px(28f). With totalWidth 1000: 2 images
     * give 666 x 333, 3 give 1000 x 333, 4 give 666 x 666, 0, 5 or 6 give 1000 x 666, and more
     * than 6 give 1000 x 1000. Returns the height.
     */
    private int resizeGrid(int n) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int totalWidth = displayMetrics.widthPixels - DensityUtils2.dp2px(28f);
        ViewGroup.LayoutParams params = imageGrid.getLayoutParams();

        // A single image is shaped by its info width and height; with totalWidth 1000 a square is
        // 462 x 462, a wider one 648 x 398 and a taller one 462 x 637.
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
        // The grid's existing layout params are changed in place, so the grid must already have
        // params from its parent.
        imageGrid.setLayoutParams(params);
        return params.height;

    }


}
