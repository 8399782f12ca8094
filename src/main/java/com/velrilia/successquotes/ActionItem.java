package com.velrilia.successquotes;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: an icon and a title.
 */
public class ActionItem {
	/**
	 * QuickAction reads title and icon once, when the item is added, so later sets don't show.
	 */
	private String title;
	private Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}
}
