/*
 * Observer whose update ignores both arguments and only writes one debug log line.
 */
package com.atm.idea.util;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class UserPhotoObserver implements Observer{

	@Override
	public void update(Observable observable, Object data) {
		Log.d("AAA", "UserPhotoObserver");
	}

}
