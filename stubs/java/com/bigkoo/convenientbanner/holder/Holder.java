// Replacement for ConvenientBanner's Holder<T> (com.bigkoo.convenientbanner.holder): builds and fills one page view.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
