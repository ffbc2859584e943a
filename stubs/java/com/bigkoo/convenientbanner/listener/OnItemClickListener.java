// Replacement for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner.listener): a page was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
