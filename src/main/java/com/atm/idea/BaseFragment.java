package com.atm.idea;

import android.support.v4.app.Fragment;

/**
 * 功能：Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 返回键处理
	 * 
	 * @return true 表示已处理
	 */
	public abstract boolean onBackPressed();
}
