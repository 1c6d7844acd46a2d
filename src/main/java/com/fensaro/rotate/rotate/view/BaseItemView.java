/*
 * Base for an item view that inflates the subclass's layout in its constructor, lets the subclass
 * bind child views, and exposes the inflated root through getView.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.view.View;

public abstract class BaseItemView implements View.OnClickListener {

	protected Context context;
	protected View itemView;

	public BaseItemView(Context context) {
		this.context = context;
		// getLayoutId and initViews run here, before the subclass's own field initializers, so
		// they may rely only on state set by this constructor.
		itemView = View.inflate(context, getLayoutId(), null);
		initViews();
	}

	/**
	 * return root view
	 */
	public View getView() {
		return itemView;
	}

	/**
	 * return layout id
	 */
	public abstract int getLayoutId();

	public abstract void initViews();

	public void onVisibilityChanged(int visibility) {
	}

	public void setVisibility2(int visibility) {
		itemView.setVisibility(visibility);
	}

}
