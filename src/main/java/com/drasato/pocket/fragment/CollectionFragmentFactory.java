/*
 * Hands out one fragment per collection tab index. Each fragment is created on its first request
 * and kept in a static map until clearFragments empties it.
 */
package com.drasato.pocket.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class CollectionFragmentFactory {

    public static final int COLLECTION_CLASS = 0;
    public static final int COLLECTION_FAMOUS_TEACHER = 1;
    public static final int COLLECTION_ZIXUN = 2;

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

    /**
     * An index with no matching case leaves fragment null, and that null is stored and returned.
     * The next call for the same index tries again, since get yields null.
     */
    public static Fragment createFragment(int postion) {
        Fragment fragment = mFragments.get(postion);
        if (fragment == null) {
            switch (postion) {
                case COLLECTION_CLASS:
                    fragment = new CollectionClassFragment();
                    break;
                case COLLECTION_FAMOUS_TEACHER:
                    fragment = new CollectionFamousTeacherFragment();
                    break;
                case COLLECTION_ZIXUN:
                    fragment = new CollectionZiXunFragment();
                    break;
            }
            mFragments.put(postion, fragment);
        }
        return fragment;
    }

    /**
     * After this, createFragment builds new instances instead of returning the earlier ones.
     */
    public static void clearFragments() {
        mFragments.clear();
    }

}
