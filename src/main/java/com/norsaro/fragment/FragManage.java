package com.norsaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sz12308.R;

/**
 * Fragment切换：把指定的Fragment放进R.id.layout_frag容器
 */
public class FragManage {

    /**
     * A fragment already known under tag is reused; otherwise a new one is made through its
     * no-arg constructor and given args (when not null).
     */
    public static void turnToFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass, String tag,
                                      Bundle args, boolean isAddToBackStack) {
        Fragment fragment = null;
        // With a null tag nothing is reused, and a new instance is made every time.
        if (tag != null) {
            fragment = fm.findFragmentByTag(tag);
        }
        if (fragment == null) {
            try {
                // The class needs a public no-arg constructor. Any failure is rethrown unchecked.
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("无法创建 " + fragmentClass.getName(), e);
            }
            // A reused fragment keeps its earlier arguments, and args is ignored for it.
            if (args != null) {
                fragment.setArguments(args);
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layout_frag, fragment, tag);
        if (isAddToBackStack) {
            // The back stack entry is named by the same tag.
            ft.addToBackStack(tag);
        }
        // commit() throws if the activity state has already been saved.
        ft.commit();
    }
}
