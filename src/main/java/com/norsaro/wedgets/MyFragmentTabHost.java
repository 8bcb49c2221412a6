package com.norsaro.wedgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 以Fragment为内容的TabHost：每个标签对应一个Fragment，切换时放进setup指定的容器里。
 * 离开的标签的Fragment被detach（保留实例），再次选中时attach回来。
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    /**
     * Kept in the order tabs are added; with duplicate tags the last match wins in onTabChanged.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    /**
     * The tab whose fragment is attached; null until the first tab is shown.
     */
    private TabInfo mLastTab;

    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * TabHost needs some content for each tab; the real content is the fragment, so each tab
     * gets an empty view.
     */
    static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public EmptyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public MyFragmentTabHost(Context context) {
        super(context, null);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout must hold a TabWidget with id android:id/tabs; an empty android:id/tabcontent
     * frame is added when the layout has none.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        // super.setup() throws when no android:id/tabcontent view exists.
        if (findViewById(android.R.id.tabcontent) == null) {
            FrameLayout tabcontent = new FrameLayout(context);
            tabcontent.setId(android.R.id.tabcontent);
            // Zero size, since the fragment container shows the real content.
            addView(tabcontent, new FrameLayout.LayoutParams(0, 0));
        }
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Must run before addTab, which uses the manager and context.
        setOnTabChangedListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The content factory has to be set before addTab(tabSpec) builds the tab's content.
        tabSpec.setContent(new EmptyTabFactory(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // A fragment restored by the manager is kept, but hidden until its tab is chosen.
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.detach(info.fragment);
            // Committed without a state check, so this also runs after the state is saved.
            ft.commitAllowingStateLoss();
        }
        mTabs.add(info);
        addTab(tabSpec);
        // TabHost reports its first tab as changed when it is added; a host that does not (such
        // as a test shadow) still gets the current tab's fragment shown here.
        if (mLastTab == null) {
            onTabChanged(getCurrentTabTag());
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Choosing the current tab again does nothing.
        if (newTab == null || newTab == mLastTab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            // Created only on the first visit, with args as the fragment's arguments.
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        // The transaction runs later, so the fragment's view is not there right after this call.
        ft.commitAllowingStateLoss();
    }

}
