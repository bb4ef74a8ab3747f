/*
 * Renders one list card with a description, a grid of up to nine images, an author row and an
 * optional topic label, all built from getData(). onFinishInflate binds the child views, so it
 * must run before refresh, which dereferences them. refresh sets the text and a long-press copy
 * menu, then sizes the grid with resizeImageGrid before renderImages fills it. Each grid cell gets
 * corner rounding and margins from its row and column. Tapping a cell passes getDrawables and
 * getRects, which read the cells renderImages built, to the full-screen image activity.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.ExpandTextView;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.activity.views.transform.CornerStyle;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteImageCardItemView;
import com.nornedex.infomation.net.utils.NetworkState;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;

public class MainListInteractiveImageCardView extends MainListBaseCardView {
    private TextView contentText;
    private GridLayout imageGrid;

    /**
     * Added to each inner side of a cell, so two neighbouring cells end up twice this distance
     * apart.
     */
    private static final int gridSpacing = DensityUtils2.dp2px(2.0F);
    private static final float cornerRadius = DensityUtils2.dp2px(3.0F);

    private LinearLayout userLayout;
    private ImageView userIcon;
    private TextView userName;

    private View topicLayout;
    private TextView topicNameText;

    /**
     * When true and the bound text view is an ExpandTextView, refresh uses setExpandContent
     * instead of setText.
     */
    boolean expandText = true;

    public MainListInteractiveImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain each of these ids, because refresh uses the results without null
        // checks.
        this.contentText = ((TextView) findViewById(R.id.text_content));
        this.imageGrid = ((GridLayout) findViewById(R.id.layout_img));

        this.userLayout = ((LinearLayout) findViewById(R.id.ll_user_layout));
        this.userIcon = ((ImageView) findViewById(R.id.iv_user_icon));
        this.userName = ((TextView) findViewById(R.id.tv_user_name));

        this.topicLayout = findViewById(R.id.ll_topic_name_layout);
        this.topicNameText = ((TextView) findViewById(R.id.tv_topic_name));
    }

    public void setExPandText(boolean expandText) {
        this.expandText = expandText;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The trim only decides visibility, so whitespace-only text hides the view; the untrimmed
        // desc is still what gets set below.
        if (!TextUtils.isEmpty(getData().content.desc.trim())) {
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }
        if (expandText && contentText instanceof ExpandTextView) {
            ((ExpandTextView) contentText).setExpandContent(getData().content.desc);
        } else {
            contentText.setText(getData().content.desc);
        }

        // The long-press menu is a centred dialog at 72% of the card width with one item, code 0.
        // Picking that item copies the text currently shown in contentText and shows a toast.
        // Returning true from the listener consumes the long press.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ActionSheetDialog(getContext(),
                        R.style.TMShowDialog_FadeAnimation)
                        .setGravity(Gravity.CENTER)
                        .setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (getWidth() * 0.72f))
                        .addMenuItem(0, "复制")
                        .setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                            @Override
                            public boolean onMenuClick(ActionSheetDialog.MenuItem menuItem) {
                                if (menuItem.getCode() == 0) {
                                    PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), contentText.getText().toString());
                                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        }).show();
                return true;
            }
        });

        // The grid is sized from the full image count, while renderImages caps the cells at nine.
        // Both treat any count above six as a square three-column grid, so the size and the cells
        // still agree.
        resizeImageGrid(getData().content.images.size());
        renderImages();

        // The author row is hidden when the card sits inside InteractiveTopicActivity or when the
        // item has no user.
        if (!(getContext() instanceof InteractiveTopicActivity) && getData().user != null) {
            userLayout.setVisibility(VISIBLE);

            userName.setText(getData().user.nickname);
            // The avatar loads as a bitmap, is centre-cropped and then circle-bordered with a zero
            // border width, and is shown without a fade.
            glideRequestManager.load(getData().user.avatar).asBitmap().error(R.drawable.placeholder_oval_drawable_bg).placeholder(R.drawable.placeholder_drawable_bg).transform(new com.bumptech.glide.load.resource.bitmap
                    .BitmapTransformation[] {new CenterCrop(userIcon.getContext().getApplicationContext()),
                    new CircleBorderTransformation(userIcon.getContext().getApplicationContext(), 0f)}).dontAnimate().into(userIcon);
            userLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickThrottle drops rapid repeated taps, so one tap opens one profile
                    // screen.
                    if(ClickThrottle.isClickAllowed()) {
                        Intent intent = new Intent(getContext(), UserHomeActivity.class);
                        intent.putExtra("uid", getData().user.uid);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            userLayout.setVisibility(GONE);
        }

        // The label is reset on every refresh so it does not carry over from an earlier refresh,
        // and is shown again only in the branch below.
        topicLayout.setVisibility(GONE);
        // For from value 6, the author row is hidden even if shown above, and the topic label
        // appears when topicName is non-empty.
        if (getFrom() == 6) {
            userLayout.setVisibility(GONE);
            if (!TextUtils.isEmpty(getData().topicName)) {
                topicLayout.setVisibility(VISIBLE);
                topicNameText.setText(getData().topicName);
                topicLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A content type of "interact" opens InteractiveTopicActivity; a null
                        // content or type falls back to SingleTopicActivity.
                        boolean isInteractive = getData().content != null && getData().content.type != null && getData().content.type.equals("interact");
                        Intent intent = new Intent(getContext(), isInteractive ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                        intent.putExtra("topicId", getData().topicId);
                        intent.putExtra("topicName", getData().topicName);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    private void renderImages() {
        // Old cells are cleared so a repeated refresh rebuilds the grid instead of appending to
        // it.
        imageGrid.removeAllViews();
        boolean isImageAutoPlay = false;
        ArrayList<ImageBean> images = getData().content.images;
        // At most nine cells are built; with 12 images, nine are shown and the ninth gets a "+3"
        // overlay further down.
        int imageNum = images.size() > 9 ? 9 : images.size();
        int columnCount = getColumnCount(imageNum);
        for (int index = 0; index < imageNum; index++) {
            final SingleSiteImageCardItemView itemView = (SingleSiteImageCardItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_site_list_card_img_item, null);

            applyCornerRadius(itemView, index, columnCount, imageNum);

            ImageBean bean = images.get(index);
            // only the first gif plays automatically, and only on wifi
            if (NetworkState.getInstance().isWifi() && !isImageAutoPlay && "image/gif".equals(bean.info.mime)) {
                isImageAutoPlay = true;
                itemView.setImageUrl(true, glideRequestManager, bean);
            } else {
                itemView.setImageUrl(false, glideRequestManager, bean);
            }

            final int position = index;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickThrottle.isClickAllowed()) {
                        // The hosting activity and this card are marked active before the
                        // full-screen screen opens.
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            setIsActive(true, true);
                        }

                        Drawable drawable = itemView.getSrcDrawable();
                        // If the tapped cell has no loaded bitmap or gif drawable yet, a loading
                        // toast is shown and nothing opens.
                        if (drawable == null || !(drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                            Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The drawables go through a static field rather than the intent. The
                        // rects give each cell's on-screen bounds, and index picks the starting
                        // image. overridePendingTransition(0, 0) turns off the default window
                        // animation.
                        ImageFullScreenActivity.drawables = getDrawables();
                        Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                        intent.putExtra("data", getData());
                        intent.putExtra("index", position);
                        intent.putExtra("rect", getRects());
                        getContext().startActivity(intent);
                        if(getContext() instanceof Activity) {
                            ((Activity) getContext()).overridePendingTransition(0, 0);
                        }
                    }
                }
            });

            // Only the ninth cell (index 8) shows the overflow; 15 images give setMoreNum(6).
            if (index == 8 && images.size() > 9) {
                itemView.setMoreNum(images.size() - 9);
            }

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A zero size combined with the 1.0 weights in the specs makes the cells share the
            // grid's width and height equally.
            params.width = 0;
            params.height = 0;
            applyImageMargins(params, index, columnCount, imageNum);

            imageGrid.addView(itemView, params);
        }
    }

    /**
     * Returns null for an empty grid, otherwise one Rect per cell in child order. Each Rect holds
     * the part of the cell visible on screen.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = null;
        if (imageGrid != null && imageGrid.getChildCount() > 0) {

            rects = new ArrayList<>();
            for (int index = 0; index < imageGrid.getChildCount(); index++) {
                View imageItem = imageGrid.getChildAt(index);

                Rect rect = new Rect();
                imageItem.getGlobalVisibleRect(rect);
                rects.add(rect);
            }

        }
        return rects;
    }

    /**
     * The array has one slot per grid child in the same order as getRects, so an index means the
     * same image in both. It is null for an empty grid.
     */
    public Drawable[] getDrawables() {
        Drawable drawables[] = null;
        if (imageGrid != null && imageGrid.getChildCount() > 0) {
            drawables = new Drawable[imageGrid.getChildCount()];
            for (int index = 0; index < imageGrid.getChildCount(); index++) {
                View imageItem = imageGrid.getChildAt(index);
                if (imageItem instanceof SingleSiteImageCardItemView) {
                    drawables[index] = ((SingleSiteImageCardItemView) imageItem).getSrcDrawable();
                }
            }
        }

        return drawables;
    }

    /**
     * @return columns
     */
    private int getColumnCount(int imageNum) {
        // Two images form a 1x2 grid and four a 2x2 grid; every other count uses three columns.
        if (imageNum == 2 || imageNum == 4) {
            return 2;
        } else {
            return 3;
        }
    }

    private void applyImageMargins(GridLayout.LayoutParams params, int index, int columnCount, int imageNum) {

        // col is index modulo columnCount; index 5 with three columns gives row 1, col 2.
        int col = index - index / columnCount * columnCount;
        int row = index / columnCount;

        int marginLeft = 0;
        int marginRight = 0;
        int marginTop = 0;
        int marginBottom = 0;

        // Margins go only on inner edges and a single image gets none. With five images in three
        // columns the last row is (5-1)/3 = 1, so index 4 gets left, right and top margins but no
        // bottom margin.
        if (imageNum > 1) {
            if (col > 0) {
                marginLeft = gridSpacing;
            }
            if (col < columnCount - 1) {
                marginRight = gridSpacing;
            }
            if (row > 0) {
                marginTop = gridSpacing;
            }
            if (row < (imageNum - 1) / columnCount) {
                marginBottom = gridSpacing;
            }
        }

        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        params.columnSpec = GridLayout.spec(col, 1.0F);
        params.rowSpec = GridLayout.spec(row, 1.0F);
    }

    private void applyCornerRadius(SingleSiteImageCardItemView itemView, int index, int columnCount, int imageNum) {

        int col = index - index / columnCount * columnCount;
        int row = index / columnCount;
        CornerStyle.CornerPosition position = null;
        // One image rounds all corners. Two or three images form one row, rounding the left of the
        // first and the right of the last. Larger grids round only the four outer corners: with
        // five images in three columns, index 0 is top-left, index 2 top-right, index 3
        // bottom-left and index 4 bottom-right. A cell matching none of these gets a null
        // position.
        switch (imageNum) {
            case 1:
                position = CornerStyle.CornerPosition.ALL;
                break;
            case 2:
            case 3:
                if (index == 0) {
                    position = CornerStyle.CornerPosition.LEFT;
                } else if (index == imageNum - 1) {
                    position = CornerStyle.CornerPosition.RIGHT;
                }
                break;
            default:
                if (index == 0) {
                    position = CornerStyle.CornerPosition.TOP_LEFT;
                } else if (row == 0 && col == columnCount - 1) {
                    position = CornerStyle.CornerPosition.TOP_RIGHT;
                } else if (row == (imageNum - 1) / columnCount && col == 0) {
                    position = CornerStyle.CornerPosition.BOTTOM_LEFT;
                } else if (index == imageNum - 1) {
                    position = CornerStyle.CornerPosition.BOTTOM_RIGHT;
                }
                break;
        }
        itemView.setRadius(position);
    }

    private int resizeImageGrid(int imageNum) {
        // The available width is the screen width minus 28dp; every grid size below is a fraction
        // of it.
        int imageWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils2.dp2px(28.0F);
        ViewGroup.LayoutParams layoutParams = imageGrid.getLayoutParams();
        // A single image starts at 500/1080 of the available width. Square images keep that width
        // as height; portrait images get 690/500 of it as height. Landscape images widen to
        // 700/1080 with 430/700 of that as height. With 1052 px available, portrait gives 487 by
        // 672 and landscape 681 by 418.
        if (imageNum == 1) {
            int width = getData().content.images.get(0).info.width;
            int height = getData().content.images.get(0).info.height;
            layoutParams.width = (int) (imageWidth * 500f / 1080f);
            if (width == height) {
                layoutParams.height = layoutParams.width;
            } else if (width > height) {
                layoutParams.width = (int) (imageWidth * 700f / 1080f);
                layoutParams.height = (int) (layoutParams.width * 430f / 700f);
            } else {
                layoutParams.height = (int) (layoutParams.width * 690f / 500f);
            }
        } else if (imageNum == 2) {
            // Two images fill two thirds of the width at one third height, so each cell comes out
            // about square.
            layoutParams.width = (int) (imageWidth * 2f / 3f);
            layoutParams.height = imageWidth / 3;
        } else if (imageNum == 3) {
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth / 3;
        } else if (imageNum == 4) {
            layoutParams.width = (int) (imageWidth * 2f / 3f);
            layoutParams.height = (int) (imageWidth / 3f * 2);
        } else if (imageNum > 6) {
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;
        } else {
            layoutParams.width = imageWidth;
            layoutParams.height = (int) (imageWidth / 3f * 2);
        }
        imageGrid.setLayoutParams(layoutParams);
        // The height is returned, but refresh ignores it.
        return layoutParams.height;
    }
}
