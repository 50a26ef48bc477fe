/*
 * Lets a logged-in user edit their profile: it fills the form from the shared login record in
 * ATMApplication, lets them pick a gender, birth date and province, and lets them replace the head
 * image through a camera-or-gallery, then crop, flow. A new photo arrives through
 * onActivityResult, which sends a picked or captured image to reSizePhoto for cropping and hands
 * the cropped bitmap to getImageToView. Saving runs yanZheng first and then sends the form to a
 * web service; RequestHandler copies the values back into the login record only when the server
 * reports success. The integer extra "flag" chosen at launch decides whether back and a successful
 * save open the novice guide or simply close the screen.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.login.NoviceGuideActivty;
import com.atm.idea.adpter.AreaAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Const;
import com.atm.idea.util.CommonTools;
import com.atm.idea.util.UserPhotoObservable;
import com.atm.idea.widgt.RoundImageView;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonEditActivity extends ActionBarActivity {
	/* 新头像的base64码 */
	private String mImageString;
	@ViewInject(R.id.btn_person_edit)
	private RoundImageView mEtHead;
	@ViewInject(R.id.tv_person_edit_level)
	private TextView mEtLevel;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.tv_edit_pm_name)
	private TextView mEtName;
	@ViewInject(R.id.et_pm_email)
	private EditText mEtEmail;
	@ViewInject(R.id.et_pm_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.et_pm_micro)
	private EditText mEtMicro;
	@ViewInject(R.id.et_pm_speak)
	private EditText mEtSpeak;
	@ViewInject(R.id.et_pm_birth)
	private TextView mEtBirth;
	@ViewInject(R.id.et_pm_sheng)
	private TextView mEtPrivonce;
	private AreaAdapter areaAdapter;
	// 男按钮，用来显示背景颜色
	@ViewInject(R.id.btn_man)
	private Button mBtnMan;
	// 女按钮
	@ViewInject(R.id.btn_woman)
	private Button mBtnWoman;
	@ViewInject(R.id.et_pm_qq)
	private EditText mEtQQ;
	@ViewInject(R.id.et_pm_weib)
	private EditText mEtWeib;
	@ViewInject(R.id.btn_grgl_save)
	private Button mBtnGrglSave;
	// listview,区域选择
	@ViewInject(R.id.area_qu_list)
	private ListView mListViewQu;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;

	/**
	 * Holds "男" or "女" once set; it stays null when the stored sex is neither empty nor one of
	 * those two values, and yanZheng then rejects the form as incomplete.
	 */
	private String manOrWoman;
	@ViewInject(R.id.scrollview)
	private ScrollView mScrollview;
	// 是否跳转标志
	private int curFlag;
	/**
	 * Fixed name, so every camera capture overwrites the same file under external storage, and the
	 * capture request and its result both resolve to the same Uri through getImageUri.
	 */
	private static final String IMAGE_FILE_NAME = "personalImage.jpg";
	/**
	 * The three request codes give the order of the photo flow: a gallery pick (0) or camera shot
	 * (1) leads to a crop request (2), whose result sets the head image.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	public static int select_item = -1;
	/* 选择图片的dialog */
	private Dialog mDialog;
	@ViewInject(R.id.lyphone_gone)
	private LinearLayout mLayoutPhoneGone;
	@ViewInject(R.id.layout_phone)
	private RelativeLayout mLayoutPhone;
	@ViewInject(R.id.layout_emial)
	private RelativeLayout mLayoutEmail;
	@ViewInject(R.id.lyemail_gone)
	private LinearLayout mLayoutEmailGone;
	@ViewInject(R.id.tv_email)
	private TextView mTvEmail;
	@ViewInject(R.id.tv_phone)
	private TextView mTvPhone;
	/**
	 * Phone and email hold the values that are actually sent and later stored; yanZheng refreshes
	 * both just before validation.
	 */
	private String phone;
	private String email;
	/**
	 * Values checked together for emptiness in yanZheng; the array is rebuilt on every save
	 * attempt.
	 */
	private Object[] grxx;
	/**
	 * Requires an extras bundle carrying "flag" and, optionally, "email" and "phone"; a non-empty
	 * email or phone is shown read-only, and otherwise an editable field is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_message_detail);
		// 注入View
		ViewUtils.inject(this);
		// 获取Intent传递过来的值
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 1 means back and a successful save open the novice guide; 2 means they just close this
		// screen. Any other value makes the back button do nothing.
		curFlag = bundle.getInt("flag");
		
		// Loads the head image 50 ms after onCreate returns, using the shared default image as
		// both the loading and the failure placeholder.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				BitmapUtils bitmapUtils = new BitmapUtils(PersonEditActivity.this);
				// The default head bitmap is cached in a static field, so it is decoded at most
				// once per process and reused by later screens.
				if (Const.defaultHeadImg == null) {
					Const.defaultHeadImg = CommonTools
							.fitSizeImg(
									PersonEditActivity.this.getResources(),
									R.drawable.default_head, 1);
				}
				if (Const.defaultHeadImg != null) {
					bitmapUtils.configDefaultLoadingImage(Const.defaultHeadImg);
					bitmapUtils
							.configDefaultLoadFailedImage(Const.defaultHeadImg);
				}
				bitmapUtils
						.display(mEtHead, ATMApplication.login.getHeadImage());
			}
		}, 50);
		
	
		// A missing grade shows as level one, e.g. "lv1"; grade 3 shows "lv3".
		if (ATMApplication.login.getUser_grade() != null) {
			mEtLevel.setText("lv" + ATMApplication.login.getUser_grade());

		} else {
			mEtLevel.setText("lv" + 1);
		}
		mEtName.setText("昵         称  : " + ATMApplication.login.getUsername());
		mEtSpeak.setText(ATMApplication.login.getSign());
		mEtPrivonce.setText(ATMApplication.login.getProvince());
		mEtBirth.setText(ATMApplication.login.getBirth());
		mEtQQ.setText(ATMApplication.login.getQq());
		mEtWeib.setText(ATMApplication.login.getMicroblog());
		mEtMicro.setText(ATMApplication.login.getWebchat());

		// 判断用户的性别
		if (ATMApplication.login.getSex() == null
				|| "".equals(ATMApplication.login.getSex())) {
			// An empty or missing sex preselects "男", so that a first-time profile passes the
			// emptiness check without a tap.
			manOrWoman = "男";
			mBtnMan.setBackgroundResource(R.drawable.detail_supp_checked);
			mBtnWoman.setBackgroundResource(R.drawable.detail_supp_unchecked);
		}
		if (ATMApplication.login.getSex() != null) {
			if (ATMApplication.login.getSex().equals("男")) {
				manOrWoman = "男";
				mBtnMan.setBackgroundResource(R.drawable.detail_supp_checked);
				mBtnWoman
						.setBackgroundResource(R.drawable.detail_supp_unchecked);
			}
			if (ATMApplication.login.getSex().equals("女")) {
				manOrWoman = "女";
				mBtnMan
						.setBackgroundResource(R.drawable.detail_supp_unchecked);
				mBtnWoman.setBackgroundResource(R.drawable.detail_supp_checked);
			}
		}

		// When an email is supplied, the read-only row is shown and its text becomes the value.
		// Otherwise the editable row is shown; the empty text read here is replaced in yanZheng
		// with whatever the user types.
		if (!(bundle.getString("email") == null)
				&& !"".equals(bundle.getString("email"))) {
			mLayoutEmail.setVisibility(View.GONE);
			mLayoutEmailGone.setVisibility(View.VISIBLE);
			mTvEmail.setText(bundle.getString("email"));
			email = mTvEmail.getText().toString();
		} else {
			email = mEtEmail.getText().toString();
			mLayoutEmail.setVisibility(View.VISIBLE);
			mLayoutEmailGone.setVisibility(View.GONE);
		}
		if (!(bundle.getString("phone") == null)
				&& !"".equals(bundle.getString("phone"))) {
			mLayoutPhone.setVisibility(View.GONE);
			mLayoutPhoneGone.setVisibility(View.VISIBLE);
			mTvPhone.setText(bundle.getString("phone"));
			phone = mTvPhone.getText().toString();
		} else {
			phone = mEtPhone.getText().toString();
			mLayoutPhone.setVisibility(View.VISIBLE);
			mLayoutPhoneGone.setVisibility(View.GONE);
		}
	

		// Any touch on the scroll view hides the floating province list. Returning false lets the
		// scroll view still scroll on that touch.
		mScrollview.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mListViewQu.setVisibility(View.GONE);
				return false;
			}
		});
	
	}

	/*
	 * @Description 按钮监听
	 */
	@OnClick({ R.id.master_bar_back, R.id.btn_person_edit,
			R.id.btn_grgl_save, R.id.btn_man, R.id.btn_woman,
			R.id.et_pm_birth, 2131427650, R.id.et_pm_sheng })
	public void onClick(View view) {
		// Every branch except the province one hides the province list first, so an open list
		// never stays over the form after another control is used.
		switch (view.getId()) {
		// 从相册中选取头像开始
		case R.id.btn_person_edit:
			mListViewQu.setVisibility(View.GONE);
			showDialogview();
			break;
		// 从相册中选取头像结束
		case R.id.btn_man:
			mListViewQu.setVisibility(View.GONE);
			mBtnMan.setBackgroundResource(R.drawable.detail_supp_checked);
			mBtnWoman.setBackgroundResource(R.drawable.detail_supp_unchecked);
			manOrWoman = "男";
			break;
		case R.id.btn_woman:
			mListViewQu.setVisibility(View.GONE);
			mBtnMan.setBackgroundResource(R.drawable.detail_supp_unchecked);
			mBtnWoman.setBackgroundResource(R.drawable.detail_supp_checked);
			manOrWoman = "女";
			break;
		// 省份的弹出
		case R.id.et_pm_sheng:
			showProvinceList();
			break;
		case R.id.et_pm_birth:

			mListViewQu.setVisibility(View.GONE);
			Calendar c = Calendar.getInstance();
			// Opens on today's date. The picker's month is zero-based, so one is added before
			// padding.
			new DatePickerDialog(this, R.style.TimeTranslucent_NoTitle,
					new DatePickerDialog.OnDateSetListener() {
						@SuppressLint("DefaultLocale")
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Builds a zero-padded yyyy-MM-dd string; for example, monthOfYear 2
							// and dayOfMonth 7 give the suffix "-03-07".
							String str = year + "-"
									+ ((monthOfYear + 1 < 10) ? "0"
											+ (monthOfYear + 1)
											: (monthOfYear + 1))
									+ "-"
									+ ((dayOfMonth < 10) ? "0" + dayOfMonth
											: dayOfMonth);
							mEtBirth.setText(str);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();

			break;

		case R.id.btn_grgl_save:
			// Nothing is sent unless every field passes; yanZheng has already shown the toast that
			// explains the failure.
			if (yanZheng() == true) {
				ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
				WebServiceParam userIdParam = new WebServiceParam("userId",
						ATMApplication.login.getUserId());
				WebServiceParam emailParam = new WebServiceParam("email", email);
				WebServiceParam headImageParam = new WebServiceParam(
						"headImage", mImageString);
				WebServiceParam selfIntroductionParam = new WebServiceParam(
						"selfIntroduction", mEtSpeak.getText().toString());
				WebServiceParam qqParam = new WebServiceParam("QQ", mEtQQ
						.getText().toString());
				WebServiceParam weChatParam = new WebServiceParam("weChat",
						mEtMicro.getText().toString());
				WebServiceParam sexParam = new WebServiceParam("sex",
						manOrWoman);
				WebServiceParam birthParam = new WebServiceParam("birth",
						mEtBirth.getText().toString());
				WebServiceParam microblogParam = new WebServiceParam(
						"microblog", mEtWeib.getText().toString());
				WebServiceParam provinceParam = new WebServiceParam("province",
						mEtPrivonce.getText().toString());
				WebServiceParam phoneParam = new WebServiceParam("phone", phone);
				params.add(userIdParam);
				params.add(headImageParam);
				params.add(selfIntroductionParam);
				params.add(qqParam);
				params.add(weChatParam);
				params.add(sexParam);
				params.add(birthParam);
				params.add(microblogParam);
				params.add(provinceParam);
				params.add(emailParam);
				params.add(phoneParam);
				// The handler shows the loading text while the request runs and receives the JSON
				// reply in onSucceed.
				WebServiceConnection webServiceConn = new WebServiceConnection(
						new RequestHandler(this, "securitySettingsService",
								getResources().getString(R.string.loading)));
				webServiceConn.send("http://account.service.cytxw.lingnet.com/",
						"modifyPersonalInfo", "securitySettingsService", params);
			}
			break;
		case R.id.master_bar_back: {
			// Flag 1 opens the novice guide and closes this screen; flag 2 goes through
			// onBackPressed, which also finishes.
			switch (curFlag) {
			// 跳转至新手引导
			case 1: {
				Intent intent = new Intent(PersonEditActivity.this,
						NoviceGuideActivty.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				finish();
				break;
			}
			case 2: {
				onBackPressed();
				break;
			}
			}
			break;

		}
		}
	}

	/**
	 * @Title showProvinceList
	 * @Description: 省份的适配器
	 */
	public void showProvinceList() {
		// Builds a fresh adapter from the area_item string array each time the province field is
		// tapped, then shows the list in place.
		ArrayList<String> areaList = new ArrayList<String>();
		String[] areas = getResources().getStringArray(R.array.area_item);
		areaList.addAll(Arrays.asList(areas));
		areaAdapter = new AreaAdapter(this, areaList);
		mListViewQu.setVisibility(View.VISIBLE);
		mListViewQu.setAdapter(areaAdapter);
		mListViewQu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The chosen province text goes straight into the field, and the list hides so the
				// form is usable again.
				mEtPrivonce.setText(areaAdapter.getItem(position).toString());
				mListViewQu.setVisibility(View.GONE);

			}

		});
	}

	/**
	 * @Title yanZheng
	 * @Description: 提交时，对资料进行判断，是否符合要求
	 */
	public boolean yanZheng() {
		// Reads email and phone from whichever row is visible: the editable field when none was
		// passed in, or the read-only text when one was.
		if (mLayoutEmail.getVisibility()==View.VISIBLE) {
			email = mEtEmail.getText().toString();
		}else {
			email = mTvEmail.getText().toString();
		}
		if (mLayoutPhone.getVisibility()== View.VISIBLE ) {
			phone = mEtPhone.getText().toString();
		}else {
			phone = mTvPhone.getText().toString();
		}
		grxx = new Object[] { email , phone , manOrWoman,
				mEtPrivonce.getText(), mEtBirth.getText(), mEtQQ.getText(),
				mEtMicro.getText(), mEtWeib.getText() ,mEtSpeak.getText() };
		// Each of the nine values must be non-null and non-blank after trimming; the first empty
		// one stops validation with a single toast.
		for (Object object : grxx) {
			if (object == null
					|| TextUtils.isEmpty(object.toString().trim())) {
				showToast("全部必填！");
				return false;
			}
		}
		String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		// Accepts exactly 11 digits that start with 1 followed by 3, 5, 7 or 8; for example,
		// "13812345678" passes and "12812345678" fails.
		String phpneCheck = "^[1][3578][0-9]{9}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.matches();
		if (!isMatched) {
			Toast.makeText(this, "正确输入邮箱", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Later checks run only after the earlier ones pass, so at most one error toast
			// appears, in the order email, phone, QQ, WeChat.
			regex = Pattern.compile(phpneCheck);
			boolean phoneIsMatched = regex.matcher(phone)
					.matches();
			if (!phoneIsMatched) {
				Toast.makeText(this, "正确输入手机号", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// The QQ number must be 5 to 10 digits and must not start with 0; for example,
				// "10001" passes and "01234" fails. The value is not trimmed here, so a leading
				// space fails.
				String reg = "^[1-9][0-9]{4,9}$";
				Pattern pattern = Pattern.compile(reg);
				boolean flag = pattern.matcher(mEtQQ.getText().toString())
						.matches();
				if (!flag) {
					Toast.makeText(this, "正确输入qq号", Toast.LENGTH_SHORT).show();
					return false;
				} else {

					// Under Android's default UTF-8 charset, a character outside ASCII takes more
					// than one byte. A byte count that differs from the character count therefore
					// rejects any WeChat ID containing, for example, a Chinese character.
					if (mEtMicro.getText().toString().getBytes().length != mEtMicro
							.getText().toString().length()) {
						Toast.makeText(this, "正确输入微信号", Toast.LENGTH_SHORT).show();
						return false;
					} else
						return true;

				}
			}

		}
	}

	/**
	 * @Title showDialogview
	 * @Description: 展示上传照片和选取照片的dialog
	 */
	private void showDialogview() {
		// Each tap builds a new dialog and replaces the mDialog reference. onActivityResult
		// dismisses whichever dialog is current once a result comes back.
		mDialog = new Dialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_cytj);
		mDialog.show();

		Button btn_camera = (Button) mDialog.findViewById(R.id.btn_cytj_camera);
		Button btn_gray = (Button) mDialog.findViewById(R.id.btn_cytj_gray);
		Button btn_exit = (Button) mDialog.findViewById(R.id.btn_cytj_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		// 拍照
		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统的拍照功能
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (CommonTools.hasSdcard()) {
					// Without external storage, no output file is requested; the result handler
					// then shows a toast instead of cropping.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							getImageUri());
				}
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);

			}
		});

		btn_gray.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_GET_CONTENT with an image MIME type lets any installed picker return a
				// content Uri, which onActivityResult passes to reSizePhoto.
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);

			}
		});

	}

	/**
	 * @Title onActivityResult
	 * @Description: 在界面根据请求码对其进行对应的操作，上传照片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled step ends the flow without starting a crop, but the dialog is still
		// dismissed below.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case IMAGE_REQUEST_CODE:
				// A gallery pick is cropped from the Uri the picker returned.
				reSizePhoto(data.getData());

				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				// A camera shot is cropped from the file written to getImageUri, which is why the
				// same storage check is repeated here.
				if (CommonTools.hasSdcard()) {
					reSizePhoto(getImageUri());
				} else {
					Toast.makeText(this, "未找到存储卡！", Toast.LENGTH_LONG).show();
				}

				break;
			// A crop result without an Intent is ignored, and the current head image stays.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}
		// Each request code path ends here, including the crop result; mDialog is null when the
		// screen was recreated while the camera or gallery was in front.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Title reSizePhoto
	 * @Description: 对照片进行重新设置大小
	 */
	public void reSizePhoto(Uri uri) {
		// Asks for a square crop scaled to 300 by 300 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// With return-data set, the cropped bitmap is expected in the result extras under "data",
		// which is the key getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);

	}

	/**
	 * @Title getImageToView
	 * @Description: 获取照片，转换为bitmap，圆形
	 */
	private void getImageToView(Intent data) {
		// Shows the cropped bitmap at once, keeps its string form for the next save, and tells
		// photo observers about the change. This happens before the server has accepted anything.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			mEtHead.setImageBitmap(photo);
			mImageString = CommonTools.bitMapToString(photo);
			UserPhotoObservable.getInstance().notifyPhotoChanged(photo);
		}
	}

	/* 获取SDcard的路径 */
	private Uri getImageUri() {
		// Same Uri for writing the capture and reading it back for cropping.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME));
	}

	@Override
	public void configActionBar() {
		// Sets the title text, its size and a visible back button on the shared action bar.
		mMasterTitle.setText(R.string.bar_grgl);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);

	}

	/**
	 * 
	 * 实现联网
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<PersonEditActivity> {
		/**
		 * Runs a single save request; the flag and waiting message are passed unchanged to the
		 * base handler.
		 */
		public RequestHandler(PersonEditActivity activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String data) {
			super.onSucceed(data);
			Gson gson = new Gson();
			// A reply whose result is not 1 leaves the login record unchanged and keeps the screen
			// open.
			BaseBean baseBean = gson.fromJson(data, BaseBean.class);
			if (baseBean.getResult() == 1) {
				// The stored head image changes only when a new photo was cropped, so a save
				// without a new photo keeps the old value.
				if (mImageString != null) {
					ATMApplication.login.setHeadImage(mImageString);
				}
				ATMApplication.login.setEmail(email);
				ATMApplication.login.setQq(mEtQQ.getText().toString());
				ATMApplication.login.setWebchat(mEtMicro.getText().toString());
				ATMApplication.login.setSign(mEtSpeak.getText().toString());
				ATMApplication.login.setPhone(phone);
				ATMApplication.login.setProvince(mEtPrivonce.getText()
						.toString());
				ATMApplication.login.setBirth(mEtBirth.getText().toString());
				ATMApplication.login.setMicroblog(mEtWeib.getText().toString());
				// On success, the same flag routing as the back button applies, except that flag 2
				// finishes directly with the left-to-right transition.
				switch (curFlag) {
				// 跳转至新手引导
				case 1: {
					Intent intent = new Intent(PersonEditActivity.this,
							NoviceGuideActivty.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					finish();
					break;
				}
				case 2: {
					overridePendingTransition(R.anim.enter_lefttoright,
							R.anim.exit_lefttoright);
					finish();
					break;
				}
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the left-to-right transition is applied and finish is
		// called explicitly.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

}
