/*
 * Shows a form for adding a delivery address, with cascading province, city and area pickers, and
 * submits it to a web service. onCreate posts a short delayed task that loads level "1"
 * SelectAreaInfo rows from the local xUtils database into the province list and then builds the
 * three popup pickers. Picking a province loads its level "2" rows by topno into the city list.
 * Picking a city loads its level "3" rows into the area list. Each popup's adapter wraps one of
 * these shared lists, so they are only ever edited in place. The save click checks the fields in
 * order, sends them through connWebServiceSave, and RequestHandler reacts to the result code in
 * the reply.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.SelectAreaInfo;
import com.atm.idea.bean.ViewHolder;
import com.atm.idea.util.ScreenUtils;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class AdderssEditActivity extends ActionBarActivity {

	@ViewInject(R.id.address_edit_ev_tel)
	private EditText mETTel;
	@ViewInject(R.id.address_edit_ev_detail_code)
	private EditText mEtCode;
	@ViewInject(R.id.address_edit_ev_name)
	private EditText mEtName;
	@ViewInject(R.id.address_edit_ev_detail)
	private EditText mEtDetail;

	@ViewInject(R.id.address_edit_ev_prov)
	private EditText mETPro;
	@ViewInject(R.id.address_edit_ev_city)
	private EditText mETCity;
	@ViewInject(R.id.address_edit_ev_area)
	private EditText mETArea;

	@ViewInject(R.id.address_img_prov)
	private ImageView imgProv;
	@ViewInject(R.id.address_img_city)
	private ImageView imgCity;
	@ViewInject(R.id.address_img_area)
	private ImageView imgArea;

	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mTvAcBarTitle;

	@ViewInject(R.id.address_edit_cb)
	private ImageView mCBDefalt;
	@ViewInject(R.id.address_edit_btn_save)
	private Button mBtnSave;

	@ViewInject(R.id.tv_default)
	private TextView tvDefault;

	private String addressId;
	/**
	 * Set at save time to province, city, area and street joined with no separator, for example
	 * "P" + "C" + "" + "5 Road" gives "PC5 Road".
	 */
	private String addressText;

	/**
	 * Null until the delayed task from onCreate has built them, and onClick calls showAsDropDown
	 * on them directly, so the picker buttons depend on that task having run.
	 */
	private PopupWindow popWinProv;
	private PopupWindow popWinCity;
	private PopupWindow popWinArea;

	private SpinnerAdapter adapterProv;
	private SpinnerAdapter adapterCity;
	private SpinnerAdapter adapterArea;

	/**
	 * Each list is the same object its SpinnerAdapter holds. Code must clear and refill it in
	 * place; assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<SelectAreaInfo> listshowProv = new ArrayList<SelectAreaInfo>();
	private ArrayList<SelectAreaInfo> listshowCity = new ArrayList<SelectAreaInfo>();
	private ArrayList<SelectAreaInfo> listshowArea = new ArrayList<SelectAreaInfo>();

	@SuppressLint("InflateParams")
	public void showWindowProv() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.spinner_down, null);
		ListView listView = (ListView) layout.findViewById(R.id.list_spinner);
		adapterProv = new SpinnerAdapter(this, listshowProv);

		listView.setAdapter(adapterProv);

		// This single-argument overload is the one onClick calls. It turns the arrow up and
		// refreshes the adapter, so rows loaded since the popup was built are drawn when it opens.
		popWinProv = new PopupWindow() {
			@Override
			public void showAsDropDown(View anchor) {
				super.showAsDropDown(anchor);
				imgProv.setBackgroundResource(R.drawable.btn_detail_arrow_up);
				adapterProv.notifyDataSetChanged();
			}
		};

		ScreenUtils.initScreen(this);

		// The province popup spans the screen width less 40 dp. For example, on a 1080 px screen
		// where dp2px(40) returns 120, it is 960 px wide.
		popWinProv.setWidth(ScreenUtils.getScreenW() - ScreenUtils.dp2px(40));
		popWinProv.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background is set so that touches outside the popup dismiss it. Dismissal then runs
		// the listener below, which turns the arrow back down.
		popWinProv.setBackgroundDrawable(new ColorDrawable());
		popWinProv.setOutsideTouchable(true);
		popWinProv.setFocusable(true);
		popWinProv.setContentView(layout);
		popWinProv.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				imgProv.setBackgroundResource(R.drawable.btn_detail_arrow_down);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// City and area text, and the area list, are cleared only when a different
				// province is picked. Re-picking the same province keeps the user's lower-level
				// choices.
				if (!mETPro.getText().toString()
						.equals(listshowProv.get(position).getAreaname())) {
					mETCity.setText("");
					mETArea.setText("");
					listshowArea.clear();
				}
				mETPro.setText(listshowProv.get(position).getAreaname());
				popWinProv.dismiss();
				imgProv.setBackgroundResource(R.drawable.btn_detail_arrow_down);

				// The chosen province's no is used as the topno of its level "2" children.
				List<SelectAreaInfo> lis = findList(listshowProv.get(position)
						.getNo(), "2");
				// The city list is swapped only when the lookup finds rows. With none, it keeps its
				// previous contents. A new province has emptied the area list above, so the area
				// popup stays closed until a city is chosen.
				if (lis != null && lis.size() > 0) { 
					Log.d("error", "lis size = " + lis.size());
					listshowCity.clear();
					listshowCity.addAll(lis);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	public void showWindowCity() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.spinner_down, null);
		ListView listView = (ListView) layout.findViewById(R.id.list_spinner);
		adapterCity = new SpinnerAdapter(this, listshowCity);
		listView.setAdapter(adapterCity);
		popWinCity = new PopupWindow() {
			@Override
			public void showAsDropDown(View anchor) {
				super.showAsDropDown(anchor);
				imgCity.setBackgroundResource(R.drawable.btn_detail_arrow_up);
				adapterCity.notifyDataSetChanged();
			}
		};

		ScreenUtils.initScreen(this);

		// Same width formula as the province popup, halved so city and area can sit side by side.
		popWinCity
				.setWidth((ScreenUtils.getScreenW() - ScreenUtils.dp2px(40)) / 2);
		popWinCity.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popWinCity.setBackgroundDrawable(new ColorDrawable());
		popWinCity.setOutsideTouchable(true);
		popWinCity.setFocusable(true);
		popWinCity.setContentView(layout);
		popWinCity.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				imgCity.setBackgroundResource(R.drawable.btn_detail_arrow_down);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!mETCity.getText().toString()
						.equals(listshowCity.get(position).getAreaname())) {
					mETArea.setText("");
				}
				mETCity.setText(listshowCity.get(position).getAreaname());
				popWinCity.dismiss();
				imgCity.setBackgroundResource(R.drawable.btn_detail_arrow_down);

				// Level "3" rows under the chosen city replace the area list. A city with no areas
				// leaves it empty, so no area is asked for.
				List<SelectAreaInfo> lis = findList(listshowCity.get(position)
						.getNo(), "3");

				listshowArea.clear();
				if (lis != null && lis.size() > 0) {
					listshowArea.addAll(lis);

				}
			}

		});
	}

	@SuppressLint("InflateParams")
	public void showWindowArea() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.spinner_down, null);
		ListView listView = (ListView) layout.findViewById(R.id.list_spinner);
		adapterArea = new SpinnerAdapter(this, listshowArea);
		listView.setAdapter(adapterArea);
		popWinArea = new PopupWindow() {
			@Override
			public void showAsDropDown(View anchor) {
				super.showAsDropDown(anchor);
				imgArea.setBackgroundResource(R.drawable.btn_detail_arrow_up);
				adapterArea.notifyDataSetChanged();
			}
		};

		ScreenUtils.initScreen(this);

		popWinArea
				.setWidth((ScreenUtils.getScreenW() - ScreenUtils.dp2px(40)) / 2);
		popWinArea.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popWinArea.setBackgroundDrawable(new ColorDrawable());
		popWinArea.setOutsideTouchable(true);
		popWinArea.setFocusable(true);
		popWinArea.setContentView(layout);

		popWinArea.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				imgArea.setBackgroundResource(R.drawable.btn_detail_arrow_down);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				mETArea.setText(listshowArea.get(position).getAreaname());
				popWinArea.dismiss();
				imgArea.setBackgroundResource(R.drawable.btn_detail_arrow_down);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		// Fills the @ViewInject fields and binds the @OnClick method, so it must follow
		// setContentView and precede any use of those views.
		ViewUtils.inject(this);
		// The handler is created on the main thread, so the database read still runs on that
		// thread, only 10 ms later. If the query throws, the province list stays empty, but the
		// popups are still built.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DbUtils dbUtils = DbUtils.create(AdderssEditActivity.this);
				try {
					List<SelectAreaInfo> lis = dbUtils.findAll(Selector.from(
							SelectAreaInfo.class).where("arealevel", "=", "1"));
					listshowProv.addAll(lis);
				} catch (DbException e) {
					e.printStackTrace();
				}
				showWindowProv();
				showWindowCity();
				showWindowArea();
			}
		}, 10);
	}

	/**
	 * Returns the rows whose topno and arealevel both match, or null if the query throws
	 * DbException. Callers therefore check for both null and an empty result.
	 */
	List<SelectAreaInfo> findList(String topno, String arealevel) {
		DbUtils dbUtils = DbUtils.create(AdderssEditActivity.this);
		List<SelectAreaInfo> lis = null;
		try {
			lis = dbUtils.findAll(Selector.from(SelectAreaInfo.class)
					.where("topno", "=", topno).and("arealevel", "=", arealevel));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lis;
	}

	/**
	 * Plays the left-to-right slide animation for leaving this screen. RequestHandler also calls
	 * this after a successful save.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	/**
	 * The city and area popups open only when their lists hold rows. This is how a city without
	 * areas skips the area picker.
	 */
	@OnClick({ R.id.master_bar_back, R.id.address_btn_prov, R.id.address_btn_city,
			R.id.address_btn_area, R.id.address_edit_cb,
			R.id.address_edit_btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		case R.id.address_btn_prov:
			popWinProv.showAsDropDown(mETPro);
			break;
		case R.id.address_btn_city:
			if (listshowCity.size() > 0) {
				popWinCity.showAsDropDown(mETCity);
			}
			break;
		case R.id.address_btn_area:
			if (listshowArea.size() > 0) {
				popWinArea.showAsDropDown(mETArea);

			}
			break;

		case R.id.address_edit_cb:
			// The image's selected state stands for the "default address" choice. Save reads it as
			// status 1 when selected and 0 when not.
			mCBDefalt.setSelected(!mCBDefalt.isSelected());
			break;
		case R.id.address_edit_btn_save:
			// Checks run in a fixed order: province and city, then area, street, postcode, name
			// and phone. The first empty field shows its toast and breaks out of the switch, so no
			// request is sent.
			int status = mCBDefalt.isSelected() ? 1 : 0;

			String provice = mETPro.getText().toString();
			String city = mETCity.getText().toString();
			String area = mETArea.getText().toString();
			String street = mEtDetail.getText().toString();
			if (TextUtils.isEmpty(provice) || TextUtils.isEmpty(city)) {
				Toast.makeText(this, "地址不能为空!", Toast.LENGTH_SHORT).show();
				break;
			}
	
			// When the chosen city has no areas, area is forced to "" even if the field still
			// holds text. Otherwise an empty area is rejected. For example, with an empty area
			// list and stale text "X", the saved text omits "X".
			if (listshowArea.size() <= 0) {
				area = "";
			}else{
				if (TextUtils.isEmpty(area)) {
					Toast.makeText(this, "地区不能为空!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (TextUtils.isEmpty(street)
					) {
				Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
				break;
			}
			addressText = provice + city + area + street;
			String postCode = mEtCode.getText().toString();
			if (TextUtils.isEmpty(postCode)) {
				Toast.makeText(this, "请填写邮政编码!", Toast.LENGTH_SHORT).show();
				break;
			}
			String name = mEtName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请填写收件人姓名!", Toast.LENGTH_SHORT).show();
				break;
			}
			String tel =mETTel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				Toast.makeText(this, "请填写收件人电话!", Toast.LENGTH_SHORT).show();
				break;
			}
			// status + "" sends "1" or "0". addressId is passed exactly as the field holds it.
			connWebServiceSave(addressId, addressText, postCode, name, tel, status+"");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the seven named parameters in a fixed order, takes userId from the logged-in user
	 * held by ATMApplication, and sends the submitNewAddress call. The same flag goes to the
	 * handler and to send, and the handler shows the loading message while the call runs.
	 */
	private void connWebServiceSave(String addressId, String text, String postCode,
			String takeUser, String phone, String status) {
		String nameSpace = "http://service.mall.example";
		String methodName = "submitNewAddress";
		String flag = "receiveAddressService";
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userId = new WebServiceParam("userId", ATMApplication.login.getUserId());
		WebServiceParam addressId2 = new WebServiceParam("addressId", addressId);
		WebServiceParam text2 = new WebServiceParam("text", text);
		WebServiceParam postCode2 = new WebServiceParam("postCode", postCode);
		WebServiceParam takeUser2 = new WebServiceParam("takeUser", takeUser);
		WebServiceParam phone2 = new WebServiceParam("phone", phone);
		WebServiceParam status2 = new WebServiceParam("status", status);
		params.add(userId);
		params.add(addressId2);
		params.add(text2);
		params.add(postCode2);
		params.add(takeUser2);
		params.add(phone2);
		params.add(status2);
		new WebServiceConnection(new RequestHandler(this, flag, getString(R.string.loading))).send(nameSpace, methodName, flag, params);
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mTvAcBarTitle.setText(getResources().getString(
				R.string.address_manage_add_title));
	}

	/**
	 * Holds the caller's list by reference, not a copy, so notifyDataSetChanged after the list is
	 * edited in place shows the new rows. Item ids are simply row positions.
	 */
	class SpinnerAdapter extends BaseAdapter {
		private Context context;
		public ArrayList<SelectAreaInfo> list;

		public SpinnerAdapter(Context context, ArrayList<SelectAreaInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row view is inflated only when no recycled view is passed in; a recycled view is
			// reused and only its text is rewritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_spinner_order_view, null);
			}

			TextView contentTv = ViewHolder.get(convertView,
					R.id.myspinner_dropdown_txt);
			contentTv.setText(list.get(position).getAreaname());
			return convertView;

		}
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<AdderssEditActivity> {

		public RequestHandler(AdderssEditActivity activty, String flag,
				String waitingMsg) {
			super(activty, flag, waitingMsg);
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			// The reply JSON is parsed into BaseBean, and only its result code drives what happens
			// next. Codes other than 24 and 25 produce no toast and keep the form open.
			BaseBean base = gson.fromJson(jsonStr, BaseBean.class);
			
			// 24: address saved, 25: save failed
			if (base.getResult() == 24) {
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				// On success the form closes with the same slide animation as the back button.
				AdderssEditActivity.this.onBackPressed();
			}
			if (base.getResult() == 25) {
				// On failure the toast shows the error text from the server's reply.
				Toast.makeText(context, base.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
