/*
 * Shows one goods detail screen. onCreate reads the goodsId extra and injects the views, then
 * initData asks the goodsService web service for the detail. RequestHandler parses the JSON reply
 * into mZzyfDetailInfo, and updateView fills the views from it. The same RequestHandler class also
 * serves the praise, collect and delete-collect calls, and the integer given to its constructor
 * (0, 3, 4 or 5) picks which branch of onSucceed handles the reply. After the detail loads, the
 * support button's text decides where clicks lead. The description HTML and its images are built
 * on a background thread and handed back to the main thread through MyHandler.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.ZZYFDetailInfo;
import com.atm.idea.widgt.ATMFrameLayout;
import com.atm.idea.widgt.ATMShareDialog;
import com.atm.idea.widgt.InteractiveView;
import com.atm.idea.widgt.PicViewer;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZZYFDetailActivity extends ActionBarActivity {

	/**
	 * Read once from the launching intent and sent as the goodsId parameter of every request made
	 * here.
	 */
	private String goodsId;
	/**
	 * Null until the detail request (flag 0) succeeds; praise and collect replies then change its
	 * counts in place.
	 */
	private ZZYFDetailInfo mZzyfDetailInfo;// 自主研发详情
	@ViewInject(R.id.spxq_picViewer)
	private PicViewer mPicView;// 图片view
	@ViewInject(R.id.detail_zzyf_collect)
	private InteractiveView mCollect;// 喜欢组件
	@ViewInject(R.id.detail_btn_reci)
	private Button mBtnReci;
	@ViewInject(R.id.detail_btn_support)
	private Button mBtnSupport;// 生产支持按钮
	@ViewInject(R.id.detail_zzyf_txt_title)
	private TextView mTvName;// 商品名称
	@ViewInject(R.id.detail_zzyf_price)
	private TextView mTvPrice;// 目标金额
	@ViewInject(R.id.detail_zzyf_schu_time)
	TextView mTvRestTime;// 剩余时间显示
	@ViewInject(R.id.detail_zzyf_text_schu_supp)
	TextView mTvAttendNum;// 喜欢人数
	@ViewInject(R.id.detail_zzyf_txt_discription)
	private TextView mTvNameDes;// 详情
	/**
	 * 支持的金额布局
	 */
	@ViewInject(R.id.detail_zzyf_layout_reci)
	private FrameLayout mSpciFramlayout;
	@ViewInject(R.id.detail_zzyf_layout_sche)
	private FrameLayout mLayoutClickSche;
	@ViewInject(R.id.detail_sv_zzyf)
	/**
	 * 滚动view
	 */
	private ScrollView mScrollView;
	/**
	 * 顶部actionbar按钮
	 */
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;// 后退
	@ViewInject(R.id.master_bar_share)
	private Button mBtnShare;// 分享
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;// 标题

	@ViewInject(R.id.zzyfd_framlayout)
	private ATMFrameLayout mZzyfdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_detail_zzyfxq);
		ViewUtils.inject(this);
		// The launching intent must carry an extras bundle, or getExtras() returns null and this
		// line throws.
		goodsId = this.getIntent().getExtras().getString("goodsId");
		// Runs after inject because it configures mCollect and starts the detail request.
		initData();
	}

	public void initData() {
		mCollect.setInteractiveType(InteractiveView.InteravtiveType.Collect);
		mCollect.setOnActiveListener(new InteractiveView.OnActiveListener() {

			@Override
			public void onActive() {

				// getIntered starts true when updateView sees isCollectOrNot, and the flag 4 and 5
				// replies toggle it, so a tap sends collect when it is off and deleteCollect when
				// it is on.
				if (!mCollect.getIntered()) {
					connWebServiceCollect(goodsId, ATMApplication.login
							.getUserId());
				} else {
					connWebServiceDelCollect(goodsId, ATMApplication.login
							.getUserId());
				}
			}
		});
		// Uses flag 0, whose successful reply ends in updateView.
		connWebService(goodsId, ATMApplication.login.getUserId());
	}

	@OnClick({ R.id.detail_zzyf_layout_reci, R.id.detail_btn_reci,
			R.id.detail_zzyf_layout_sche, R.id.detail_btn_support,
			R.id.master_bar_share, R.id.detail_ll_zzyfd_to_home,
			R.id.master_bar_back })
	public void OnClick(View v) {
		switch (v.getId()) {
		/* 自研预冷支持页面 */
		case R.id.detail_zzyf_layout_reci:
		case R.id.detail_btn_reci:
			if (mZzyfDetailInfo != null) {
				Intent intent = new Intent(this, PayBackActivity.class);
				Bundle bundle = new Bundle();
				String flag = null;
				// The flag for PayBackActivity comes from the support button's current text: the
				// support label gives 1, the mall label gives 2, and any other text gives 3.
				if ("\u6211\u8981\u652f\u6301".equals(mBtnSupport.getText())) {
					// 我要支持
					flag = "1";
				} else if ("\u53bb\u5546\u57ce\u770b\u770b".equals(mBtnSupport.getText())) {
					flag = "2";
				} else {
					flag = "3";
				}
				bundle.putString("flag", flag);
				// money is the supported total and goalMoney the target, both taken from the
				// loaded detail.
				bundle.putDouble("money", mZzyfDetailInfo.getAllMoneyOfSupport());
				bundle.putDouble("goalMoney", mZzyfDetailInfo.getTargetMoney());
				bundle.putString("goodsId", goodsId);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.enter_righttoleft,
						 R.anim.exit_righttoleft);
			}
			break;
		case R.id.detail_btn_support:
			// 我喜欢
			if ("\u6211\u559c\u6b22".equals(mBtnSupport.getText())) {
				// The like label is set in onSucceed when getStartDay() >= 0; a praise is sent
				// only if the item was not already praised, and the return skips the pay path
				// below.
				if (mZzyfDetailInfo.isPraiseOrNot()) {
					Toast.makeText(this, "\u60a8\u5df2\u7ecf\u70b9\u8d5e\u4e86!", Toast.LENGTH_SHORT).show();
				} else {
					collenctWebService();
				}
				return;
			} else if ("\u53bb\u5546\u57ce\u770b\u770b".equals(mBtnSupport.getText())) {
				// 跳转到商城列表
				Intent intent = new Intent(this, ShopMenuActivity.class);
				// Opens the shop list; the return keeps the pay path below from running.
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.enter_righttoleft,
						 R.anim.exit_righttoleft);
				return;
			}
			/* 自研预冷支持页面 */
			Intent intent = new Intent(this, PayBackActivity.class);
			// Reached only when the text is neither the like label nor the mall label; the pay
			// screen opens only for the support label, with flag 1 and the same extras as the reci
			// branch.
			Bundle bundle = new Bundle();
			String flag = null;
			if ("\u6211\u8981\u652f\u6301".equals(mBtnSupport.getText())) {
				// 我要支持
				flag = "1";
				bundle.putString("flag", flag);
				bundle.putDouble("money",
						mZzyfDetailInfo.getAllMoneyOfSupport());
				bundle.putDouble("goalMoney", mZzyfDetailInfo.getTargetMoney());
				bundle.putString("goodsId", goodsId);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.enter_righttoleft,
						 R.anim.exit_righttoleft);
			}
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		// 点击分享按钮
		case R.id.master_bar_share:
			// Sharing needs the loaded detail for its picture and name.
			if (mZzyfDetailInfo == null) {
				break;
			}
			ATMShareDialog atmDialog = new ATMShareDialog(this);
			String strUrl = "";
			if (mZzyfDetailInfo.getPictures() != null) {
				// The first comma-separated picture becomes the share image; an empty pictures
				// string splits into one empty element, so strUrl stays empty.
				String[] pics = mZzyfDetailInfo.getPictures().split(",");
				if (pics != null && pics.length > 0) {
					strUrl = pics[0];
				}
			}
			atmDialog.setShareContent(strUrl, mZzyfDetailInfo.getGoodsName(),
					"mall/presell-detail?ids=" + goodsId);
			atmDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * WebServiceConnection 统一封装类 点赞 webservice连接
	 */
	private void collenctWebService() {
		// Praise uses flag 3, so its reply is read in the flagNum == 3 branch of onSucceed.
		String methodName = "praise";
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		final WebServiceParam goodsIdParam = new WebServiceParam("goodsId",
				goodsId);
		final WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		params.add(goodsIdParam);
		params.add(userIdParam);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("goodsService",getString(R.string.loading), 3));
		connection.send("http://shop-service.example/", methodName, "goodsService",params);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is overridden after the back press so the screen slides out left to
		// right.
		this.overridePendingTransition(R.anim.enter_lefttoright,
				 R.anim.exit_lefttoright);
		this.finish();
	}

	@Override
	public void configActionBar() {
		// Shows the back and share buttons and sets the title of this screen.
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setText(getString(R.string.bar_master_title_zzyf));
		mBtnShare.setVisibility(View.VISIBLE);

	}

	/**
	 * 连接网络 根据goodId
	 */
	private void connWebService(String goodId, String userId) {
		// The detail request uses flag 0; its parsed reply feeds updateView.
		String methodName = "getSelfDevelopmentGoodsDetails";
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		final WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodId);
		final WebServiceParam userIdParam = new WebServiceParam("userId",
				userId);
		params.add(goodsIdParam);
		params.add(userIdParam);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("goodsService",getString(R.string.loading), 0));
		connection.send("http://shop-service.example/", methodName, "goodsService",params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<ZZYFDetailActivity> {

		/**
		 * Selects the reply branch: 0 detail, 3 praise, 4 collect, 5 delete collect, matching the
		 * callers in this class.
		 */
		int flagNum = 0;

		public RequestHandler(final String flag, String waitingMsg,
				final int flagNum) {
			// Passes the outer activity, the service name and the loading text to the base
			// handler.
			super(ZZYFDetailActivity.this, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			// The base handling runs first, then the reply is parsed as a BaseBean whose result
			// code picks the outcome.
			BaseBean baseBean = gson.fromJson(jsonStr, BaseBean.class);
			if (flagNum == 3) {
				// Result 16 is handled as an accepted praise: the count is raised locally and the
				// like line is redrawn with the same markup as updateView, plus the earn
				// animation. Results 17 and 30 only show a toast.
				if (baseBean.getResult() == 16) {
					Toast.makeText(ZZYFDetailActivity.this, "\u70b9\u8d5e\u6210\u529f!",
							Toast.LENGTH_SHORT).show();
					mZzyfdLayout.animEarnMoney(1);
					mZzyfDetailInfo.setPraiseNum(mZzyfDetailInfo.getPraiseNum() + 1);
					mZzyfDetailInfo.setPraiseOrNot(true);
					mTvAttendNum.setText(Html.fromHtml(" <font color=\"#F05A27\">"
							+ mZzyfDetailInfo.getPraiseNum() + "</font>\u4eba\u559c\u6b22"));
				}
				if (baseBean.getResult() == 17) {
					Toast.makeText(ZZYFDetailActivity.this, "\u70b9\u8d5e\u5931\u8d25!",
							Toast.LENGTH_SHORT).show();
				}
				if (baseBean.getResult() == 30) {
					Toast.makeText(ZZYFDetailActivity.this, "\u6bcf\u5929\u70b9\u8d5e\u4e0d\u80fd\u8d85\u8fc710\u6b21!",
							Toast.LENGTH_SHORT).show();
				}

			} else if (flagNum == 4) {
				// Result 14 marks the item collected and raises the attention count, for example
				// from 5 to 6.
				if (baseBean.getResult() == 14) {
					mCollect.setIntered(true);
					Toast.makeText(ZZYFDetailActivity.this, "\u5173\u6ce8\u6210\u529f!",
							Toast.LENGTH_SHORT).show();
					mZzyfDetailInfo.setAttentionNum(mZzyfDetailInfo
							.getAttentionNum() + 1);
					mCollect.setNum(mZzyfDetailInfo.getAttentionNum() + "");
				} else if (baseBean.getResult() == 15) {
					Toast.makeText(ZZYFDetailActivity.this, "\u5173\u6ce8\u5931\u8d25!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (flagNum == 5) {
				// Result 20 mirrors the collect case, marking the item not collected and lowering
				// the count from 6 back to 5.
				if (baseBean.getResult() == 20) {
					mCollect.setIntered(false);
					Toast.makeText(ZZYFDetailActivity.this, "\u53d6\u6d88\u6210\u529f!",
							Toast.LENGTH_SHORT).show();
					mZzyfDetailInfo.setAttentionNum(mZzyfDetailInfo
							.getAttentionNum() - 1);
					mCollect.setNum(mZzyfDetailInfo.getAttentionNum() + "");
				} else if (baseBean.getResult() == 21) {
					Toast.makeText(ZZYFDetailActivity.this, "\u53d6\u6d88\u5931\u8d25!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// For flags other than 3, 4 and 5, result 1 or 22 counts as success; any other
				// result toasts the server's error text.
				if (baseBean.getResult() == 1 || baseBean.getResult() == 22) {
					switch (flagNum) {
					// 自研预冷详情
					case 0:
						// getData is turned back into a string and parsed a second time into the
						// detail bean.
						mZzyfDetailInfo = gson.fromJson(baseBean
								.getData().toString(), ZZYFDetailInfo.class);
						updateView();

						// 未到预冷时间
						if (mZzyfDetailInfo.getStartDay() >= 0) {
							mBtnSupport.setText("\u6211\u559c\u6b22");
						} else if (mZzyfDetailInfo.getRestDay() >= 0) {
							mBtnSupport.setText("\u6211\u8981\u652f\u6301");
						}
						break;
					}
				} else {
					Toast.makeText(context, baseBean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 获取数据之后更新ui
	 */
	public void updateView() {
		// 将轮播图url装成list传给轮播view
		if (mZzyfDetailInfo != null) {
			// Unlike the share branch, this needs getPictures to be non-null.
			String[] pics = mZzyfDetailInfo.getPictures().split(",");
			List<String> lList = Arrays.asList(pics);
			mPicView.setPicUrls(lList);
			if (mZzyfDetailInfo.isCollectOrNot()) {
				mCollect.setIntered(true);
			}

			// MyHandler is created on the main thread, so its messages are handled there.
			final MyHandler mHandler = new MyHandler(this);
			Thread getUrlText = new Thread(new Runnable() {
				Message msg = Message.obtain();

				@Override
				public void run() {

					// 定义ImageGetter对象，该对象为Html图片加载的主类

					Html.ImageGetter imageGetter = new Html.ImageGetter() {

						// 该方法只要是让HTML的解析器知道每个解析到了的IMG标签所规定的图片该如何加载

						@Override
						public Drawable getDrawable(String source) {
							// Runs on the worker thread, so the blocking download stays off the
							// main thread; any failure returns null, and bounds are set to the
							// intrinsic size so the image span has a size.
							Drawable drawable = null;
							URL url;
							try {
								url = new URL(source);
								drawable = Drawable.createFromStream(
										url.openStream(), null); // 获取网路图片

								// 设置显示图片的位置
								if (drawable != null) {
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth(),
											drawable.getIntrinsicHeight());
								}

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							return drawable;
						}
					};
					// Html.fromHtml calls the ImageGetter once for each img tag, so every image is
					// fetched before this returns.
					CharSequence charSequence = Html.fromHtml(
							mZzyfDetailInfo.getDescription(), imageGetter, null);
					// 257 is the what value that MyHandler checks before setting the description.
					msg.what = 257;
					msg.obj = charSequence;
					mHandler.sendMessage(msg);
				}
			});
			// The rest of this method runs without waiting for the description.
			getUrlText.start();

			mCollect.setNum(mZzyfDetailInfo.getAttentionNum() + "");
			
			mTvPrice.setText(getString(R.string.app_rmb) + " "
					+ mZzyfDetailInfo.getTargetMoney());
			mTvName.setText(mZzyfDetailInfo.getGoodsName());

			// The time line follows the same tests as the button: startDay >= 0 shows
			// getStartDays(), restDay <= 0 shows the ended text, and otherwise getRestDays() is
			// shown. A restDay of 0 gives the ended text here while onSucceed still sets the
			// support label for it.
			if (mZzyfDetailInfo.getStartDay() >= 0) {
				mTvRestTime.setText(Html
						.fromHtml("\u9884\u70ed\u622a\u6b62\u65e5\u671f<font color=\"#F05A27\">"
								+ mZzyfDetailInfo.getStartDays() + "</font>\u5929"));
			} else if (mZzyfDetailInfo.getRestDay() <= 0) {
				mTvRestTime.setText(Html.fromHtml("<font color=\"#F05A27\">"
						+ "\u9884\u552e\u5df2\u7ed3\u675f" + "</font>"));
			} else {
				mTvRestTime.setText(Html
						.fromHtml("\u9884\u552e\u622a\u6b62\u65e5\u671f<font color=\"#F05A27\">"
								+ mZzyfDetailInfo.getRestDays() + "</font>\u5929"));
			}
			mTvAttendNum.setText(Html.fromHtml(" <font color=\"#F05A27\">"
					+ mZzyfDetailInfo.getPraiseNum() + "</font>\u4eba\u559c\u6b22"));
		}
	}

	/**
	 * Static and holding the activity through a weak reference, so a pending description message
	 * does not keep a finished activity alive; once the activity is collected, the message is
	 * dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ZZYFDetailActivity> mActivity;

		public MyHandler(ZZYFDetailActivity activity) {
			mActivity = new WeakReference<ZZYFDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ZZYFDetailActivity theActivity = mActivity.get();
			if (theActivity != null && msg.what == 257) {
				theActivity.mTvNameDes.setText((CharSequence) msg.obj);
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * WebServiceConnection 统一封装类 关注
	 * 
	 * @param goodsId
	 * @param userId
	 */
	private void connWebServiceCollect(String goodsId, String userId) {
		// Collect uses flag 4; a reply of 14 sets mCollect to collected.
		String methodName = "collect";
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		final WebServiceParam goodsIdParam = new WebServiceParam("goodsId",
				goodsId);
		final WebServiceParam userIdParam = new WebServiceParam("userId",
				userId);
		params.add(goodsIdParam);
		params.add(userIdParam);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("goodsService",getString(R.string.loading), 4));
		connection.send("http://shop-service.example/", methodName, "goodsService",params);
	}

	/**
	 * WebServiceConnection 统一封装类 取消关注
	 * 
	 * @param goodsId
	 * @param userId
	 */
	private void connWebServiceDelCollect(String goodsId, String userId) {
		// Delete collect uses flag 5; a reply of 20 clears the collected state.
		String methodName = "deleteCollect";
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		final WebServiceParam goodsIdParam = new WebServiceParam("goodsId",
				goodsId);
		final WebServiceParam userIdParam = new WebServiceParam("userId",
				userId);
		params.add(goodsIdParam);
		params.add(userIdParam);
		WebServiceConnection connection = new WebServiceConnection(
				new RequestHandler("goodsService",getString(R.string.loading), 5));
		connection.send("http://shop-service.example/", methodName,
				"goodsService", params);
	}
}
