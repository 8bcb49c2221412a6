/*
 * The views are looked up once in the constructor, and setData fills them before the window is
 * shown. Both buttons dismiss the window. The update button first opens the stored address when
 * there is one.
 */
package com.norsaro.wedgets.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsaro.utils.StringUtils;
import com.sz12308.R;

/**
 * 新版本提示：显示提示标题和内容，"立即更新"在浏览器中打开下载地址，另一个按钮关闭提示。
 * 强制更新时第二个按钮为"退出"，关闭时由调用者的OnDismissListener退出程序。
 */
public class UpdateVersionWindow extends BasePopWindow {
    private TextView tvTitle, tvMessage;
    private Button btnCancel;
    /**
     * Null until setData runs. Null or empty means the update button only closes the window.
     */
    private String updateUrl;

    public UpdateVersionWindow(Activity activity) {
        super(activity);
        view = activity.getLayoutInflater().inflate(R.layout.pop_update_version, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvMessage = (TextView) view.findViewById(R.id.dialog_message);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        view.findViewById(R.id.btn_update).setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        initPopMenu();
    }

    /**
     * @param isForce 是否强制更新
     * @param url     新版本下载地址
     */
    public void setData(String title, String message, boolean isForce, String url) {
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Only the label changes; the button still just dismisses.
        btnCancel.setText(isForce ? "退出" : "以后再说");
        updateUrl = url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                if (!StringUtils.isNullOrEmpty(updateUrl)) {
                    // Opens the parsed address with ACTION_VIEW in whichever app handles that
                    // link.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
                // Dismisses whether or not an address was opened.
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
