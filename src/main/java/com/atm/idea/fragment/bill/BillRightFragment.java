/*
 * Lists time periods from the tiem_item string array. A tap maps the row to a number (1, 3, 6 or
 * 12) and hands it to the host screen, which may be a BillActivity or an OrderManagerActivity. The
 * list is rebuilt on each resume, which also captures the host used by the click handler.
 */
package com.atm.idea.fragment.bill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.adpter.BillCategoryAdapter;

import java.util.Arrays;

public class BillRightFragment extends BaseFragment {

    BillCategoryAdapter mAdapter;
    Activity mHostActivity;
    ListView mLTView;
    
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
    	
    	
    	//从 布局文件当中 来初始化Fragment
        View view = inflater.inflate(R.layout.fragment_category2, null);
        
        mLTView = (ListView) view.findViewById(R.id.category_list);
        mAdapter = new BillCategoryAdapter(getActivity());
        mLTView.setAdapter(mAdapter);
        // The category_item_click colour is drawn behind a pressed or selected row.
        mLTView.setSelector(R.color.category_item_click);
        
        
        mLTView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
            	// Rows 0 to 3 map to 1, 3, 6 and 12. Any later row keeps the default 1, so a fifth
            	// entry in the array would act like the first.
            	int num = 1;
				switch (position) {
				case 0:
					num = 1;
					break;
					
				case 1:
					num = 3;
					break;
					
				case 2:
					num = 6;
					break;

				case 3:
					num = 12;
					break;
				}
				// mHostActivity is set only in onResume, so it is assumed to be there before any
				// click. Any host that is not a BillActivity is cast to OrderManagerActivity.
				if (mHostActivity instanceof BillActivity) {
					((BillActivity)mHostActivity).mMenu.showRightView();
					((BillActivity)mHostActivity).updateData(num);
            	} else {
            		((OrderManagerActivity)mHostActivity).mMenu.showRightView();
            		((OrderManagerActivity)mHostActivity).updateData(num);
            	}
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHostActivity = getActivity();
        // Clearing before adding keeps repeated resumes from appending the periods twice. The
        // adapter's list is filled directly, and notifyDataSetChanged then redraws it.
        mAdapter.mBTimeList.clear();
        String[] periods = mHostActivity.getResources().getStringArray(R.array.tiem_item);
        mAdapter.mBTimeList.addAll(Arrays.asList(periods));
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
