/*
 * Builds a popup menu under an anchor view. Each added ActionItem inflates a row into the track
 * view group, which a PopupWindow holds. Tapping a row reports the row's position to the listener,
 * if one is set, and then closes the popup. Positions come from count, which numbers rows from 0
 * in the order they are added.
 */
package com.velrilia.successquotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of action items, each an icon and a title, shown under an anchor view.
 */
public class QuickAction {
	private PopupWindow window;
	private ViewGroup track;
	private LayoutInflater inflater;
	private OnActionItemClickListener listener;
	private int count = 0;

	public interface OnActionItemClickListener {
		public abstract void onItemClick(int pos);
	}

	public QuickAction(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		track = (ViewGroup) inflater.inflate(R.layout.quickaction, null);
		// The window sizes itself to its rows, and the last argument makes it focusable.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		View container = inflater.inflate(R.layout.action_item, track, false);
		((ImageView) container.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) container.findViewById(R.id.tv_title)).setText(action.getTitle());
		// pos is fixed for each row at the moment it is added. The first item gets 0 and the
		// second 1, matching the order of track's children.
		final int pos = count++;
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap still closes the popup.
				if (listener != null) {
					listener.onItemClick(pos);
				}
				window.dismiss();
			}
		});
		track.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * 3 grows the popup from its centre; any other style keeps the system's popup animation.
	 */
	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(animStyle == 3 ? R.style.Animations_PopUpMenu_Center : -1);
	}
}
