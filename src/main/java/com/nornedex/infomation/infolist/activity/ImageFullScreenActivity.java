/*
 * Shows the images of one card full screen in a pager, one FullScreenImageFragment per page, from
 * a card passed in the intent. onCreate reads the card, the thumbnail rects, the start index and
 * the share flag, and takes over any placeholder drawables left in the static array. setupViews
 * then builds the fragments, for vote options or for plain images, and animates the start page in
 * after the first layout. The back key animates the current page out. The buttons share the
 * current image or download it on a background thread, and the media scanner is told about the
 * saved file.
 */
package com.nornedex.infomation.infolist.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.adapter.MainListPagerAdapter;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.VoteOptionBean;
import com.nornedex.infomation.infolist.fragment.FullScreenImageFragment;
import com.nornedex.infomation.infolist.view.HackyViewPager;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageFullScreenActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    //ids
    public static final String KEY_RECT = "rect";

    /**
     * Placeholder drawables handed over through a static field and indexed like the pages;
     * onCreate copies them and sets the field back to null, so each set is used by one launch
     * only.
     */
    public static Drawable[] drawables;

    View statusBar;
    //data
    private Drawable[] cachedDrawables;
    private MainListCardBean card;
    private String cardId;
    private int startIndex = 0;
    private ArrayList<Rect> rects;
    private View fullscreenContent;
    private TextView pageNumText;
    private HackyViewPager viewPager;



    /**
     * One fragment per pager position, in the same order as the images or vote options; the layout
     * listener and transformOut look pages up here by position.
     */
    ArrayList<FullScreenImageFragment> fragments = new ArrayList<>();

    /**
     * Taken from the "share" extra, which defaults to true; false hides both the download and the
     * share buttons.
     */
    public boolean mNeedShare;



    private MainListPagerAdapter mAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        /**
         * 全屏设置，隐藏窗口所有装饰
         */
        setContentView(R.layout.activity_image_pager);
        fullscreenContent = findViewById(R.id.fullscreen_content);
        // The stable, low profile, fullscreen and immersive sticky flags hide the status bar while
        // keeping the layout size fixed.
        fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        card = (MainListCardBean) getIntent().getSerializableExtra("data");

        // setupViews dereferences card.content, so a missing card or content shows a toast and
        // closes before any view is set up.
        if(null==card||null==card.content){
            Toast.makeText(this,"打开失败",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Thumbnail rects in page order; the list may be null or shorter than the images.
        rects = getIntent().getParcelableArrayListExtra(KEY_RECT);
        cardId = getIntent().getStringExtra("id");
        startIndex = getIntent().getIntExtra("index", 0);
        mNeedShare = getIntent().getBooleanExtra("share",true);


        if (drawables != null) {
            // The array is locked while it is cloned, and the static reference is cleared
            // afterwards.
            synchronized (drawables) {
                cachedDrawables = drawables.clone();
            }
            drawables = null;
        }

        setupViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    private void setupViews() {
        statusBar = findViewById(R.id.status_bar);
        statusBar.setAlpha(0.0F);
        statusBar.setVisibility(View.VISIBLE);

        pageNumText = (TextView) findViewById(R.id.text_page_num);
        // The counter shows only for more than one image, e.g. start index 0 of 4 gives "1/4"; the
        // count comes from images even in vote mode.
        if(card.content.images.size()>1) {
            pageNumText.setText((startIndex + 1)+"/"+ card.content.images.size());

        }

        mAdapter = new MainListPagerAdapter(getSupportFragmentManager());

        viewPager = (HackyViewPager) findViewById(R.id.image_pager);
        viewPager.setAdapter(mAdapter);

        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);

        if(!mNeedShare){
            findViewById(R.id.btn_download).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_more).setVisibility(View.INVISIBLE);
        }

        // Vote cards whose format is "vote_images" get one page per vote option; every other card
        // gets one page per image.
        if(card.content !=null&& "vote_images".equals(card.content.format)&&card.content.votes!=null){
            initFragmentsForVote(card.content.votes.options,rects);
        }else{
            initFragments(card.content.images, rects);
        }

        mAdapter.setFragments(fragments);

        // Opens on the requested page.
        viewPager.setCurrentItem(startIndex);



        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so animateIn runs once, after the pager has been
                // laid out; the bounds check skips it when startIndex is past the last fragment.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(fragments !=null && startIndex< fragments.size()){
                    FullScreenImageFragment fragment = fragments.get(startIndex);
                    fragment.animateIn();
                }
            }



        });




    }

    /**
     * Builds one fragment per option, giving it a rect and a placeholder only when that list
     * reaches index i. Example: with 3 options and 2 rects, the third fragment gets no rect. Only
     * the start page gets transparentBackground. Afterwards the cached drawables are dropped and
     * the rect list is cleared; that list is the rects field, so rects ends up empty. None of this
     * happens when there are no options.
     */
    public void initFragmentsForVote(List<VoteOptionBean> options, ArrayList<Rect> rectList){
        if(options!=null &&options.size()>0){
           for(int i=0;i<options.size();i++){
               VoteOptionBean optionBean = options.get(i);
               FullScreenImageFragment fragment = new FullScreenImageFragment();
               fragment.setVoteOption(optionBean);
               if(rectList!=null&&rectList.size()>0 &&i<rectList.size()){
                   fragment.setThumbRect(rectList.get(i));
               }
               if(cachedDrawables!=null&&cachedDrawables.length>0 && i<cachedDrawables.length){
                   fragment.setPlaceholder(cachedDrawables[i]);
               }
               if(i==startIndex){
                   fragment.transparentBackground=true;
               }
               fragments.add(fragment);
           }
            cachedDrawables = null;
            if (rectList != null) {
                rectList.clear();
            }
        }
    }




    /**
     * Does the same for plain images: a rect and a placeholder are given only where the index
     * falls inside those lists, only the start page gets transparentBackground, and the drawables
     * and the rect list are released once the loop is done.
     */
    public void initFragments(ArrayList<ImageBean> images, ArrayList<Rect> rectList) {


        if(images!=null&&images.size()>0){
            for (int i = 0; i <images.size() ; i++) {
                ImageBean imageBean = images.get(i);
                FullScreenImageFragment fragment = new FullScreenImageFragment();
                fragment.setImageBean(imageBean);

                if (rectList != null && rectList.size() > 0 && i < rectList.size()) {
                    fragment.setThumbRect(rectList.get(i));
                }

                if (cachedDrawables != null && cachedDrawables.length > 0 && i < cachedDrawables.length) {
                    fragment.setPlaceholder(cachedDrawables[i]);
                }

                if (i == startIndex) {
                    fragment.transparentBackground = true;
                }

                fragments.add(fragment);
            }
            cachedDrawables = null;
            if (rectList != null) {
                rectList.clear();
            }
        }

    }


    public void transformOut() {
        if(fullscreenContent!=null&& viewPager!=null&&fragments!=null) {

            // Replacing the flags ends the immersive fullscreen mode set in onCreate before the
            // exit animation runs.
            fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            int position = viewPager.getCurrentItem();
            if (position < fragments.size()) {
                FullScreenImageFragment fragment = fragments.get(position);

                // A fragment that is already transformed is left as it is, so repeated back
                // presses do not start the animation again.
                if (!fragment.isTransformed()) {
                    fragment.setBackgroundColor(Color.TRANSPARENT);
                    fragment.animateOut();
                }
            }else {
                // With no fragment at the current position, for example when the list is empty and
                // the position is 0, the activity closes at once without animating.
                closeActivity();
            }
        }
    }


    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and super is not called, so leaving the screen depends on
            // transformOut.
            transformOut();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(card.content.images.size()>1) {
            // Pager positions start at 0, so position 2 of 5 shows "3/5".
            pageNumText.setText((position+ 1 ) + "/" + card.content.images.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_more:
                openShareActivity();
                break;
            case R.id.btn_download:
               downloadImage();
                break;
            default:
                break;
        }

    }

    private void downloadImage() {
        MxStatisticsAgent.onEvent("DownPic_Click_PPC_YZY");
        // Saving does network and file work, so it runs off the main thread; the toast is posted
        // back to the UI thread and appears only when saveImage returns true, and any failure ends
        // with no message.
        new Thread(){
            @Override
            public void run() {
                try {
                    if (!saveImage()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ImageFullScreenActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (OutOfMemoryError ex) {
                } catch (Exception ex) {

                }
            }


        }.start();
    }

    /**
     * Downloads the current image into the save directory and asks the media scanner to index it.
     */
    private boolean saveImage() {

        // The file path is this directory followed directly by the generated name, with no
        // separator added in between.
        String cityString = ApiUrls.saveDir;

        try {
            String url = card.content.images.get(viewPager.getCurrentItem()).large.url;
            String type = ShareIntentHelper.getImageType(card.content.images.get(viewPager.getCurrentItem()));
            // The extension comes from the image type, falling back to "jpg" when it is empty, so
            // a type of "gif" gives a name of the form uuid.gif.
            String filepath = cityString+ UUID.randomUUID().toString()+"." + (TextUtils.isEmpty(type)? "jpg":type);
            File imagefile = new File(filepath);
            if (!imagefile.exists()) {
                // The name is a fresh random UUID, so parent directories are created first and an
                // empty file is made before the download starts.
                imagefile.getParentFile().mkdirs();
                imagefile.createNewFile();
            }

            URL httpUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            try {
                conn.setRequestMethod("GET");
                // Only a connect timeout of 6000 ms is set; reading the body has no timeout here.
                conn.setConnectTimeout(6000);
                // The body is written and scanned only on a 200 response. Other status codes remove
                // the empty file and return false.
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    byte[] data;
                    try {
                        // The body is read into a byte array before the file is written; an
                        // OutOfMemoryError here is caught below and gives false.
                        data = ShareActivity.getByte(in);
                    } finally {
                        in.close();
                    }
                    FileOutputStream out = new FileOutputStream(imagefile);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }

                    Uri localUri = Uri.fromFile(imagefile);
                    // The scan broadcast lets the media store index the new file.
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    sendBroadcast(localIntent);
                } else {
                    imagefile.delete();
                    return false;
                }
                return true;
            } finally {
                // The connection is closed on every path, including the early returns.
                conn.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void openShareActivity(){
        // Shares the image at the pager's current position.
        ShareIntentHelper.shareImage(card,viewPager.getCurrentItem(),this);
    }


    @Override
    public void finish() {
        super.finish();
        // No window transition is played when the activity finishes.
        overridePendingTransition(0, 0);
    }

    /**
     * Fades the status bar view in over 300 ms when need is true, and hides it at once otherwise.
     */
    public void showGradient(boolean need) {
        if(statusBar !=null) {
            if (need) {
                statusBar.animate().alpha(1).setDuration(300).start();
            } else {
                statusBar.setAlpha(0);
            }
        }
    }


}
