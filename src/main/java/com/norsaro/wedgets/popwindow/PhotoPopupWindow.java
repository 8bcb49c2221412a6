/*
 * Every tap dismisses the sheet first, then acts on the button. The gallery button starts a pick
 * over external images. The camera button names a new jpg, points the capture's output at that
 * file, and starts the capture. getFileName lets the activity find that file when the result
 * arrives.
 */
package com.norsaro.wedgets.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.utils.BitmapUtil;
import com.sz12308.R;

import java.io.File;

/**
 * 选择头像来源的底部弹窗：从相册选择（requestCode 2）、拍照（requestCode 4，照片存到
 * BitmapUtil.getSavePath()+getFileName()）、取消。结果由Activity的onActivityResult处理。
 */
public class PhotoPopupWindow extends BasePopWindow {
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA = 4;
    private View parentView;
    /**
     * Null until the camera button is pressed, and replaced on each press.
     */
    private String fileName;

    public PhotoPopupWindow(Activity activity, View parentView) {
        super(activity);
        this.parentView = parentView;
        view = activity.getLayoutInflater().inflate(R.layout.pop_photo, null);
        view.findViewById(R.id.btn_gallery).setOnClickListener(this);
        view.findViewById(R.id.btn_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        initPopMenu();
        // Full width, so the sheet spans the bottom of the screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 在屏幕底部显示
     */
    public void show() {
        showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 最近一次拍照保存的文件名
     */
    public String getFileName() {
        return fileName;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means cancel, and any id without a case, only closes the
        // sheet.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_gallery:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(pick, REQUEST_GALLERY);
                break;
            case R.id.btn_camera:
                // The current millisecond count plus ".jpg" gives each press a new file name.
                fileName = System.currentTimeMillis() + ".jpg";
                // The save path and name are joined with no separator added, so the path must
                // already end with one.
                File file = new File(new BitmapUtil(activity).getSavePath() + fileName);
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                activity.startActivityForResult(capture, REQUEST_CAMERA);
                break;
            default:
                break;
        }
    }
}
