/*
 * Shows a list of category names from CategoryAdapter and reports each tap to one registered
 * listener, passing the tapped position and the name at that position. The listener may be set at
 * any time, and taps made while it is null are dropped.
 */
package com.atm.idea.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.adpter.CategoryAdapter;

public class CategoryFragment extends BaseFragment {

	private ListView mLTView;
	private CategoryAdapter mAdapter;
	private CategoryClickedListener mClickedListener;


	/**
	 * Replaces any earlier listener; passing null turns tap reporting off.
	 */
	public void setCategoryClickedListener(CategoryClickedListener l) {
		mClickedListener = l;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, null);
		mLTView = (ListView) view.findViewById(R.id.category_list);
		// The selector colour paints the highlight on pressed and selected rows.
		mLTView.setSelector(R.color.category_item_click);
		mAdapter = new CategoryAdapter(getActivity());
		mLTView.setAdapter(mAdapter);
		mLTView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The string comes from the adapter's mCategoryList at the tapped position, so that
				// list must stay in step with what the adapter shows.
				if (mClickedListener!=null) mClickedListener.onClickedItem(position, mAdapter.mCategoryList.get(position));
			}
		});
		return view;
	}
	
	/**
	 * Tap callback; category is the adapter's string at the same position.
	 */
	public interface CategoryClickedListener {
		void onClickedItem(int position, String category);
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Returns false so back presses are never consumed by this fragment.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
