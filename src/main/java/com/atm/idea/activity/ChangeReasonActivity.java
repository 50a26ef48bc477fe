/*
 * Collects a return or exchange request for one order item and submits it to a web service. The
 * request holds one of five reasons, a refund amount that may not exceed the item price, and up to
 * three photos taken with the camera or chosen in a photo picker. Each photo becomes a CYTJHelper
 * in the grid adapter's list and is queued in treeMap under a running index. The Handler works
 * through that queue one image at a time: each is decoded and compressed on a worker thread, and
 * the result is stored on its helper as a string. Confirming waits until treeMap is empty, joins
 * the image strings and calls collenctWebService, whose RequestHandler reports the outcome and
 * closes the screen on success.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AddressManageListAdapter;
import com.atm.idea.adpter.CytjGridAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.CYTJHelper;
import com.atm.idea.util.CommonTools;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.ATMDialog;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TreeMap;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class ChangeReasonActivity extends ActionBarActivity {
	// Bottom dialog for choosing camera or gallery. The result paths dismiss it, so they rely on
	// dialogDispather having created it first.
	private Dialog dialog;
	@ViewInject(R.id.thgl_imgbar)
	private GridView mGridView;
	private CytjGridAdapter mGridAdapter;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.master_bar_tel)
	private Button mBtnTel;
	@ViewInject(R.id.ddgl_tv_number)
	private TextView mConfirmText;
	// Output location of the latest camera capture, kept because getImageToView reads the photo
	// from this path rather than from the returned intent.
	private Uri uri;
	private String orderId;
	@ViewInject(R.id.tuih_tv_reasonmessge)
	private TextView mReasonMessage;
	@ViewInject(R.id.tuih_et_money)
	private EditText edMoney;
	@ViewInject(R.id.tuih_tv_explan)
	private TextView mReasonExplan;
	@ViewInject(R.id.et_layout)
	private LinearLayout mEtLayout;
	@ViewInject(R.id.cytj_btn_img_none_add)
	private Button mAddImgBtn;
	@ViewInject(R.id.cytj_btn_img_add)
	private Button mBtnImgAdd;
	@ViewInject(R.id.ddgl_tuihuan_no)
	private Button mBtnCancel;
	@ViewInject(R.id.ddgl_tuihuan_yes)
	private Button mBtnAccept;
	@ViewInject(R.id.return_img01)
	private ImageView mReasonImg01;
	@ViewInject(R.id.return_img02)
	private ImageView mReasonImg02;
	@ViewInject(R.id.return_img03)
	private ImageView mReasonImg03;
	@ViewInject(R.id.return_img04)
	private ImageView mReasonImg04;
	@ViewInject(R.id.return_img05)
	private ImageView mReasonImg05;
	// Selected reason button, 1 to 5, or -1 while none is chosen; sent as the reason parameter.
	private int curSelect = -1;
	private String type;
	private String shopCarId;
	// Item price from the launching intent; it pre-fills the amount field and is the upper bound
	// the confirm check uses.
	private int goodPrice;
	// 相机
	private static final int CAMERA_REQUEST_CODE = 1;
	// 相册
	private static final int IMAGE_REQUEST_CODE = 0;
	// Request code for the crop intent started by reSizePhoto.
	private static final int RESULT_REQUEST_CODE = 2;
	// Counter that is never reset, so every helper gets a distinct index even after deletions;
	// treeMap keys and the worker's helper lookup both depend on that uniqueness.
	private int indexCYTJHelper = 0;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	// Images still to be processed, keyed by helper index with the file path as value. Entries are
	// removed when an image is stored, fails to decode or is deleted, so an empty map means
	// nothing is pending.
	TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
	private String mImgStr;
	private ProgressDialog mProgressDialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mImgStr = "";
				for (int k = 0; k < mGridAdapter.mCytjHelperList.size(); k++) {
					mImgStr += mGridAdapter.mCytjHelperList.get(k)
							.getImageStream();
					if (k != mGridAdapter.mCytjHelperList.size()) {
						mImgStr += ",";
					}
				}
				// Closes the loading dialog opened on confirm before the request shows its own
				// waiting message.
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				collenctWebService(orderId, shopCarId, type, mImgStr);
				break;
			case 1:
				Toast.makeText(ChangeReasonActivity.this, "图片加载失败,请重新选择!",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Only the lowest key is started, and each completion posts message 2 again, so
				// images are processed one after another in index order. For example, keys {3, 4}:
				// index 3 runs first, then 4 starts about 500 ms after it finishes.
				if (treeMap.size() > 0) {
					int num = treeMap.firstKey();
					cytjHelperImgPro(num, treeMap.get(num));
				}
				break;
			case 4:
				// 等待所有图片处理完成后再提交
				if (treeMap.size() > 0) {
					// Polling example: with two images pending, the check repeats every second
					// until both are removed, then message 0 submits 100 ms later.
					sendEmptyMessageDelayed(4, 1000);
				} else {
					sendEmptyMessageDelayed(0, 100);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason);
		ViewUtils.inject(this);
		initModels(this.getIntent());
		mGridAdapter = new CytjGridAdapter(this, 3);
		mGridAdapter
				.setOnAddClickedListener(new AddressManageListAdapter.OnAddClickedListener() {

					@Override
					public void onAddClicked(int position) {
						dialogDispather();
					}
				});
		mGridAdapter
				.setDeleteClickedListener(new CytjGridAdapter.OnDeleteClickedListener() {
					@Override
					public void onDelClicked(final int id) {
						final ATMDialog dialog = new ATMDialog(
								ChangeReasonActivity.this,
								ATMDialog.DialogType.TWO_BUTTON);
						dialog.setText(R.string.dialog_del,
								R.string.dialog_exit);
						dialog.setDesc(R.string.dialog_del_desc);
						dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

							@Override
							public void onConfirm() {
								// id is the grid position; treeMap is keyed by the helper's index.
								int index = mGridAdapter.mCytjHelperList.remove(id).getIndex();
								if (treeMap.containsKey(index)) {
									treeMap.remove(index);
								}
								if (mGridAdapter.mCytjHelperList.size() <= 0) {
									mGridView.setVisibility(View.GONE);
									mAddImgBtn.setVisibility(View.VISIBLE);
								}
								CommonTools.setGridViewHeight(mGridView, 4,
										ScreenUtils.dp2px(90));
								mGridAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}

							@Override
							public void onCancle() {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
				
		mGridView.setAdapter(mGridAdapter);
		mGridAdapter.notifyDataSetChanged();
		// Type "0" is a return and shows the return reason text without the explanation; any other
		// value shows the exchange text.
		if (type.equals("0")) {//0是退货1是换货
			mReasonMessage.setText(R.string.th_return_reasonmessage);
			mReasonExplan.setVisibility(View.GONE);
		} else {
			mReasonMessage.setText(R.string.th_reasonmessge);
			mReasonExplan.setText(R.string.tuih_huan_explan);
		}
	}

	/*
	 * 选择添加照片类型的view
	 */
	protected void dialogDispather() {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_cytj);
		dialog.show();
		Button btn_camera = (Button) dialog.findViewById(R.id.btn_cytj_camera);
		Button btn_gray = (Button) dialog.findViewById(R.id.btn_cytj_gray);
		Button btn_exit = (Button) dialog.findViewById(R.id.btn_cytj_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons do nothing once three photos are listed. The camera button leaves
				// the dialog open, and getImageToView dismisses it after the capture.
				if (mGridAdapter.mCytjHelperList.size() < 3) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					File dir = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "/imag");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// 根据当前的时间生成相应的文件名 图片的位置和名称
					File f = new File(dir, sdf.format(new Date()) + ".jpg");
					uri = Uri.fromFile(f);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
					ChangeReasonActivity.this.overridePendingTransition(
							R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
		btn_gray.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGridAdapter.mCytjHelperList.size() < 3) {
					Intent intentFromGallery = new Intent(
							ChangeReasonActivity.this, PhotoWallActivity.class);
					// Passes the limit of three and the current count to the picker along with an
					// "order" type.
					intentFromGallery.putExtra("curMaxSize",
							3);
					intentFromGallery.putExtra("curSize",
							mGridAdapter.mCytjHelperList.size());
					intentFromGallery.putExtra("type", "order");
					startActivityForResult(intentFromGallery,
							IMAGE_REQUEST_CODE);
					ChangeReasonActivity.this.overridePendingTransition(
							R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					dialog.dismiss();
				}
			}
		});
	}

	@OnClick({ R.id.return_btn01, R.id.return_btn02, R.id.return_btn03,
		R.id.return_btn04, R.id.return_btn05, R.id.ddgl_tuihuan_yes,
		R.id.master_bar_back, R.id.ddgl_tuihuan_no, R.id.cytj_btn_img_add,
		R.id.master_bar_tel, R.id.cytj_btn_img_none_add })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cytj_btn_img_none_add:// 无图状态时添加图片
			dialogDispather();
			break;
		case R.id.return_btn01:
			curSelect = 1;
			updateImg();
			break;
		case R.id.return_btn02:
			curSelect = 2;
			updateImg();
			break;
		case R.id.return_btn03:
			curSelect = 3;
			updateImg();
			break;
		case R.id.return_btn04:
			curSelect = 4;
			updateImg();
			break;
		case R.id.return_btn05:
			curSelect = 5;
			updateImg();
			break;
		// Checks run in this order: the amount must be present and no greater than goodPrice, then
		// a reason must be selected. With goodPrice 50, "60.5" is rejected and "50" passes; text
		// that Double.valueOf cannot parse throws.
		case R.id.ddgl_tuihuan_yes:
			if (edMoney.getText().toString() != null
					&& !"".equals(edMoney.getText().toString())){
				if(Double.valueOf(edMoney.getText().toString()) > goodPrice){
					Toast.makeText(this, "退款金额不能大于商品金额", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(this, "请输入退款金额", Toast.LENGTH_SHORT).show();
				return;
			}
			if (curSelect == -1) {
				Toast.makeText(getApplicationContext(), "请填写理由",
						Toast.LENGTH_SHORT).show();
			} else {
				// With images still pending, a progress dialog appears and polling starts through
				// message 4; otherwise message 0 submits at once.
				if (treeMap.size() > 0) {
					mProgressDialog = ProgressDialog.show(
							ChangeReasonActivity.this, null, "加载图片中...", true);
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			break;
		case R.id.ddgl_tuihuan_no:
			this.overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
			break;
		case R.id.cytj_btn_img_add:// 添加照片到GridView里面
			dialogDispather();
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.master_bar_tel:
			Intent intent2 = new Intent();
			intent2.setClass(ChangeReasonActivity.this, ContactActivity.class);
			startActivity(intent2);
			ChangeReasonActivity.this.overridePendingTransition(
					R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture adds nothing. Gallery results continue whatever the result code, and
		// dispather ignores a null intent.
		if (requestCode == CAMERA_REQUEST_CODE && resultCode != RESULT_OK) return; // 取消了拍照，没有照片
		resultDispatcher(requestCode, data);
	}

	// Appends a helper for each returned path, queues each path under its index, then starts
	// processing after 500 ms.
	void dispather(Intent intent) {
		// 处理相册返回的图片路径
		if (intent != null) {
			dialog.dismiss();
			ArrayList<String> paths = intent.getStringArrayListExtra("paths");
			mAddImgBtn.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			for (int i = 0; i < paths.size(); i++) {
				CYTJHelper cytjHelper = cytjHelperPro(paths.get(i));
				mGridAdapter.mCytjHelperList.add(cytjHelper);
				treeMap.put(cytjHelper.getIndex(), paths.get(i));
			}
			CommonTools.setGridViewHeight(mGridView, 4, ScreenUtils.dp2px(90));
			mGridAdapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}

	/*
	 * 根据界面返回数据，进行处理
	 */
	void resultDispatcher(int requestCode, Intent data) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			dispather(data);
			break;
		case CAMERA_REQUEST_CODE:
			// The capture was written to external storage, so it is read only when a card is
			// present.
			if (CommonTools.hasSdcard()) {
				getImageToView(data);
			} else {
				Toast.makeText(this, "未找到存储卡！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	// Requests a 1:1 crop at 300 by 300 pixels, with the bitmap returned in the result extras.
	public void reSizePhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
		ChangeReasonActivity.this.overridePendingTransition(
				R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/*
	 * 将获取的图片转变成一个助手类
	 */
	private CYTJHelper cytjHelperPro(String urlImgStr) {
		CYTJHelper cytjHelper = new CYTJHelper();
		// Type 2 is the value cytjHelperImgPro checks before it stores the image string on the
		// helper.
		cytjHelper.setType(2);
		cytjHelper.setIndex(indexCYTJHelper++);
		cytjHelper.setImageInfo(urlImgStr);
		return cytjHelper;
	}

	// Decodes and compresses on a background thread so the UI stays responsive. The result is
	// stored on the helper as a string, on the main thread, where the grid list and treeMap are
	// changed too.
	private void cytjHelperImgPro(final int indexNum, final String urlImgStr) {
		new Thread() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// A null decode takes the failure branch further down.
				Bitmap bitmap = CommonTools.fitSizeImg(urlImgStr);
				if (bitmap != null) {
					Bitmap bitmap2 = null;
					try {
						bitmap2 = compressImage(bitmap);
						bitmap.recycle();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// 压缩文件建不了时用解码出的图片
						bitmap2 = bitmap;
					}
					final Bitmap compressed = bitmap2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Looks the helper up by index rather than by position, because
							// deletions shift grid positions while indexes stay fixed.
							CYTJHelper cyHelper = null;
							for (int j = 0; j < mGridAdapter.mCytjHelperList.size(); j++) {
								if (mGridAdapter.mCytjHelperList.get(j).getIndex() == indexNum) {
									cyHelper = mGridAdapter.mCytjHelperList.get(j);
									break;
								}
							}
							// The helper was deleted while this image was processed, so the bitmap
							// is discarded and the queue moves on.
							if (cyHelper == null) {
								compressed.recycle();
								treeMap.remove(indexNum);
								handler.sendEmptyMessageDelayed(2, 500);
								return;
							}
							// Stores the string only if the helper still holds the same path this
							// worker decoded.
							if (cyHelper.getType() == 2
									&& ((String) cyHelper.getImageInfo())
											.equals(urlImgStr)) {
								cyHelper.setImageStream(CommonTools
										.bitMapToString(compressed));
								compressed.recycle();
							}
							// The entry is removed whether or not the string was stored, so the
							// submit poll never waits on it.
							treeMap.remove(indexNum);
							handler.sendEmptyMessageDelayed(2, 500);
						}
					});
				} else {
					// 图片解码失败：提示重新选择，这张不再等待，后面的图片和提交照常进行
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Drops the failed image from the queue so submitting can still go
							// ahead, warns the user and continues with the next image.
							treeMap.remove(indexNum);
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessageDelayed(2, 500);
						}
					});
				}
			}

		}.start();

	}

	/** 获取Image */
	private void getImageToView(Intent data) {
		dialog.dismiss();
		// Uses the path saved when the camera was started; the intent data is not read.
		CYTJHelper cytjHelper = cytjHelperPro(uri.getPath());
		if (cytjHelper != null) {
			mAddImgBtn.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mGridAdapter.mCytjHelperList.add(cytjHelper);
			// Sizes the grid for two columns here, where the gallery paths use four.
			CommonTools.setGridViewHeight(mGridView, 2, ScreenUtils.dp2px(90));
			mGridAdapter.notifyDataSetChanged();
			treeMap.put(cytjHelper.getIndex(), uri.getPath());
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Code 100 delivers picker paths through a new intent and is handled the same way as
		// dispather.
		int code = intent.getIntExtra("code", -1);
		if (code == 100) {
			dialog.dismiss();
			mAddImgBtn.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			ArrayList<String> paths = intent.getStringArrayListExtra("paths");
			for (int i = 0; i < paths.size(); i++) {
				CYTJHelper cytjHelper = cytjHelperPro(paths.get(i));
				mGridAdapter.mCytjHelperList.add(cytjHelper);
				treeMap.put(cytjHelper.getIndex(), paths.get(i));
			}
			CommonTools.setGridViewHeight(mGridView, 4, ScreenUtils.dp2px(90));
			mGridAdapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}

	// Writes a JPEG under imag2, lowering quality from 100 one step at a time until the buffered
	// size is at most 2048 KB. It then writes at that quality, recycles the input and decodes the
	// file back at reduced size.
	private Bitmap compressImage(Bitmap image) throws FileNotFoundException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Random random = new Random(4);
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/imag2");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(dir, sdf.format(new Date()) + random.nextInt()
				+ ".jpg");
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = new FileOutputStream(f);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Example: 2.5 MB at quality 100 retries at 99, 98 and so on, stopping at the first size
		// of 2048 KB or less.
		while (baos.toByteArray().length / 1024f > 2 * 1024) {
			baos.reset();
			options--;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		image.compress(Bitmap.CompressFormat.JPEG, options, out);
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inJustDecodeBounds = false;
		// Sample size 2 halves each side, so a 2000 by 1500 file decodes to 1000 by 750.
		options2.inSampleSize = 2;
		image.recycle();
		return BitmapFactory
				.decodeFile(f.getAbsolutePath(), options2);
	}

	// Clears all five images and then selects the one matching curSelect; a value of -1 leaves
	// none selected.
	void updateImg() {
		mReasonImg01.setSelected(false);
		mReasonImg02.setSelected(false);
		mReasonImg03.setSelected(false);
		mReasonImg04.setSelected(false);
		mReasonImg05.setSelected(false);
		switch (curSelect) {
		case 1:
			mReasonImg01.setSelected(true);
			break;
		case 2:
			mReasonImg02.setSelected(true);
			break;
		case 3:
			mReasonImg03.setSelected(true);
			break;
		case 4:
			mReasonImg04.setSelected(true);
			break;
		case 5:
			mReasonImg05.setSelected(true);
			break;
		}
	}

	// Sends userId, orderId, shopCarId, the raw amount text, type, the reason number as a string
	// and the joined pictures to submitChangingOrRefunding. The amount is sent even for an
	// exchange, where its field is hidden.
	private void collenctWebService(String orderId, String shopCarId,
			String type, String pictures) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
		WebServiceParam shopCarIdParam = new WebServiceParam("shopCarId",
				shopCarId);
		WebServiceParam typeParam = new WebServiceParam("type", type);
		WebServiceParam returnMoneyParam = new WebServiceParam("returnMoney",edMoney.getText().toString());
		WebServiceParam reasonParam = new WebServiceParam("reason", ""
				+ curSelect);
		WebServiceParam picturesParam = new WebServiceParam("pictures",
				pictures);
		params.add(userIdParam);
		params.add(orderIdParam);
		params.add(shopCarIdParam);
		params.add(returnMoneyParam);
		params.add(typeParam);
		params.add(reasonParam);
		params.add(picturesParam);
		new WebServiceConnection(new RequestHandler(this, "orderManagementService",
				getResources().getString(R.string.loading))).send(
				"http://account.service.example/",
				"submitChangingOrRefunding", "orderManagementService", params);
	}

	// Requires extras holding orderId, type, shopCarId, goodPrice and contentorder. It must run
	// before the type check in onCreate, which reads the type set here. The amount field starts at
	// the full price.
	private void initModels(Intent intent) {
		Bundle bun = intent.getExtras();
		orderId = bun.getString("orderId");
		type = bun.getString("type");
		shopCarId = bun.getString("shopCarId");
		goodPrice = bun.getInt("goodPrice");
		edMoney.setText(String.valueOf(goodPrice));
		if (type.equals("0")) {
			mEtLayout.setVisibility(View.VISIBLE);
			mConfirmText.setText("确认退回运单号为" + bun.getString("contentorder")
					+ "的商品吗?");
		} else {
			mEtLayout.setVisibility(View.GONE);
			mConfirmText.setText("确认更换运单号为" + bun.getString("contentorder")
					+ "的商品吗?");
		}
	}

	// Parses the reply as BaseBean. Result 1 shows a success message for the type and leaves the
	// screen, and an error object shows its text; any other reply shows nothing.
	class RequestHandler extends
			AbstractWebServiceHandler<ChangeReasonActivity> {
		public RequestHandler(ChangeReasonActivity activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			if (bean != null && bean.getResult() == 1) {
				if (type.equals("0")) {
					Toast.makeText(context, "退货提交成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "换货提交成功", Toast.LENGTH_SHORT).show();
				}
				onBackPressed();
			} else if (bean != null && bean.getError() != null) {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText("退换货管理");
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnTel.setVisibility(View.VISIBLE);
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
}
