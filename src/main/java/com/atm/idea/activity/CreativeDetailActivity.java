/*
 * Shows one idea's detail screen: it reads the idea id, viewer id and ownership flags from the
 * launching intent, then requests the idea's details from a web service each time the activity
 * resumes. The inner RequestHandler fills the title, description, author header, pictures and the
 * praise, comment and follow counters from that reply. Taps on praise, follow, delete, edit, share
 * and the author head send further requests or open other activities, and each request carries a
 * msgflag that tells the shared handler how to apply its reply. Most actions depend on
 * mCyglDetail, which stays null until the first detail reply succeeds.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cygl.CYGLDetail;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMFrameLayout;
import com.atm.idea.widgt.ATMShareDialog;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;
import com.atm.idea.widgt.PicViewer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreativeDetailActivity extends ActionBarActivity {

	@ViewInject(R.id.cygl_cpxq_picViewer)
	private PicViewer mPicViewer;

	@ViewInject(R.id.master_bar_edit)
	private Button mBtnEdit;
	@ViewInject(R.id.master_bar_share)
	private Button mBtnShare;
	@ViewInject(R.id.master_bar_delete)
	private Button mBtnDelete;
	@ViewInject(R.id.cygl_cpxq_cp_txt_discription)
	private TextView mCpDesp;
	@ViewInject(R.id.cygl_cpxq_cp_txt_title)
	private TextView mCpTitle;
	@ViewInject(R.id.cygl_cpxq_cp_collect)
	private InteractiveView mCpCollect;
	@ViewInject(R.id.cygl_cpxq_cp_parse)
	private InteractiveView mCpPrase;
	@ViewInject(R.id.cygl_cpxq_cp_heart)
	private InteractiveView mCpHeart;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.cyzs_btn_cy_submat)
	private Button mSubmatBtn;
	@ViewInject(R.id.cygl_cpxq_user)
	private TextView mHeadName;
	/**
	 * Layout whose earn-money animation plays after a successful praise.
	 */
	@ViewInject(R.id.atmframe_id)
	ATMFrameLayout mAtmLayout;
	@ViewInject(R.id.cygl_cpxq_img_head)
	private HeadView mHeadView;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	/**
	 * Detail of the shown idea, taken from the first element of the detail reply; null until then,
	 * and the comment, edit, share, follow and author-head actions check it before use.
	 */
	CYGLDetail mCyglDetail;
	private ATMDialog mDialog;

	private String ideaId;
	private String userId;
	/**
	 * Holds "other" or "my" from the intent; configActionBar and the delete and follow handlers
	 * compare it with equals, so it must be present.
	 */
	private String whose;
	/**
	 * Compared with "mine" when whose is "my": "mine" means the viewer's own idea, anything else
	 * an idea the viewer follows.
	 */
	private String creatOrFouce;
	/**
	 * Picture URLs split from the detail reply; stays null when the idea has no pictures, which
	 * the edit action turns into an empty "imgKey".
	 */
	private List<String> picture;
	/**
	 * Author id copied from the detail reply, sent with follow and unfollow requests.
	 */
	private String authId;
	/**
	 * Read from the "win" extra; any of "1", "2", "0", "z" or "f" hides edit and delete on the
	 * viewer's own idea.
	 */
	private String winState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cyxq);
		ViewUtils.inject(this);
		// Fields are read here, before any request is sent in onResume.
		initModels(getIntent());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	private void initModels(Intent intent) {
		// The intent must carry extras, since every field is read from this bundle without a null
		// check.
		Bundle bundle = intent.getExtras();
		ideaId = bundle.getString("ideaId");
		userId = bundle.getString("userid");
		whose = bundle.getString("whose");
		creatOrFouce = bundle.getString("creatOrFouce");
		winState=bundle.getString("win");
	}

	/**
	 * 获取创意详情（type为null）或添加点赞
	 * */
	private void connWebService(String userid, String ideaId, String type) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId",
				ideaId);
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		params.add(ideaIdParam);
		params.add(userIdParam);
		// A null type selects the detail request with msgflag 0; any non-null type, not just
		// "praise", sends the praise request with msgflag 1.
		if (type == null) {
			new WebServiceConnection(new RequestHandler(
					CreativeDetailActivity.this,
					"ideaManagementService", "努力冲击中...", 0)).send(
					"http://account.service.ideas.example/", "getIdeaDetails",
					"ideaManagementService", params);
		} else {
			new WebServiceConnection(new RequestHandler(
					CreativeDetailActivity.this, "ideaShowService",
					"努力冲击中...", 1)).send("http://ideashow.service.ideas.example/",
					"praise", "ideaShowService", params);
		}
	}

	/**
	 * 添加或取消关注服务
	 * 
	 * */
	private void collenctWebService(String userid, String ideaId,
			String autherId, boolean isCollect) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam ideaIdParam = new WebServiceParam("ideaId",
				ideaId);
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam autherIdParam = new WebServiceParam("autherId",
				autherId);
		params.add(ideaIdParam);
		params.add(userIdParam);
		params.add(autherIdParam);
		// The current follow state picks the call: not yet followed sends "collect", already
		// followed sends "deleteCollect". Both use msgflag 2, so the handler flips the heart
		// either way.
		if (!isCollect) {
			new WebServiceConnection(new RequestHandler(
					CreativeDetailActivity.this, "ideaShowService",
					"努力冲击中...", 2)).send("http://ideashow.service.ideas.example/",
					"collect", "ideaShowService", params);
		} else {
			new WebServiceConnection(new RequestHandler(
					CreativeDetailActivity.this, "ideaShowService",
					"努力冲击中...", 2)).send("http://account.service.ideas.example/",
					"deleteCollect", "ideaShowService", params);
		}
	}

	// 设置自定义label
	@Override
	public void configActionBar() {

		mMasterTitle.setText("创意详情");
		findViewById(R.id.master_bar_share).setVisibility(View.VISIBLE);
		mCpPrase.setInteractiveType(InteractiveView.InteravtiveType.Praise); // 添加赞
		mCpCollect.setInteractiveType(InteractiveView.InteravtiveType.Comment);// 评论
		mCpHeart.setInteractiveType(InteractiveView.InteravtiveType.Collect);// 关注
		// Other users' ideas never show edit or delete.
		if (whose.equals("other")) {
			mBtnEdit.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.GONE); // 删除按钮隐藏
			mBtnShare.setVisibility(View.VISIBLE);
		} else if (whose.equals("my")) // 我自己的详情
		{
			if (creatOrFouce.equals("mine")) // 我的创意
			{
				// On the viewer's own idea, these win states lock editing and deleting; any other
				// value, including null, shows both.
				if ("1".equals(winState)||"2".equals(winState)||"0".equals(winState)||"z".equals(winState)||"f".equals(winState))
				{
					mBtnDelete.setVisibility(View.GONE); // 删除按钮隐藏
					mBtnEdit.setVisibility(View.GONE);
				}else{
					mBtnDelete.setVisibility(View.VISIBLE);
					mBtnEdit.setVisibility(View.VISIBLE);
				}
				mBtnShare.setVisibility(View.VISIBLE);
				mBtnBack.setVisibility(View.VISIBLE);
			}
			else {
				mBtnBack.setVisibility(View.VISIBLE);
				mBtnShare.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.GONE);// 编辑
				mBtnDelete.setVisibility(View.VISIBLE);// 删除
			}
		}
		mHeadView.showName(View.GONE);
		mHeadView
				.setOnActiveListener(new InteractiveView.OnActiveListener() {
					@Override
					public void onActive() {
						// 如果不是自己，跳转到好友信息
						Bundle bun = new Bundle();
						bun.putString("level", mHeadView.getLevel());
						bun.putString("name", mHeadView.getName());
						// Taps before the detail has loaded do nothing; the viewer's own id opens
						// their profile, any other id opens the friend detail screen.
						if (mCyglDetail != null) {
							bun.putString("userId",
									ATMApplication.login.getUserId());
							if (!mCyglDetail.getAutherId().equals(
									ATMApplication.login.getUserId())) {

								bun.putString("authorId",
										mCyglDetail.getAutherId());
								bun.putBoolean("flag", false);
								launchActivity(bun,
										FriendManageDetailActivity.class);
							} else {
								Intent in = new Intent(
										CreativeDetailActivity.this,
										PersonMessageActivity.class);
								startActivity(in);
								overridePendingTransition(
										R.anim.enter_righttoleft,
										R.anim.exit_righttoleft);
							}

						}
					}
				});
		mCpPrase.setOnActiveListener(new InteractiveView.OnActiveListener() { // 赞
					@Override
					public void onActive() {
						// Praise is sent only once; after a successful praise or a detail reply
						// marking it praised, the view is also disabled.
						if (!mCpPrase.getIntered())
							connWebService(ATMApplication.login
									.getUserId(), ideaId, "praise");
					}
				});
		mCpCollect.setOnActiveListener(new InteractiveView.OnActiveListener() { // 评论
					@Override
					public void onActive() {
						// 评论
						if (mCyglDetail == null)
							return;
						Bundle bundle = new Bundle();
						bundle.putString("title", "创意评论");
						bundle.putString("ideaId", ideaId);
						// The author id comes from the loaded detail, so a tap before the detail
						// request has succeeded does nothing.
						bundle.putString("autherId",
								mCyglDetail.getAutherId());
						launchActivity(bundle, CommentActivity.class);
					}
				});
		mCpHeart.setOnActiveListener(new InteractiveView.OnActiveListener() { // 收藏（心）
					@Override
					public void onActive() {
						// Both checks stop the viewer from following their own idea: one by the
						// intent flags, one by comparing ids once the detail is loaded.
						if (whose.equals("my")
								&& creatOrFouce.equals("mine")) {
							Toast.makeText(CreativeDetailActivity.this,
									"不能对自己提交的创意关注", Toast.LENGTH_SHORT)
									.show();
						} else if (mCyglDetail != null && ATMApplication.login.getUserId().equals(
								mCyglDetail.getAutherId())) {
							Toast.makeText(CreativeDetailActivity.this,
									"不能对自己提交的创意关注", Toast.LENGTH_SHORT)
									.show();
						} else if (mCyglDetail != null) {
							// Marks this follow request as a plain toggle, so its reply updates
							// the heart instead of leaving the screen.
							unfollowToDelete = false;
							// authId and the heart state are filled when the detail reply arrives,
							// so a tap before that does nothing.
							collenctWebService(ATMApplication.login.getUserId(),
									ideaId, authId, mCpHeart.getIntered());
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is requested on every resume, so counts refresh after returning from the
		// comment or edit screen.
		connWebService(userId, ideaId, null);
	}

	/**
	 * Set before each follow request to tell the msgflag 2 reply whether it came from the delete
	 * dialog (true) or the heart (false).
	 */
	Boolean unfollowToDelete;

	@OnClick({R.id.master_bar_share, R.id.cyzs_btn_cy_submat, R.id.master_bar_back, 2131427443, R.id.master_bar_delete, R.id.master_bar_edit, R.id.master_bar_share})
	public void onClick(View v) {
		// Delete is checked separately from the else chain below, so it runs regardless of which
		// other branch matches.
		if (v.getId() == R.id.master_bar_delete) {
			mDialog = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
			mDialog.setDesc(R.string.dialog_del_desc);
			mDialog.setText(R.string.dialog_del, R.string.dialog_exit);
			mDialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
				@Override
				public void onConfirm() {
					// Confirming deletes the idea (msgflag 3) when it is the viewer's own;
					// otherwise it unfollows the idea through the follow service.
					if (whose.equals("my")) {
						if (creatOrFouce.equals("mine"))
							conWebServiceDel(ideaId, userId, 3);
						else {
							unfollowToDelete = true;
							collenctWebService(ATMApplication.login.getUserId(),
									ideaId, authId, mCpHeart.getIntered());
						}
					}
				}

				@Override
				public void onCancle() {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
		// Edit and share need the loaded detail; taps before it arrives are ignored.
		if (v.getId() == R.id.cyzs_btn_cy_submat) {
			Bundle bundle = new Bundle();
			bundle.putInt("titleText", 1);
			launchActivity(bundle, CreativeSubmitActivity.class);
		} else {
			if (v.getId() == R.id.master_bar_back) {
				onBackPressed();
			}
			if (v.getId() == R.id.master_bar_edit && mCyglDetail != null) {
				Bundle bunder = new Bundle();
				bunder.putBoolean("editFlag", true);
				bunder.putString("name", mCyglDetail.getIdeaName());
				bunder.putString("dec", mCyglDetail.getDescription());
				bunder.putString("ideaId", ideaId);
				bunder.putInt("titleText", 1);
				// Pictures go into numbered keys, for example two URLs give "imgKey0" and
				// "imgKey1"; with none, only "imgKey" with an empty value is set.
				if (picture == null)
					bunder.putString("imgKey", "");
				else
					for (int k = 0; k < picture.size(); k++) {
						bunder.putString("imgKey" + k, picture.get(k));
					}
				launchActivity(bunder, CreativeSubmitActivity.class);
			}
			if(v.getId() == R.id.master_bar_share && mCyglDetail != null){
				ATMShareDialog atmDialog = new ATMShareDialog(this);
				String strUrl = "";
				if (mCyglDetail.getPictures() != null) {
					// Only the first comma-separated picture is shared, for example "a.jpg,b.jpg"
					// shares "a.jpg"; with no pictures the URL is empty.
					String[] str = mCyglDetail.getPictures().split(",");
					if (str != null && str.length > 0) {
						strUrl = str[0];
					}
				}
				atmDialog.setShareContent(strUrl,
						mCyglDetail.getIdeaName(),
						"creative/creative-detail?ids=" + ideaId);

				atmDialog.show();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<CreativeDetailActivity> {
		/**
		 * Chooses how a successful reply is applied: 0 detail, 1 praise, 2 follow toggle, 3
		 * delete.
		 */
		int msgflag = 0;

		public RequestHandler(CreativeDetailActivity activity, String flag,
				String waitingMsg, int msgflag) {
			super(activity, flag, waitingMsg);
			this.msgflag = msgflag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Only a result of 1 counts as success; any other result shows the server's error
			// text.
			if (bean.getResult() == 1) {
				switch (msgflag) {
				case 1:
					// The praise count is raised locally by one rather than reloaded, for example
					// 4 becomes 5.
					mCpPrase.setNum((mCpPrase.getNum() + 1) + ""); // 赞
					mCpPrase.setIntered(true);
					mCpPrase.setEnabled(false);// 不能再次点击了
					mAtmLayout.animEarnMoney(1.0);
					break;
				case 2:
					// An unfollow started from the delete dialog whose reply has no data is
					// treated as a completed delete and closes the screen.
					if(unfollowToDelete&&bean.getResult()==1&&bean.getData()==null){
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						onBackPressed();
						break;
					}
					if (mCpHeart.getIntered()) // 如果为true 说明已经关注了
					{
						// Unfollowing lowers the count but never below zero, for example 3 becomes
						// 2 and 0 stays 0; following adds one.
						int num = mCpHeart.getNum() - 1 <= 0 ? 0 : mCpHeart
								.getNum() - 1;
						mCpHeart.setNum(num + "");

					} else
						mCpHeart.setNum((mCpHeart.getNum() + 1) + "");

					// The heart state flips after the count changes, so the count branch above
					// reads the state from before this reply.
					mCpHeart.setIntered(mCpHeart.getIntered() ? false : true);
					break;
				case 3:
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					onBackPressed();
					break;
				default:
					// The detail data is parsed as a list and only its first element is used; a
					// reply without data leaves the screen unchanged.
					if (bean.getData() != null) {
						ArrayList<CYGLDetail> result = gson.fromJson(bean.getData()
								.toString(),
								new TypeToken<ArrayList<CYGLDetail>>() {
								}.getType());
						mCyglDetail = result.get(0);
						context.mCpCollect
								.setNum(mCyglDetail.getCommentNum());
						context.mCpPrase
								.setNum(mCyglDetail.getPraiseNum());
						context.mCpHeart
								.setNum(mCyglDetail.getAttentionNum());
						context.mCpTitle
								.setText(mCyglDetail.getIdeaName());
						context.mCpDesp
								.setText(mCyglDetail.getDescription());
						context.mHeadName
								.setText(mCyglDetail.getAutherNickname());

						context.mHeadView
								.setHead(context,
										mCyglDetail.getAutherImage());
						context.mHeadView
								.setLevel("lv" + mCyglDetail.getAutherGrade());
						context.authId = mCyglDetail
								.getAutherId();
						// 检查是否已经赞过
						mCpPrase.setIntered(mCyglDetail.isPraiseOrNot());
						// 检查是否已经加入关注
						mCpHeart.setIntered(mCyglDetail.isCollectOrNot());

						// An already-praised idea disables the praise view so it cannot be sent
						// again.
						if (mCpPrase.getIntered())
							mCpPrase.setEnabled(false);
						// 设置图片
						if (mCyglDetail.getPictures() != null
								&& !"".equals(mCyglDetail.getPictures())) {
							// Pictures arrive as one comma-separated string; an empty or null
							// string leaves picture null and the viewer unchanged.
							String[] pics = mCyglDetail.getPictures().split(",");
							List<String> list = Arrays.asList(pics);
							picture = list;
							context.mPicViewer
									.setPicUrls(list);
						}
					}
					break;
				}
			} else {
				// 如果是我的创意，并且正在删除
				if ("my".equals(whose)&&mDialog != null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 删除创意
	void conWebServiceDel(String ideaId, String userId, int flgNum) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdP = new WebServiceParam("userId", userId);
		WebServiceParam IdeaP = new WebServiceParam("ideaId", ideaId);
		params.add(IdeaP);
		params.add(userIdP);
		// Uses msgflag 3, so a successful reply shows the deleted toast and leaves the screen.
		new WebServiceConnection(new RequestHandler(CreativeDetailActivity.this,
				"ideaManagementService", getResources().getString(
						R.string.loading), 3)).send(
				"http://account.service.ideas.example/", "deleteIdea",
				"ideaManagementService", params);
	}

}
