/*
 * Starts the image selector screen for a result, passing the request settings under "EXTRA_POJO";
 * the outcome returns to the given activity with the entity's requestCode.
 */
package com.nornedex.infomation.utils;

import android.app.Activity;
import android.content.Intent;

import com.nornedex.infomation.user.activities.ImageSelectorActivity;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;

/**
 * 启动照片筛选 Activity
 */
public class PhotoPicker {
    public static void launch(Activity activity, PickerPhotoPOJO entity) {
        final Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("EXTRA_POJO", entity);

        activity.startActivityForResult(intent, entity.requestCode);
    }
}
