/*
 * Shows the user-centre page: an avatar and name header, entry rows that each open another
 * activity, and an unread-message badge. onCreateView and both handlers for login changes end in
 * showUser, which judges the login state from userInfo, fills the header and asks MsgHelper to
 * count unread messages. The count arrives later as a MsgEvent, and only that handler updates
 * tvMsgCount. view, userInfo and activity are inherited from BaseFrag, and the handlers check for
 * a view or widget before writing to it, because events can come while none exists.
 */
package com.norsaro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.activity.AccountActivity;
import com.norsaro.activity.FeedbackActivity;
import com.norsaro.activity.HelpCenterActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MessageActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.QuestionActivity;
import com.norsaro.activity.SettingsActivity;
import com.norsaro.dao.MsgHelper;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.LoginEvent;
import com.norsaro.event.MsgEvent;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

/**
 * 用户中心：头像和用户名，账户信息、我的包车、系统消息、我的提问、帮助中心、意见反馈、设置的入口
 */
public class MyFrag extends BaseFrag implements View.OnClickListener {
    private ImageView imgHead;
    private TextView tvUserName, tvUserTip, tvMsgCount;
    /**
     * Built in onCreateView before the first showUser and passed to every displayImage call; one
     * drawable covers loading, an empty address and failure.
     */
    private DisplayImageOptions options;

    public MyFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view takes no layout parameters from the
        // container.
        view = inflater.inflate(R.layout.frag_my, null);
        bindViews();
        // 没有头像或加载失败时显示默认头像，头像画成圆形
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.my_pic)
                .showImageForEmptyUri(R.drawable.my_pic)
                .showImageOnFail(R.drawable.my_pic)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
        // getUserInfo must come first, because showUser reads userInfo to choose between the
        // logged-in and logged-out text.
        getUserInfo();
        showUser();
        return view;
    }

    private void bindViews() {
        imgHead = (ImageView) view.findViewById(R.id.imgHead);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvUserTip = (TextView) view.findViewById(R.id.tvUserTip);
        tvMsgCount = (TextView) view.findViewById(R.id.tvMsgCount);
        // Each id registered here needs a matching case in onClick; a click on a view whose id has
        // no case produces no intent, and nothing opens.
        view.findViewById(R.id.layout_user).setOnClickListener(this);
        view.findViewById(R.id.layout_recentcar).setOnClickListener(this);
        view.findViewById(R.id.layout_message).setOnClickListener(this);
        view.findViewById(R.id.layout_question).setOnClickListener(this);
        view.findViewById(R.id.layout_helpcenter).setOnClickListener(this);
        view.findViewById(R.id.layout_feedback).setOnClickListener(this);
        view.findViewById(R.id.layout_settings).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 打开用户中心后隐藏底部“用户中心”标签上的提示点
        EventBus.getDefault().post(new BaseEvent(29));
    }

    /**
     * 按当前的 userInfo 显示头像和用户名，并重新统计未读消息数（结果以 MsgEvent 送回）
     */
    private void showUser() {
        // Logged in means userInfo is present and has a non-empty user id; a user object with an
        // empty id is shown as logged out.
        boolean login = userInfo != null && !StringUtils.isNullOrEmpty(userInfo.getUserId());
        if (login) {
            tvUserName.setText(userInfo.getUserName());
            tvUserTip.setText("查看账户信息");
        } else {
            tvUserName.setText("未登录");
            tvUserTip.setText("点击登录");
        }
        // 地址为空时显示默认头像
        ImageLoader.getInstance().displayImage(login ? userInfo.getPhoto() : null, imgHead, options);
        // When logged out, an empty id is passed instead of null.
        MsgHelper.getInstance().getUnRead(login ? userInfo.getUserId() : "");
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_user:
                // checkLogin picks the account screen for a logged-in user and the login screen
                // otherwise.
                intent = new Intent(activity, checkLogin() ? AccountActivity.class : LoginActivity.class);
                break;
            case R.id.layout_recentcar:
                intent = new Intent(activity, MyFragmentActivity.class);
                // RentCarFrag's title button sends the same activity and the same titleId.
                intent.putExtra("titleId", R.string.title_my_recentcar);
                break;
            case R.id.layout_message:
                intent = new Intent(activity, MessageActivity.class);
                break;
            case R.id.layout_question:
                intent = new Intent(activity, QuestionActivity.class);
                break;
            case R.id.layout_helpcenter:
                intent = new Intent(activity, HelpCenterActivity.class);
                break;
            case R.id.layout_feedback:
                // 反馈需要登录
                intent = new Intent(activity, checkLogin() ? FeedbackActivity.class : LoginActivity.class);
                break;
            case R.id.layout_settings:
                intent = new Intent(activity, SettingsActivity.class);
                break;
        }
        // intent stays null for any id without a case, and then nothing is started.
        if (intent != null) {
            activity.startActivityWithAnim(intent);
        }
    }

    /**
     * 10 登录成功，11 头像或资料已修改：重新读取用户信息
     */
    public void onEventMainThread(BaseEvent event) {
        if (event.getFlag() == BaseEvent.LOGIN_SUCCESS || event.getFlag() == BaseEvent.UPLOAD_IMAGE_SUCCESS) {
            // Skipped while there is no view, because showUser writes to widgets; onCreateView
            // reloads the user info and calls showUser itself once the view is built.
            if (view != null) {
                getUserInfo();
                showUser();
            }
        }
    }

    /**
     * 退出登录或修改密码后显示未登录状态
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getToWindow() == LoginActivity.TO_MAIN) {
            // userInfo is cleared directly rather than reloaded, so the header switches to the
            // logged-out text at once.
            userInfo = null;
            if (view != null) {
                showUser();
            }
        }
    }

    /**
     * 未读消息数显示在“系统消息”一行
     */
    public void onEventMainThread(MsgEvent event) {
        // The badge view is null until bindViews has run, so counts that arrive earlier are
        // dropped.
        if (tvMsgCount == null) {
            return;
        }
        // A count of zero or less hides the badge; a count of 3 shows the text 3.
        if (event.getUnread() > 0) {
            tvMsgCount.setText(String.valueOf(event.getUnread()));
            tvMsgCount.setVisibility(View.VISIBLE);
        } else {
            tvMsgCount.setVisibility(View.GONE);
        }
    }
}
