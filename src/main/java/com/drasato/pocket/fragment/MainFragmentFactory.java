/*
 * Hands out the four main-screen fragments by position. Each is built on first request and cached
 * in a static map, so later calls return the same instance until clearFragments empties the map.
 */
package com.drasato.pocket.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * FragmentFactory,用于获取主界面的4个Fragment
 */
public class MainFragmentFactory {
    /**
     * HomeFragment
     */
    public static final int FIRSTPAGER = 0;
    /**
     * CourseFragment
     */
    public static final int COURSE = 1;
    /**
     * InformationFragment
     */
    public static final int INFORMATION = 2;
    /**
     * MeFragment
     */
    public static final int ME = 3;

    /**
     * Shared process-wide and keyed by the position passed to createFragment.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

    /**
     * 创建Fragment
     */
    public static Fragment createFragment(int postion) {
        Fragment fragment = mFragments.get(postion);

        // An unknown position matches no case, so null is stored under that key and returned.
        if (fragment == null) {
            switch (postion) {
                case FIRSTPAGER:
                    fragment = new HomeFragment();
                    break;
                case INFORMATION:
                    fragment = new InformationFragment();
                    break;
                case COURSE:
                    fragment = new CourseFragment();
                    break;
                case ME:
                    fragment = new MeFragment();
                    break;
            }
            mFragments.put(postion, fragment);
        }
        return fragment;
    }

    /**
     * After clearing, each position is built anew on its next request.
     */
    public static void clearFragments() {
        mFragments.clear();
    }
}
