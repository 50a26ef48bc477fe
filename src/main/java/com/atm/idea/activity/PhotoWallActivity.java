/*
 * Lets the user pick images from the newest ones on the device and returns their paths to the
 * caller under "paths" with RESULT_OK. The limit is curMaxSize minus curSize, both taken from the
 * launch extras.
 */
package com.atm.idea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.PhotoWallAdapter;
import com.atm.idea.util.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 功能：从手机里的图片中选择若干张，选中的路径以 "paths" 返回给调用的界面；
 * 最多可选 curMaxSize - curSize 张，取消时不返回数据
 */
public class PhotoWallActivity extends ActionBarActivity {
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.photo_wall_grid)
	private GridView mGridView;

	private PhotoWallAdapter mAdapter;
	// 还能选择的图片数
	private int mCanSelectNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// For example, curMaxSize 9 and curSize 3 allow 6 picks; if both are missing, the limit is
		// 0 and any pick is over it.
		mCanSelectNum = intent.getIntExtra("curMaxSize", 0)
				- intent.getIntExtra("curSize", 0);
		// 图片加载器按屏幕尺寸缩放
		ScreenUtils.initScreen(this);
		mAdapter = new PhotoWallAdapter(this);
		mGridView.setAdapter(mAdapter);
		// 最新的 100 张图片
		mAdapter.getLatestImagePaths(100);
		// The empty check runs after loading, so it reflects what getLatestImagePaths found; with
		// no images the screen only shows a toast and stays open.
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() == 0) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick({ R.id.master_bar_back, R.id.photo_wall_btn_ok })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.photo_wall_btn_ok:
			// There are three outcomes: nothing picked, more than mCanSelectNum picked, or the
			// list is returned and the screen finishes.
			ArrayList<String> paths = mAdapter.getSelectPathList();
			if (paths.size() == 0) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			} else if (paths.size() > mCanSelectNum) {
				Toast.makeText(this, "最多还能选择" + mCanSelectNum + "张图片",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();
				data.putStringArrayListExtra("paths", paths);
				// The result is set before finish so the caller receives it together with the
				// paths.
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
			break;
		}
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setText("选择图片");
	}

	@Override
	public void onBackPressed() {
		// 取消：不带数据返回
		setResult(RESULT_CANCELED);
		// The result is set before the default back finishes the screen, so the caller sees
		// RESULT_CANCELED.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
}
