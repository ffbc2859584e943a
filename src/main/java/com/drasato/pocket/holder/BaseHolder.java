package com.drasato.pocket.holder;

import android.view.View;

/**
 * A piece of UI bound to one data object. The view is built in the constructor and tagged with
 * the holder, so a recycled row can find its holder again.
 */
public abstract class BaseHolder<T> {
	protected T mData;
	private final View mRootView;

	public BaseHolder() {
		// initView runs inside the base constructor, before subclass field initializers, so those
		// fields still hold defaults here. It must not return null.
		mRootView = initView();
		mRootView.setTag(this);
	}

	public void setData(T data) {
		mData = data;
		refreshUI(data);
	}

	public View getRootView() {
		return mRootView;
	}

	/** Builds the holder's view. */
	protected abstract View initView();

	/** Shows the data in the view. */
	protected abstract void refreshUI(T data);
}
