/*
 * Backs a selectable photo grid. It fills a list of path-and-flag entries from either the media
 * store's newest JPEG and PNG images or a folder's file names, binds each entry to a cell with an
 * image and a check box, and returns the chosen paths through getSelectPathList. Selection lives
 * in each ImgHelper rather than in the views, so it survives recycling, and getView rebuilds the
 * cell's look from it on every bind. Neither loader calls notifyDataSetChanged, so callers do that
 * after loading.
 */
package com.atm.idea.adpter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.atm.idea.R;
import com.atm.idea.util.SDCardImageLoader;
import com.atm.idea.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {
	protected static final String TAG = "PhotoWallAdapter";
	private Context mContext;
	public ArrayList<ImgHelper> mImagePathList = null;
	private SDCardImageLoader mLoader;

	public PhotoWallAdapter(Context context) {
		this.mContext = context;
		mImagePathList = new ArrayList<>();
		mLoader = new SDCardImageLoader(ScreenUtils.getScreenH(), ScreenUtils.getScreenH());
	}

	@Override
	public int getCount() {
		return mImagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The entry is final so both listeners below write to this row's entry, not to whatever a
		// recycled view showed before.
		final ImgHelper mImgHelper = mImagePathList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adpter_photo_wall_item, null);
		}

		final ImageView mImageView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
		final CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
		// Restores the look from the model, because a recycled cell may still show another row's
		// selection.
		if(mImgHelper.isSelected()){
			mImageView.setSelected(true);
			mImageView.setColorFilter(mContext.getResources().getColor(R.color.transparent));
			mImgHelper.setSelected(true);
		} else {
			mImageView.setColorFilter(null);
			mImageView.setSelected(false);
			mImgHelper.setSelected(false);
		}
		
		// 复用的视图上可能还挂着上一项的监听器,先移除,避免改动上一项的选中状态
		mCheckBox.setOnCheckedChangeListener(null);
		mCheckBox.setChecked(mImageView.isSelected());
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							mImageView.setSelected(true);
							mImageView.setColorFilter(mContext.getResources().getColor(R.color.transparent));
							mImgHelper.setSelected(true);
						} else {
							mImageView.setColorFilter(null);
							mImageView.setSelected(false);
							mImgHelper.setSelected(false);
						}
					}
				});

		mImageView.setOnClickListener(
			new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggling the image and then calling setChecked flips the box, which fires the
				// listener above; that listener sets the color filter and the model flag, and the
				// next line only writes the same value again.
				mImageView.setSelected(!mImageView.isSelected());
				mCheckBox.setChecked(mImageView.isSelected());
				mImgHelper.setSelected(mImageView.isSelected());
				
			}
		});
		
		mLoader.loadImage(4, mImgHelper.getImgPath(), mImageView);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void getLatestImagePaths(int maxCount) {
		mImagePathList.clear();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		String key_DATA = MediaStore.Images.Media.DATA;
		ContentResolver mContentResolver = mContext.getContentResolver();

		// 只查询jpg和png的图片,按最新修改排序
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] { key_DATA },
				key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?", new String[] { 
				"image/jpg", "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

		if (mCursor != null) { // 从最新的图片开始读取.
			// The query sorts by modification time ascending, so reading backwards from the last
			// row gives the newest first; with 10 matches and maxCount 3, the three most recently
			// modified paths are kept.
			if (mCursor.moveToLast()) { // 当cursor不为空,移至cursor的最后一行
				do {
					// 获取图片的路径
					String path = mCursor.getString(0);
					mImagePathList.add(new ImgHelper(path, false));

					// The check comes after the add, so a cursor with rows yields at least one
					// path even when maxCount is 0 or less.
					if (mImagePathList.size() >= maxCount) {
						break;
					}
				} while (mCursor.moveToPrevious()); // 当cursor对象指向cursor的上一项,直至停止
			}
			mCursor.close();
		}
	}

	public void getAllImagePathsByFolder(String folderPath) {
		mImagePathList.clear();
		File mFolder = new File(folderPath);
		// list() returns null when the path is not a readable directory; every entry name is kept,
		// with no filter on file type.
		String[] mAllFileNames = mFolder.list();
		if (mAllFileNames == null || mAllFileNames.length == 0) {
			return;
		}

		// Walking backwards reverses the order that list() returned, and the platform does not
		// define that order.
		for (int i = mAllFileNames.length - 1; i >= 0; i--) {
			mImagePathList.add(new ImgHelper(folderPath + File.separator + mAllFileNames[i], false));
		}

	}
	
	public ArrayList<String> getSelectPathList(){
		ArrayList<String> mStrList = new ArrayList<String>();
		for(int k = 0; k < mImagePathList.size(); k++) {
			if(mImagePathList.get(k).isSelected()) {
				mStrList.add(mImagePathList.get(k).getImgPath());
			}
		}
		
		return mStrList;
	}

	/**
	 * Non-static inner class pairing a path with its selection flag; getSelectPathList reads only
	 * this flag.
	 */
	class ImgHelper {
		private String mImgPath;
		private boolean  mIsSelected;
		
        public ImgHelper(String imgPath, boolean isSelected) {
			super();
			this.mImgPath = imgPath;
			this.mIsSelected = isSelected;
		}
		public String getImgPath() {
			return mImgPath;
		}
		public void setImgPath(String imgPath) {
			this.mImgPath = imgPath;
		}
		public boolean isSelected() {
			return this.mIsSelected;
		}
		public void setSelected(boolean isSelected) {
			this.mIsSelected = isSelected;
		}
		
	}
}
