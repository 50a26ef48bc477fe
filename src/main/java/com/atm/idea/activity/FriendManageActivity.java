/*
 * Lists a user's friends or fans in a pull-to-refresh XListView, fed page by page from the friend
 * management web service. onResume reads whose list it is from the intent, builds a fresh adapter
 * and loads page 1 of friends. The two tab buttons, pull-to-refresh and load-more all go through
 * connWebservice, which sends each request with its own RequestHandler that remembers whether it
 * is a reload (0) or a load-more (1). The handler fills or extends the adapter's list, takes the
 * friend and fan totals from the last entry of each reply, and redraws the tab labels through
 * updateTitle. The page counters, source and friendsShown are shared between the click, refresh
 * and reply paths.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.FMListViewAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.gfgl.FriendManager;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: FriendManageActivity
 * @Description: 好友管理页面
 * 
 */
public class FriendManageActivity extends ActionBarActivity implements XListView.IXListViewListener{
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.gfgl_btn_mygf)
	public Button gfgl_mygf;
	@ViewInject(R.id.gfgll_btn_myfans)
	public Button myfans;
	@ViewInject(R.id.gfgl_gridview)
	private XListView mListview;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.gfgl_btn_layout)
	private LinearLayout mGfglLayout;

	/**
	 * Replaced on every onResume.
	 */
	private FMListViewAdapter mAdapter;
	/**
	 * True while the friends tab is current; it picks which page counter load-more sends and which
	 * one a load-more reply advances.
	 */
	public boolean friendsShown = true;
	/**
	 * Taken from the "myselfflag" extra on each resume (false if absent) and passed on to the
	 * detail page as "flag".
	 */
	public boolean ownList = true;
	/**
	 * Whose list is shown; read from the "userId" extra on each resume and sent as the request's
	 * userId.
	 */
	public String userId = null;
	public HashMap<String, LinkedList<FriendManager>> map = new HashMap<String, LinkedList<FriendManager>>();
	
	/**
	 * Counts are kept as strings to append to the tab labels; they are refreshed from the last
	 * entry of each non-empty successful reply and reset to "0" when an empty reply leaves the
	 * list empty.
	 */
	public String numFriend = "0"; 
	public String numFans = "0";
	/**
	 * Either "friend" or "fans"; sent as the request type, and used by updateTitle to highlight a
	 * tab, where any value other than "friend" highlights the fans tab.
	 */
	private String source;
	/**
	 * Next page for load-more; both start at 2 because every reload fetches page 1, and any reload
	 * resets both to 2.
	 */
	public int pageSelf = 2; //我的好友起始页码
	public int pageFans = 2; //我的粉丝起始页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendmanager);
		
		// 注入页面
		ViewUtils.inject(this);
	}
	
	/**
	 * ownList means the list is the viewer's own; otherwise counts are hidden and the other-user
	 * labels are used.
	 */
	void updateTitle() {
		if (ownList) {
			gfgl_mygf.setText(getString(R.string.friend_manager_my) + numFriend);
			myfans.setText(getString(R.string.friend_manager_fans) + numFans);
			mGfglLayout.setVisibility(View.VISIBLE);
		} else {
			mGfglLayout.setVisibility(View.GONE);
			gfgl_mygf.setText(getString(R.string.friend_manager_ta));
			myfans.setText(getString(R.string.friend_manager_fans_ta));
		}

		// Highlighting follows source rather than friendsShown; every path that changes one of
		// them sets the other to match.
		if ("friend".equals(source)) {
			gfgl_mygf.setTextColor(getResources().getColor(R.color.new_num_color_red));
			myfans.setTextColor(getResources().getColor(R.color.layout_base_bg));
			gfgl_mygf.setBackgroundResource(R.drawable.cygl_btn_left_select);
			myfans.setBackgroundResource(R.drawable.cygl_btn_right_noselect);
		} else {
			myfans.setTextColor(getResources().getColor(R.color.new_num_color_red));
			gfgl_mygf.setTextColor(getResources().getColor(R.color.layout_base_bg));
			myfans.setBackgroundResource(R.drawable.cygl_btn_right_select);
			gfgl_mygf.setBackgroundResource(R.drawable.cygl_btn_left_noselect);
		}
		
	}

	/**
	 * @method 定义点击事件OnClick
	 * @param view
	 */
	@OnClick({ R.id.gfgl_btn_mygf, R.id.gfgll_btn_myfans, R.id.master_bar_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gfgl_btn_mygf:
			friendsShown = true;
			source = "friend";
			// Relies on onResume having created mAdapter; emptying it first keeps the other tab's
			// entries from staying visible while the new page loads.
			mAdapter.fmlinkedList.clear();
			mAdapter.notifyDataSetChanged();
			// Flag 0 makes this a reload, so the page counters go back to 2 and the reply replaces
			// the list.
			connWebservice(1, 0, source);
			
			
			break;
		case R.id.gfgll_btn_myfans:
			friendsShown = false;
			source = "fans";
			mAdapter.fmlinkedList.clear();
			mAdapter.notifyDataSetChanged();
			connWebservice(1, 0, source);
			
			
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void connWebservice(int page, int flag, final String type){
		// Both counters are reset, so switching tabs or refreshing restarts load-more of either
		// tab from page 2.
		if (flag == 0) {
			// 重新从第一页加载时，加载更多也从第二页算起
			pageSelf = 2;
			pageFans = 2;
		}
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam param1 = new WebServiceParam("userId",userId);//用户ID
		WebServiceParam param2 = new WebServiceParam("pageIndex",Integer.valueOf(page));//页码
		// Ten records per page; the first page is number 1.
		WebServiceParam param3 = new WebServiceParam("pageSize",Integer.valueOf(10));//每页显示记录数
		WebServiceParam param4 = new WebServiceParam("type",type);
		// Parameters go out as userId, type, pageIndex, pageSize, which is not the order they are
		// built in.
		params.add(param1);
		params.add(param4);
		params.add(param2);
		params.add(param3);
		
		// The flag travels with this handler instance, so each reply knows whether it answers a
		// reload or a load-more.
		WebServiceConnection connection = new WebServiceConnection(new RequestHandler("friendManagementService", getResources().getString(R.string.loading), flag));
		connection.send("http://account.service.example/", "getFriendOrFansList", "friendManagementService", params);
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
		mMasterTitle.setText("好友管理");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must return a bundle; if the launching intent carries no extras, this line
		// throws a NullPointerException.
		ownList = bundle.getBoolean("myselfflag");
		userId = bundle.getString("userId");
		
		mListview.setPullLoadEnable(true);
		mListview.setPullRefreshEnable(true);
		mListview.setXListViewListener(this);
		// A new adapter and a page-1 request on every resume, so returning from a detail page
		// reloads the list.
		mAdapter = new FMListViewAdapter(this);
		// Every resume goes back to the friends tab, whatever tab was showing before.
		friendsShown = true;
		source = "friend";
		connWebservice(1, 0, source);
		// Draws the labels with the counts held so far, so they keep earlier values until the
		// reply updates them.
		updateTitle();
		
		
		mListview.setSelector(new ColorDrawable(Color.TRANSPARENT)) ;
		mAdapter.setOnItemClickedListener(new FMListViewAdapter.OnItemClickedListener() {
			@Override
			public void onItemClicked(int position) {
				FriendManager info = (FriendManager) mAdapter.getItem(position);
				// Tapping one's own entry opens the personal page with no extras; any other entry
				// opens the detail page for that id.
				if(info.getFriendOrFansId().equals(ATMApplication.login.getUserId())) {
					Intent intent = new Intent(FriendManageActivity.this, PersonMessageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				} else {
					// 把当前的值传递过去
					Bundle bundle = new Bundle();
					bundle.putString("authorId",info.getFriendOrFansId());
					bundle.putString("userId", userId);
					bundle.putBoolean("flag", ownList);
					Intent intent = new Intent(FriendManageActivity.this, FriendManageDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
		
		// mAdapter is read when a reply is handled, so the reply fills whichever adapter the
		// latest resume created.
		mListview.setAdapter(mAdapter);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
		finish();
	}

	@Override
	public void onRefresh() {
		// Refresh reloads whichever tab source names.
		mAdapter.fmlinkedList.clear();
		mAdapter.notifyDataSetChanged();
		
		connWebservice(1, 0, source);
		
	}

	@Override
	public void onLoadMore() {
		// friendsShown follows the last tab pressed, so load-more uses that tab's page counter.
		if(friendsShown){
			connWebservice(pageSelf, 1, source);
		} else {
			// Example: after a reload pageFans is 2; on the fans tab, load-more asks for page 2,
			// and a successful reply raises pageFans to 3.
			connWebservice(pageFans, 1, source);
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<FriendManageActivity> {
		/**
		 * 0 for a reload and 1 for load-more; the two-argument constructor leaves it at 0.
		 */
		int flagNum = 0;
		public RequestHandler(String flag, String msg) {
			super(FriendManageActivity.this, flag, msg);
		}
		
		public RequestHandler(String flag, String msg, int flagNum) {
			this(flag, msg);
			this.flagNum = flagNum;
		}
		
		@Override
		public void onError(Exception e) {
			super.onError(e);
			// Both spinners stop on failure; the page counters are left unchanged, so the next
			// load-more asks for the same page again.
			mListview.stopRefresh();
			mListview.stopLoadMore();
		}
		
		@Override
		public void onSucceed(String json) {
			// Spinners stop before parsing, so they stop for every reply that reaches onSucceed.
			mListview.stopRefresh();
			mListview.stopLoadMore();
			super.onSucceed(json);
			
			Gson gson = new Gson();
			BaseBean baseBean = gson.fromJson(json, BaseBean.class);
			// A non-null data with a result other than 1 falls through, leaving the list and
			// counts unchanged.
			if(baseBean.getData() != null) {
				if (baseBean.getResult() == 1) {//访问数据成功
					Type type = new TypeToken<List<FriendManager>>(){}.getType();
					// data is turned back into text with toString and then parsed again as a
					// FriendManager list.
					List<FriendManager> infoArray = gson.fromJson(baseBean.getData().toString(), type);
					if(infoArray.size() > 0) {
						// 最后一项携带好友数和粉丝数
						FriendManager info = infoArray.get(infoArray.size()-1);
						numFriend = info.getFriendCount() + "" ;
						numFans =	info.getFansCount() + "";
						updateTitle();
						// The counts entry is removed before the list is shown; for example, a
						// reply of 4 entries takes its counts from entry 4 and adds entries 1 to
						// 3.
						if(infoArray.size() > 0)
							infoArray.remove(infoArray.size()-1);
					}
					switch (flagNum) {
					
					case 0://刷新
						// A reload replaces whatever the list holds.
						mAdapter.fmlinkedList.clear();
						mAdapter.fmlinkedList.addAll(infoArray);
						break;
					case 1://加载更多
						mAdapter.fmlinkedList.addAll(infoArray);
						//加载更多当前页码给+1
						if (FriendManageActivity.this.friendsShown) {
							pageSelf++;
						} else {
							pageFans++;
						}
						break;

					default:
						break;
					}
					mAdapter.notifyDataSetChanged();
					
				} 
		
			} else {
				// An empty data with entries already shown is ignored, so a load-more past the
				// last page keeps the list. Only an empty list leads to zeroing the current tab's
				// count and the error toast.
				if(mAdapter.fmlinkedList.size() <= 0) {
					if (FriendManageActivity.this.friendsShown) {
						numFriend = "0";
					} else {
						numFans = "0";
					}
					updateTitle();
					mAdapter.fmlinkedList.clear();
					mAdapter.notifyDataSetChanged();
					Toast.makeText(context, baseBean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
	
			}

		}
	}
}
