/*
 * Base fragment that wires every subclass into the shared EventBus, local config, and a common
 * loading and error panel. onAttach stores the host as a BaseActivity and creates the WebAPI and
 * dialog helper; onCreate registers for events, and onDestroy unregisters. Subclasses assign view,
 * then call bindTitleViews and bindLoadView before the panel methods can act. A NetErrorEvent
 * whose tag matches netErrorLisenterTag is sorted into timeout, server, network or generic failure
 * and shown through showErrorOrNoData. There, the button text resource id also decides what a
 * click does. DialogEvents open the progress dialog only for a matching dialogTag, but close it
 * for any tag.
 */
package com.norsaro.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norsaro.activity.AskActivity;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.DialogEvent;
import com.norsaro.event.NetErrorEvent;
import com.norsaro.impl.IDialog;
import com.norsaro.model.UserInfo;
import com.norsaro.model.VersionInfo;
import com.norsaro.net.NetErrorHelper;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.FragmentDialog;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import pl.droidsonroids.gif.GifImageView;

/**
 * @Description: 基类fragment，存放一些公用的方法及ui的初始化 ，规范子类继承的方法或初始化的方法
 */

public abstract class BaseFrag extends Fragment {

    /**
     * Must be set by the subclass before bindTitleViews or bindLoadView, since both call
     * findViewById on it directly.
     */
    protected View view;
    // --------------------------------本地存储--------------------------------
    protected UserInfo userInfo;
    /**
     * Filled only when getAutoLogin runs; until then it is false.
     */
    protected boolean autoLogin;
    protected VersionInfo mVersionInfo;

    // --------------------------------dialog弹出框--------------------------------
    protected IDialog mDialog;
    /**
     * Must match the DialogEvent tag for the progress dialog to show; left null, no show request
     * ever matches.
     */
    protected String dialogTag;

    // ----------------------------------webapi、事件相关--------------------------------
    protected WebAPI mWebAPI;
    // 特定的TAG，用于注解处理网络错误的问题（区别不同的事件）
    protected String netErrorLisenterTag;

    /**
     * Set in onAttach by a cast, so the host activity must extend BaseActivity or attaching throws
     * ClassCastException.
     */
    protected BaseActivity activity;

    // --------------------------------view--------------------------------
    // ----------title----------
    protected FrameLayout mLayout_left;
    protected ImageView mImgLeft;
    protected ImageView imgRight;
    protected FrameLayout mLayout_right;
    protected TextView mTvTitle, mTvRight;
    // ----------加载----------
    protected LinearLayout layout_loading;
    protected GifImageView network_img_tip;
    protected LinearLayout layout_tips;
    /**
     * Private and set only by bindLoadView, yet showErrorOrNoData requires it, so subclasses must
     * go through bindLoadView.
     */
    private ImageView imgTips;
    protected TextView tvTips;
    protected Button btnToDo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 注册监听事件 */
        EventBus.getDefault().register(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The base class stores the host as BaseActivity so title clicks can be routed to it and
        // finish can be called from the tip button.
        this.activity = (BaseActivity) activity;
        mWebAPI = new WebAPI();
        // A new dialog helper is built on each attach, bound to the current host.
        mDialog = new FragmentDialog(activity);
    }
    // ---------------------------------------------获取本地信息(比如从config)--------------------------------
    // 获取用户信息
    protected void getUserInfo() {
        BaseConfig<UserInfo> config = new BaseConfig<>(activity, "USERINFO");
        // The result may be null when nothing is stored; checkLogin handles that case.
        userInfo = config.getObject(UserInfo.class);
    }

    // 获取自动设置
    protected void getAutoLogin() {
        BaseConfig<UserInfo> config = new BaseConfig<UserInfo>(activity, "AUTOLOGIN");
        // Reads the stored auto-login setting into the autoLogin field.
        autoLogin = config.getAutoLogin();
    }

    // 获取版本信息
    protected void getVersionInfo() {
        BaseConfig<VersionInfo> config = new BaseConfig<VersionInfo>(activity, "VERSIONINFO");
        // The result may be null when nothing is stored.
        mVersionInfo = config.getObject(VersionInfo.class);
    }

    // ---------------------------------------------其他通用的一些初始化的方法（尽量在onCreatedview中初始化）--------------------------------
    protected void bindTitleViews() {
        mLayout_left = (FrameLayout) view.findViewById(R.id.layout_left);
        mImgLeft = (ImageView) view.findViewById(R.id.imgLeft);
        imgRight = (ImageView) view.findViewById(R.id.imgRight);
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mLayout_right = (FrameLayout) view.findViewById(R.id.layout_right);
        mTvRight = (TextView) view.findViewById(R.id.tvRight);
        // Left and right title areas send clicks to the host activity, so the activity, not the
        // fragment, handles them.
        mLayout_left.setOnClickListener(activity);
        mLayout_right.setOnClickListener(activity);
    }

    /**
     * Looks up the shared loading and tip views; a layout without them leaves these fields null,
     * which the panel methods then skip.
     */
    protected void bindLoadView() {
        layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
        network_img_tip = (GifImageView) view.findViewById(R.id.network_img_tip);
        layout_tips = (LinearLayout) view.findViewById(R.id.layout_tips);
        tvTips = (TextView) view.findViewById(R.id.tvTips);
        imgTips = (ImageView) view.findViewById(R.id.imgTips);
        btnToDo = (Button) view.findViewById(R.id.btnToDo);
    }

    // ---------------------------------------------事件相关--------------------------------
    // 检查是否登录，如果有登录则返会true
    protected boolean checkLogin() {
        getUserInfo();
        // Rereads the config on every call, so a login or logout stored elsewhere is seen at once.
        // A user counts as logged in only with a non-empty user id.
        if (userInfo != null && !StringUtils.isNullOrEmpty(userInfo.getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    //ui 加载相应
    private void onErrorResponse(VolleyError error) {
        // Checks run in a fixed order: timeout first, then server, then network, and anything else
        // falls to the generic message. A TimeoutError therefore shows the timeout text with a
        // reload button.
        if (error instanceof TimeoutError) {
            showErrorOrNoData(R.string.timeout_error, R.string.click_reload, R.drawable.ic_refresh);
        } else if (NetErrorHelper.isServerProblem(error)) {
            handleServerError(error);
        } else if (NetErrorHelper.isNetworkProblem(error)) {
            showErrorOrNoData(R.string.mobile_net_error, R.string.open_net_settings, R.drawable.ic_offerline);

        } else {
            showErrorOrNoData(R.string.net_error, R.string.click_reload, R.drawable.ic_refresh);
        }
    }

    // ---------------------------------------------其他通用的一些方法(尽量在onCreateView中初始化)--------------------------------
    // 显示加载
    protected void showLoading() {
        // Each view is checked on its own, so a layout with only some of them still works and a
        // missing one is skipped.
        if (layout_loading != null) {
            layout_loading.setVisibility(View.VISIBLE);
        }
        if (network_img_tip != null) {
            network_img_tip.setVisibility(View.VISIBLE);
        }
        if (layout_tips != null) {
            layout_tips.setVisibility(View.GONE);
        }
    }

    /*
     * 显示错误或无数据提示，按钮文字决定点击后的动作（重新加载、打开网络设置、去登录、返回、提问、回首页）
     * 注意:这个是作为其他网络模块的最终弹出框界面
     */
    protected void showErrorOrNoData(int tips, int btnText, int tipsImg) {
        // All six views must be bound; if any is null the call does nothing, with no error and no
        // panel shown.
        if (layout_loading != null && network_img_tip != null && layout_tips != null && imgTips != null
                && tvTips != null && btnToDo != null) {
            layout_loading.setVisibility(View.VISIBLE);
            network_img_tip.setVisibility(View.GONE);
            layout_tips.setVisibility(View.VISIBLE);
            imgTips.setImageResource(tipsImg);
            tvTips.setText(tips);
            btnToDo.setText(btnText);
            // A new listener replaces the previous one each time, so the last call decides the
            // click action.
            btnToDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen from the button text resource id; an id not listed
                    // below leaves the click doing nothing.
                    switch (btnText) {
                        case R.string.open_net_settings:
                            openNetSettings();
                            break;
                        case R.string.click_reload:
                            //再次加载页面，针对用户的加载没有网络或者其他因素
                            network_img_tip.setVisibility(View.VISIBLE);
                            layout_tips.setVisibility(View.GONE);
                            //各子类的点击重新加载事件
                            clickReload();
                            break;
                        case R.string.go_login:
                            // Opens login without finishing the host, so the user comes back to
                            // this screen afterwards.
                            startActivity(new Intent(activity, LoginActivity.class));
                            break;
                        case R.string.click_return:
                            activity.finish();
                            break;
                        case R.string.click_question:
                            startActivity(new Intent(activity, AskActivity.class));
                            break;
                        case R.string.click_buy_ticket:
                            // Posts VIEW_MAIN but keeps the host open.
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.VIEW_MAIN));
                            break;
                        case R.string.click_rentcar:
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.VIEW_MAIN));
                            // Unlike the buy-ticket case, this also finishes the host after
                            // posting VIEW_MAIN.
                            activity.finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Hook for the reload button; by default it does nothing, so subclasses override it to fetch
     * again.
     */
    protected void clickReload() {
    }

    // 打开网络设置界面
    private void openNetSettings() {
        try {
            Intent intent;
            // API levels above 10 use the public wireless settings action; older ones target the
            // settings component directly.
            if (Build.VERSION.SDK_INT > 10) {
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName component = new ComponentName("com.android.settings",
                        "com.android.settings.WirelessSettings");
                intent.setComponent(component);
                intent.setAction("android.intent.action.VIEW");
            }
            // Any exception, such as ActivityNotFoundException when no screen handles the intent,
            // is swallowed, so the user stays on this page.
            startActivity(intent);
        } catch (Exception e) {
        }
        // Runs whether or not settings opened, turning the button into reload so a returning user
        // can retry instead of reopening settings.
        showErrorOrNoData(R.string.mobile_net_error, R.string.click_reload, R.drawable.ic_offerline);
    }

    private void handleServerError(VolleyError err) {
        // Server failures may come without a response, so the status code is read only after the
        // null check.
        NetworkResponse response = err.networkResponse;
        if (response != null) {
            // Maps the status to a tip: 302 or 401 asks the user to log in, and 404, 422 or 500
            // shows the server error with reload. Any other code, such as 403, gets the timeout
            // text.
            switch (response.statusCode) {
                case 302:
                case 401:
                    showErrorOrNoData(R.string.tips_net_expired, R.string.go_login, R.drawable.tip1);
                    break;
                case 404:
                case 422:
                case 500:
                    showErrorOrNoData(R.string.server_error, R.string.click_reload, R.drawable.ic_refresh);
                    break;
                default:
                    showErrorOrNoData(R.string.timeout_error, R.string.click_reload, R.drawable.ic_refresh);
                    break;
            }
        } else {
            // Without a response there is no status to sort by, so the generic network message is
            // shown.
            showErrorOrNoData(R.string.net_error, R.string.click_reload, R.drawable.ic_refresh);
        }
    }

    // --------------------------------生命周期--------------------------------
    // 释放资源
    @Override
    public void onDestroy() {
        /* 取消注册监听事件 */
        EventBus.getDefault().unregister(this);
        // Unregistering comes first, so no events arrive while the fragment is being destroyed.
        super.onDestroy();
    }

    /* 监听是否show dialog */
    public void onEvent(DialogEvent event) {
        // Shows only for a positive resource id, an existing dialog, and a non-null tag equal to
        // dialogTag.
        if (event.getMsgRId() > 0 && mDialog != null && event.getTag() != null && event.getTag().equals(dialogTag)) {// 当内容大于0且有提示窗口,且tag相同时显示
            mDialog.showProgressDialog(event.getMsgRId());
        } else if (event.getMsgRId() == DialogEvent.CLOSE_DIALOG && mDialog != null) {
            mDialog.dissmissDialog();
        }
    }

    /* 监听网络错误 */
    public void onEvent(NetErrorEvent event) {
        // Errors from other requests carry other tags and are ignored here; a null listener tag
        // never matches.
        if (event.getTag() != null && event.getTag().equals(netErrorLisenterTag)) {
            onErrorResponse(event.getmVolleyError());
        }
    }

}
