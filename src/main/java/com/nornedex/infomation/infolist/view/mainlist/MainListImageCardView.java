/*
 * Renders a feed card's text and up to nine image tiles in a GridLayout. refresh runs after the
 * base card's refresh and sets the description and a long-press copy menu. It then sizes the grid
 * from the image count with resizeGrid and rebuilds the tiles in renderImages, where setItemRadius
 * picks each tile's corners and setItemLayoutParams picks its cell and margins. Tapping a tile
 * opens ImageFullScreenActivity with every tile's drawable and on-screen rectangle from
 * getDrawables and getRects, listed in the grid's child order.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteImageCardItemView;
import com.nornedex.infomation.net.utils.NetworkState;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;

/**
 * 图片列表布局
 */
public class MainListImageCardView extends MainListBaseCardView {

    private TextView contentText;
    private GridLayout imageGrid;


    public MainListImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        imageGrid = (GridLayout) findViewById(R.id.layout_img);
    }

    /**
     * The 2dp gap is applied only between neighbouring tiles, never on the grid's outer edges.
     */
    private static final int imageSpacing = DensityUtils2.dp2px(2.0F);
    private static final float largeSpacing = DensityUtils2.dp2px(3.0F);

    /**
     * When true and the text view is an ExpandTextView, refresh passes the description to
     * setExpandContent; otherwise it uses plain setText. It must be set before refresh to take
     * effect.
     */
    boolean expandText = true;

    public void setExPandText(boolean b) {
        this.expandText = b;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Because of trim(), a description of only whitespace hides the text view. A null
        // description would throw here.
        if (!TextUtils.isEmpty(getData().content.desc.trim())) {
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }

        // Each refresh replaces the listener. The dialog is 72% of the card's width, and its one
        // menu code, 0, copies the text view's current text to the clipboard and shows a toast.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ActionSheetDialog dialog = new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation)
                        .setGravity(Gravity.CENTER)
                        .setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (getWidth() * 0.72f));

                dialog.addMenuItem(0, "复制");
                dialog.setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                    @Override
                    public boolean onMenuClick(ActionSheetDialog.MenuItem menuItem) {
                        switch (menuItem.getCode()) {
                            case 0:
                                PushCommentActivity.copyToClipboard(getContext().getApplicationContext(),contentText.getText().toString());
                                Toast.makeText(MainListImageCardView.this.getContext(),"复制成功!",Toast.LENGTH_SHORT).show();

                                break;


                        }

                        return true;
                    }
                }).show();
                return true;
            }
        });


        if (expandText && contentText instanceof ExpandTextView) {

            final ExpandTextView textView = ((ExpandTextView) contentText);
            textView.setExpandContent(getData().content.desc);
        } else {
            contentText.setText(getData().content.desc);
        }

        // resizeGrid gets the uncapped count, but every count above six gives the same square
        // grid, so 12 images size the grid like 9.
        resizeGrid(getData().content.images.size());


        renderImages();
    }

    private void renderImages() {
        // Old tiles are cleared so repeated refresh calls don't stack new tiles on the previous
        // ones.
        imageGrid.removeAllViews();
        ArrayList<ImageBean> images = getData().content.images;
        // With 12 images this gives 9 tiles in 3 columns, and tile index 8 shows a more-count of
        // 3.
        int size = images.size() > 9 ? 9 : images.size();
        int columnCount = getColumnCount(size);
        boolean flag = false;
        for (int i = 0; i < size; i++) {
            final SingleSiteImageCardItemView itemView = (SingleSiteImageCardItemView) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_site_list_card_img_item, null);

            setItemRadius(itemView, i, columnCount, size);
            final ImageBean imageUrl = images.get(i);
            // The flag makes sure only the first GIF, and only on WiFi, is passed true. Every
            // other tile gets false.
            if (NetworkState.getInstance().isWifi() && !flag && "image/gif".equals(imageUrl.info.mime)) {
                flag = true;
                itemView.setImageUrl(true,glideRequestManager, imageUrl);
            } else {
                itemView.setImageUrl(false,glideRequestManager, imageUrl);
            }
            final int finalI = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).setActive(true);
                        setIsActive(true, true);
                    }
                    // Full screen only opens when the tile's drawable is a bitmap, Glide bitmap or
                    // GIF drawable. A null or other drawable shows the loading toast instead.
                    Drawable srcDrawable = itemView.getSrcDrawable();
                    if (srcDrawable != null && (srcDrawable instanceof BitmapDrawable ||
                                    srcDrawable instanceof GlideBitmapDrawable ||
                                    srcDrawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable

                    )) {
                        // The drawables go through a static field, which is set before the
                        // activity starts. The card data, the tapped index and the tiles' screen
                        // rectangles go in the intent.
                        ImageFullScreenActivity.drawables = getDrawables();
                        Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                        intent.putExtra("data", getData());
                        intent.putExtra("index", finalI);
                        intent.putParcelableArrayListExtra("rect", getRects());
                        getContext().startActivity(intent);
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).overridePendingTransition(0, 0); //关闭content进入的动画
                        }
                    } else {
                        Toast.makeText(MainListImageCardView.this.getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (i == 8 && images.size() > 9) {
                itemView.setMoreNum(images.size() - 9);
            }

            // Zero size with weight 1 in both specs makes the cells share the grid equally, so the
            // grid size from resizeGrid sets each tile's size.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = 0;
            setItemLayoutParams(params, i, columnCount, size);
            imageGrid.addView(itemView, params);
        }
    }

    /**
     * Returns null when the grid has no children; otherwise it holds one global visible rectangle
     * per child, in child order.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = null;
        if (imageGrid != null && imageGrid.getChildCount() > 0) {
            rects = new ArrayList<>();
            for (int i = 0; i < imageGrid.getChildCount(); i++) {
                View view = imageGrid.getChildAt(i);
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                rects.add(outRect);
            }
        }
        return rects;
    }

    /**
     * Returns null for an empty grid. An entry is null when its child is not an image item or has
     * no drawable yet.
     */
    public Drawable[] getDrawables() {
        Drawable[] drawables = null;
        if (imageGrid != null && imageGrid.getChildCount() > 0) {
            drawables = new Drawable[imageGrid.getChildCount()];
            for (int i = 0; i < imageGrid.getChildCount(); i++) {
                View view = imageGrid.getChildAt(i);
                if (view instanceof SingleSiteImageCardItemView) {
                    drawables[i] = ((SingleSiteImageCardItemView) view).getSrcDrawable();
                }
            }
        }
        return drawables;
    }

    // 根据数量，计算布局几列
    private int getColumnCount(int count) {
        // Two images lay out as 2x1 and four as 2x2. Every other count, including one, uses three
        // columns.
        return count == 4 || count == 2 ? 2 : 3;
    }

    private void setItemLayoutParams(GridLayout.LayoutParams params, int index, int columnCount, int size) {
        // columnSpan holds the column index. With 5 tiles in 3 columns, index 4 is column 1, row
        // 1, so it gets 2dp left, right and top margins and no bottom margin.
        int columnSpan = index % columnCount;
        int rowIndex = index / columnCount;
        int left = 0, right = 0, top = 0, bottom = 0;

        // A single tile gets no margins.
        if (size > 1) {
            left = columnSpan > 0 ? imageSpacing : 0;
            right = columnSpan < columnCount - 1 ? imageSpacing : 0;
            top = rowIndex > 0 ? imageSpacing : 0;
            // For 6 images in 3 columns, (size - 1) / columnCount is 1, so only row 0 gets a
            // bottom margin.
            bottom = rowIndex < (size - 1) / columnCount ? imageSpacing : 0;
        }
        params.setMargins(left, top, right, bottom);
        params.columnSpec = GridLayout.spec(columnSpan, 1f);
        params.rowSpec = GridLayout.spec(rowIndex, 1f);
    }


    private void setItemRadius(final SingleSiteImageCardItemView itemView, int index, final int columnCount, int size) {
        int columnSpan = index % columnCount;
        int rowIndex = index / columnCount;
        CornerStyle.CornerPosition cornerPosition = null;
        // The order of the cases doesn't matter: size 1 takes ALL, sizes 2 and 3 take LEFT/RIGHT,
        // and larger sizes take default. For 6 tiles in 3 columns, index 0 is TOP_LEFT, 2 is
        // TOP_RIGHT, 3 is BOTTOM_LEFT and 5 is BOTTOM_RIGHT. The rest stay null, and setRadius
        // turns null into a zero radius.
        switch (size) {
            case 1:
                cornerPosition = CornerStyle.CornerPosition.ALL;
                break;
            default:
                if (index == 0) {
                    cornerPosition = CornerStyle.CornerPosition.TOP_LEFT;
                } else if (rowIndex == 0 && columnSpan == columnCount - 1) {
                    cornerPosition = CornerStyle.CornerPosition.TOP_RIGHT;
                } else if (rowIndex == (size - 1) / columnCount && columnSpan == 0) {
                    cornerPosition = CornerStyle.CornerPosition.BOTTOM_LEFT;
                } else if (index == size - 1) {
                    cornerPosition = CornerStyle.CornerPosition.BOTTOM_RIGHT;
                }
                break;
            case 2:
            case 3:
                if (index == 0) {
                    cornerPosition = CornerStyle.CornerPosition.LEFT;
                } else if (index == size - 1) {
                    cornerPosition = CornerStyle.CornerPosition.RIGHT;
                }
        }
        itemView.setRadius(cornerPosition);

    }




    /**
     * 根据图片数量，对gridlayout的宽、高进行重设
     *
     * @param count
     */
    private int resizeGrid(int count) {
        // The grid width is the screen width minus 28dp. The examples below use a grid width of
        // 1080px.
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int padding = DensityUtils2.dp2px(28.0F);
        int gridWidth = metrics.widthPixels - padding;
        ViewGroup.LayoutParams params = imageGrid.getLayoutParams();
        // A single image is sized from its own width and height. A square image gives 500x500. A
        // landscape image gives a 700-wide box with height 700*430/700 = 430. A portrait image
        // gives a 500-wide box with height 500*690/500 = 690.
        if (count == 1) {
            int picWidth = getData().content.images.get(0).info.width;
            int picHeight = getData().content.images.get(0).info.height;
            float width = 500;
            params.width = (int) (gridWidth * width / 1080);

            if(picWidth==picHeight){
                params.height=params.width;
            }else if(picWidth>picHeight){
                width=700;
                float height=430;

                params.width= (int) (gridWidth*700f/1080);
                params.height= (int) (params.width*height/width);
            }else{
                float height=690;
                params.height= (int) (params.width*height/width);
            }

        } else if (count == 2) {
            params.width = (int) (gridWidth * 2 / 3f);
            params.height = (int) (gridWidth / 3f);
        } else if (count == 3) {
            params.width = gridWidth;
            params.height = (int) (gridWidth / 3f);
        } else if (count == 4) {
            params.width = (int) (gridWidth * 2 / 3f);
            params.height = (int) (gridWidth / 3f * 2);
        } else if (count > 6) {
            params.width = gridWidth;
            params.height = gridWidth;
        } else {
            params.width = gridWidth;
            params.height = (int) (gridWidth / 3f * 2);
        }
        imageGrid.setLayoutParams(params);

        return params.height;
    }
}
