/*
 * Grid picker for local images. It is configured by a PickerPhotoPOJO from the Intent and finishes
 * at once if none is given. LocalMediaLoader fills a folder popup, and the grid starts on the
 * first folder's images. Tapping an image opens ImagePreviewActivity when preview is on, otherwise
 * the crop activity when crop is on, otherwise returns that path. Camera shots are media-scanned
 * and then cropped or returned. Paths go back through onResult with result code 1001 under
 * REQUEST_OUTPUT, and preview results toggle the selection at the returned position.
 */
package com.nornedex.infomation.user.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.user.adapter.LocalMediaAdapter;
import com.nornedex.infomation.user.entity.LocalMedia;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.ui.GridSpacingItemDecoration;
import com.nornedex.infomation.user.ui.crop.FolderAdapter;
import com.nornedex.infomation.user.ui.crop.FolderPopupWindow;
import com.nornedex.infomation.user.ui.crop.LocalMediaFolder;
import com.nornedex.infomation.user.ui.crop.LocalMediaLoader;
import com.nornedex.infomation.utils.DisplayUtils;
import com.nornedex.infomation.utils.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends AppCompatActivity {

    /**
     * Bundle key that keeps cameraPath across activity recreation while the camera app is open.
     */
    public static final String BUNDLE_CAMERA_PATH = "CameraPath";
    public static final String REQUEST_OUTPUT = "outputList";
    PickerPhotoPOJO pojo;
    private RelativeLayout toolbar;
    private ImageView backButton;
    private TextView doneText;
    private LinearLayout folderLayout;
    private TextView folderName;
    private RecyclerView folderList;
    private ImageView folderArrow;
    private LocalMediaAdapter adapter;
    private FolderPopupWindow folderPopup;


    private String cameraPath;

    /**
     * These defaults are all overwritten from the POJO in onCreate.
     */
    private int maxSelectNum = 9;
    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean enablePreview = true;
    private boolean enableCrop = false;
    private int compressRatio = 100;

    private SwipeBackLayout swipeBackLayout;
    /**
     * Passed on to the crop activity as its "type" extra.
     */
    private int type = 0x3eb;

    private int spanCount = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this,true);
        setContentView(R.layout.activity_imageselector);

        pojo = getIntent().getParcelableExtra("EXTRA_POJO");

        // Returns early when there is no POJO, so no view setup or loading runs.
        if(pojo == null){
            finish();
            return;
        }
        maxSelectNum = pojo.maxSelectNum;
        multiMode = pojo.isMultiMode;
        showCamera = pojo.isShowCamera;
        enablePreview = pojo.enablePreview;
        enableCrop = pojo.enableCrop;
        compressRatio = pojo.compressRatio;
        type = pojo.type;

        // 多图选择模式下 禁用 裁剪功能
        // 单图选择模式下 禁用 预览功能
        if(multiMode) enableCrop = false;else enablePreview = false;

        // Restores the path that startCamera chose, which the camera branch of onActivityResult
        // reads.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(BUNDLE_CAMERA_PATH);
        }

        initView();
        registerListener();

        // All folders are bound to the popup, and the grid shows the images of the first folder.
        new LocalMediaLoader(this,1).load(new LocalMediaLoader.LoadListener() {
            @Override
            public void onLoadFinished(List<LocalMediaFolder> folders) {
                folderPopup.bindFolders(folders);
                adapter.setMedias(folders.get(0).getImages());
            }
        });


    }

    public void initView() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);

        folderPopup = new FolderPopupWindow(this);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.title_bar_back);
        doneText = (TextView) findViewById(R.id.done_text);
        // The done text appears only in multi mode; in single mode a tap returns or crops
        // immediately.
        doneText.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        folderLayout = (LinearLayout) findViewById(R.id.folder_layout);
        folderName = (TextView) findViewById(R.id.folder_name);
        folderArrow = (ImageView) findViewById(R.id.folder_arrow);
        folderList = (RecyclerView) findViewById(R.id.folder_list);
        folderList.setHasFixedSize(true);
        folderList.addItemDecoration(new GridSpacingItemDecoration(spanCount,
                DisplayUtils.dpToPx(2.0f), false));

        // A grid of spanCount columns with 2 dp spacing, using the subclass below.
        RecyclerView.LayoutManager layoutManager = new SafeGridLayoutManager(this, spanCount);
        folderList.setLayoutManager(layoutManager);

        adapter = new LocalMediaAdapter(this, maxSelectNum, multiMode, showCamera, enablePreview);
        folderList.setAdapter(adapter);
    }

    public void registerListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the popup and rotates the arrow to 270 when open and 90 when closed; the
                // y offset is the toolbar height plus the status-bar height, so the popup sits
                // below the toolbar.
                if(folderPopup.isShowing()){
                    folderPopup.dismiss();
                    folderArrow.animate().setDuration(500).rotation(90f).start();
                }else{
                    folderPopup.showAtLocation(toolbar, Gravity.TOP,0,toolbar.getHeight() + com.nornedex.infomation.home.tabs.HomeFragment.getStatusBarHeight(ImageSelectorActivity.this));
                    folderArrow.animate().setDuration(500).rotation(270f).start();
                }


            }
        });

        adapter.setListener(new LocalMediaAdapter.OnMediaSelectListener() {
            @Override
            public void onSelectionChanged(List<LocalMedia> selectedMedias) {
                // Done is disabled with no selection; otherwise it shows the count against the
                // maximum, for example 2 of 9.
                boolean isSelected = selectedMedias.size() != 0;
                doneText.setEnabled(isSelected);
                if (isSelected) {
                    doneText.setText(getString(R.string.done_num,
                            selectedMedias.size(),
                            maxSelectNum));
                } else {
                    doneText.setText(R.string.done);
                }
            }

            @Override
            public void onCameraClick() {

                startCamera();
            }

            @Override
            public void onPictureClick(LocalMedia media, int position) {
                // After onCreate, preview can only be on in multi mode and crop only in single
                // mode, so at most one of the first two branches applies.
                if (enablePreview) {
                    PublishImageBean bean = new PublishImageBean(media.getPath());
                    bean.mime = "image/jpeg";
                    Intent intent = new Intent(ImageSelectorActivity.this, ImagePreviewActivity.class);
                    intent.putExtra("data", bean);
                    intent.putExtra("checked", media.isSelected());
                    intent.putExtra("position", position);
                    intent.putExtra("from", "image_selector");
                    intent.putExtra("max_num", maxSelectNum);
                    // True while fewer than the maximum are selected; with 9 of 9 selected,
                    // preview can only uncheck.
                    intent.putExtra("can_select",adapter.getSelectedMedias().size() < maxSelectNum);
                    // The grid position is one past the media index when the camera cell is shown,
                    // so the Rect is taken from the right cell.
                    intent.putExtra(ImagePreviewActivity.KEY_RECT, getItemRect(showCamera ? position + 1 : position));
                    // The request code equals the result code that preview sends back on a change.
                    startActivityForResult(intent, ImagePreviewActivity.RESULT_CODE_CHANGE_STATUS);
                    overridePendingTransition(0, 0);
                } else if (enableCrop) {
                    startCrop(media.getPath());
                } else {
                    onSelectDone(media.getPath());
                }
            }

        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectDone(adapter.getSelectedMedias());
            }
        });

        folderPopup.setOnFolderSelectListener(new FolderAdapter.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(String folderName, List<LocalMedia> medias) {
                folderArrow.animate().setDuration(500).rotation(90f).start();
                folderPopup.dismiss();
                adapter.setMedias(medias);
                ImageSelectorActivity.this.folderName.setText(folderName);

            }
        });
    }

    /**
     * Disables predictive item animations for the grid.
     */
    private class SafeGridLayoutManager extends GridLayoutManager{

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }
    /**
     * Screen-space Rect of the grid cell, used as the preview's transform start; the Rect stays
     * empty when there is no list.
     */
    private Rect getItemRect(int position) {

        Rect rect = new Rect();
       if(folderList != null){
            folderList.getLayoutManager().findViewByPosition(position).getGlobalVisibleRect(rect);
       }
        return rect;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on the result code first: RESULT_OK covers camera (67) and crop (6), and
        // RESULT_CODE_CHANGE_STATUS comes from preview.
        if(resultCode == RESULT_OK){

            if (requestCode == 67) {
                // Broadcasts a media scan for the new photo file before it is cropped or returned.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(cameraPath))));
                if(enableCrop) startCrop(cameraPath);
                else this.onSelectDone(cameraPath);
            } else if(requestCode == 6){
                // The crop activity returns its output path in photo_path.
                String path = data.getStringExtra("photo_path");
                this.onSelectDone(path);
            }
        } else if(resultCode == ImagePreviewActivity.RESULT_CODE_CHANGE_STATUS){
            // Toggles the media at the returned index in the adapter's current list, then lets the
            // adapter update its selection.
            int position = data.getIntExtra("position",0);
            LocalMedia media = adapter.getMedias().get(position);
            media.setSelected(!media.isSelected());
            adapter.updateSelection(media);

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_CAMERA_PATH, cameraPath);
    }

    /**
     * 启动相机
     */
    public void startCamera() {
        // Runs only when an app can handle the capture; cameraPath is set before launching so that
        // the result branch can use it.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            File cameraFile = ImageDownloader.getCameraImageFile(this);
            cameraPath = cameraFile.getAbsolutePath();
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(captureIntent, 67);
        }
    }

    public void startCrop(String path){
        if(path != null){
                // On screens up to 540 px wide, width stays the screen width and height follows
                // the aspect or 3/5 (480 gives 288). Wider screens use 720 and the aspect or 436;
                // with 4:3, 720*3/4 gives 540.
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                int height;
                if (width <= 1080/2) {
                    if (pojo.aspectX == 0 || pojo.aspectY == 0) {
                        height = width * 3 / 5;
                    } else {
                    height = width * pojo.aspectY / pojo.aspectX;
                    }
                } else {
                    if (pojo.aspectX == 0 || pojo.aspectY == 0) {
                        width = 1080 * 2 / 3;
                        height = 436;
                    } else {
                    width = 1080 * 2 / 3;
                    height = width * pojo.aspectY / pojo.aspectX;
                    }

                }
            Intent intent = new Intent(ImageSelectorActivity.this, CropActivity.class);
            intent.putExtra("jalmelio_which_custom_bg", 1);
            intent.putExtra("bmp_path", path);
            intent.putExtra("bmp_rotation", 0);
            intent.putExtra("bmp_width", width);
            intent.putExtra("bmp_height", height);
            intent.putExtra("compress_ratio", pojo.compressRatio);
            intent.putExtra("fixedsize", true);
            intent.putExtra("type", type);
            startActivityForResult(intent, 6);

        }
    }


    public void onSelectDone(List<LocalMedia> selectedList) {

        ArrayList<String> outputList = new ArrayList<>();
        // Collects paths in the order getSelectedMedias returns them.
        for (LocalMedia localMedia : selectedList) {
            outputList.add(localMedia.getPath());
        }

        onResult(outputList);
    }

    public void onSelectDone(String path) {
        ArrayList<String> outputList = new ArrayList<>();
        outputList.add(path);
        onResult(outputList);
    }

    public void onResult(ArrayList<String> outputList) {
        // Returns the path list under REQUEST_OUTPUT with result code 1001 and closes the picker.
        setResult(1001, new Intent().putStringArrayListExtra(REQUEST_OUTPUT, outputList));
        finish();
    }
}
