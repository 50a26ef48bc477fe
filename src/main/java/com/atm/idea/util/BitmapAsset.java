/*
 * Loads an image from a path into any View through xUtils BitmapUtils. A rectangular or square
 * placeholder from Const serves as both the loading image and the failed image whenever that
 * placeholder is non-null.
 */
package com.atm.idea.util;

import android.content.Context;
import android.view.View;

import com.atm.idea.bean.Const;
import com.lidroid.xutils.BitmapUtils;

public class BitmapAsset {
	public static <T extends View> void displayRec(Context context,T container,String imgPath){
		// A new BitmapUtils is built on every call. When the Const placeholder is null, no default
		// loading or failed image is configured before display.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		if(Const.deBitmapRec!=null){
			bitmapUtils.configDefaultLoadingImage(Const.deBitmapRec);
			bitmapUtils.configDefaultLoadFailedImage(Const.deBitmapRec);
		}
		bitmapUtils.display(container, imgPath);
	}
	
	public static <T extends View> void displaySqu(Context context,T container,String imgPath){
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		if(Const.deBitmapSqu!=null){
			bitmapUtils.configDefaultLoadingImage(Const.deBitmapSqu);
			bitmapUtils.configDefaultLoadFailedImage(Const.deBitmapSqu);
		}
		bitmapUtils.display(container, imgPath);
	}
	
}
