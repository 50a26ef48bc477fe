/*
 * Caches a list row's child views in a SparseArray from id to view, stored as the row's tag, so
 * findViewById runs once per id per row.
 */
package com.atm.idea.bean;

import android.util.SparseArray;
import android.view.View;

/**
 * 功能：列表项的视图缓存，子视图按 id 存在 convertView 的 tag 里的 SparseArray 中。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The tag must be unset or already this SparseArray; any other tag object fails this cast.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			// An id that is not found caches null, so the next call searches again.
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
