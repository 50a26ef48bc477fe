/*
 * Shows the logged-in user's messages as a paged list with pull-to-refresh, filtered by a
 * one-letter type ("t", "p" or "h") that comes from the launching intent and is switched by three
 * tab buttons. A tab switch or a resume restyles the tabs, empties the list and requests page 1
 * from the message web service. Refresh reloads page 1, and load-more asks for page curPage. Every
 * reply goes to RequestHandler, whose flagNum decides whether the page replaces the list (0), is
 * appended (1), or removes a deleted row (2). Tapping a row marks it read and opens
 * NewsDetailActivity, and the row's delete button sends a delete request for that row.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AddressManageListAdapter;
import com.atm.idea.adpter.NewsAdepter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.news.NewsList;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class NewsActivity extends ActionBarActivity implements XListView.IXListViewListener{
	
	
	/** 导航标题 **/
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	
	/** 返回按钮 **/
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	
	/** 删除消息 **/
	@ViewInject(R.id.btn_news_delete)
	private Button mBtnDelnews;
	
	/** 消息状态 **/
	@ViewInject(R.id.tv_news_status)
	private TextView mNewsStatus;
	
	/** 私信 **/
	@ViewInject(R.id.new_person)
	private Button mNewPerson;
	/** 评论 **/
	@ViewInject(R.id.new_discuss)
	private Button mNewDis;
	/** 回复 **/
	@ViewInject(R.id.new_reply)
	private Button mNewRep;
	
	/**
	 * Current message category, sent as the "type" request parameter; it is set from the intent in
	 * onCreate and overwritten by the tab buttons.
	 */
	public String type;
	
	/**
	 * Recreated on every onResume; its mNewsList holds the rows that the handler clears, appends
	 * to and removes from.
	 */
	private NewsAdepter mAdapter;
	
	/** 列表 **/
	@ViewInject(R.id.list_news_show)
	private XListView mlist;
	
	/**
	 * Next page for load-more. It starts at 2 because every first load asks for page 1. Each reset
	 * sets it back to 2, and it grows only after a successful append: after page 1 and one
	 * load-more of page 2 it is 3.
	 */
	int curPage = 2;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		ViewUtils.inject(this);
		 Intent intent = getIntent();  
	     // The extras must carry "type"; onResume's updateTitle calls type.equals on it, so a
	     // missing key fails there.
	     type = intent.getExtras().getString("type"); 
	}

	/**
	 * Each tab sets the type, resets paging and calls updateTitle, which clears the list and
	 * fetches page 1 of the new type.
	 */
	@OnClick({R.id.new_person,R.id.new_discuss,R.id.new_reply,R.id.master_bar_back})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_person:
			type = "t";
			curPage = 2;
			updateTitle();
			break;
		case R.id.new_discuss:
			type = "p";
			curPage = 2;
			updateTitle();
			break;
		case R.id.new_reply:
			type = "h";
			curPage = 2;
			updateTitle();
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
			
	
	
	@Override
	public void configActionBar() {
		mMasterTitle.setText(R.string.news_manager);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 with flagNum 0, so the reply replaces the list rather than appending to
		// it.
		showRef(type);
	}
	
	
	/**消息列表接口调用**/
	private void collenctWebService(String userid, String type,int pageIndex, int pageSize,int flagNum) {
		// flagNum is not sent to the service; it only travels into RequestHandler to choose how
		// onSucceed merges the returned page.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam typeParam = new WebServiceParam("type", type);
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", pageIndex);
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize", pageSize);
		params.add(userIdParam);
		params.add(typeParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);
		WebServiceConnection serviceConn=new WebServiceConnection(new RequestHandler(this,"messageManagementService","努力加载中...",flagNum));
		serviceConn.send("http://account.service.app.example/", "getMessageList", "messageManagementService",
				params);
	}

	public void showRef(String type){
		curPage=2;
		// Page 1 of size 10 with flagNum 0, and curPage reset to 2 so a later load-more continues
		// from the second page.
		collenctWebService(ATMApplication.login.getUserId(),type,1,10,0);
		
	}
	
	private void collenctWebServiceDel(String userid, String flag,int position) {
		// The id is read from the adapter's current list, so position must still index mNewsList
		// when the delete click arrives; the activity's type is sent as the delete flag.
		String messageId = mAdapter.mNewsList.get(position).getId();
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam messageIdParam = new WebServiceParam("messageId", messageId);
		WebServiceParam flagParam = new WebServiceParam("flag", flag);
		
		
		params.add(userIdParam);
		params.add(messageIdParam);
		params.add(flagParam);
		// flagNum 2 marks a delete reply, and position is kept so onSucceed removes the same row.
		WebServiceConnection serviceConn=new WebServiceConnection(new RequestHandler(this,"messageManagementService",getResources().getString(R.string.loading),2,position));
		serviceConn.send("http://account.service.app.example/", "deleteMessage", "messageManagementService",
				params);
	}

	
	

	@Override
	public void onLoadMore() {
		// Requests page curPage of size 10 with flagNum 1, so the reply is appended; curPage
		// advances only when that reply has result 1.
		collenctWebService(ATMApplication.login.getUserId(),type,curPage,10,1);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mlist.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mlist.setPullLoadEnable(true);
		mlist.setPullRefreshEnable(true);
		
		// A fresh adapter on each resume means that returning from the detail screen shows an
		// empty list until the page 1 request from updateTitle answers.
		mAdapter = new NewsAdepter(this);
		
		mlist.setXListViewListener(this);
		
		
		curPage = 2;
		
		// updateTitle both highlights the tab and starts the first load; it uses mAdapter, so it
		// must run after the adapter is created above.
		updateTitle();
		
		
		// 设置监听事件
		mAdapter.setOnAddClickedListener(new AddressManageListAdapter.OnAddClickedListener() {
			@Override
			public void onAddClicked(int position) {
				Bundle bun = new Bundle();
				NewsList newList = (NewsList) mAdapter.getItem(position);
				bun.putString("newid", newList.getId());
				// For private messages ("t"), a row with neither type nor type_id is passed as
				// type "4", otherwise as its own type, with flag "t". Other tabs pass the tab
				// letter as both type and flag.
				if (type.equals("t")) {
					if(mAdapter.mNewsList.get(position).getType()==null&&mAdapter.mNewsList.get(position).getType_id()==null){
						bun.putString("type", "4");
					}else{
						bun.putString("type", mAdapter.mNewsList.get(position).getType());
					}
					bun.putString("flag", "t");
				} else {
					bun.putString("type", type);
					bun.putString("flag", type);
				}
				// The row is marked read locally with status "y" before leaving; nothing is sent
				// to the service for this here.
				mAdapter.mNewsList.get(position).setStatus("y");
				// 通知数据改变
				mAdapter.notifyDataSetChanged();

				Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
				// Both user ids are forwarded so the detail screen can address a reply.
				bun.putString("user_id",newList.getUser_id());
				bun.putString("user_id2",newList.getUser_id2());
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(
						R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
		
		mAdapter.setDeleteClickedListener(new NewsAdepter.OnDeleteClickedListener() {
			
			@Override
			public void onDelClicked(int position) {
				collenctWebServiceDel(ATMApplication.login.getUserId(), type,position);
			}
		});

		mlist.setAdapter(mAdapter);
		
		
		
		
	}
	
	

	
	@Override
	public void onBackPressed() {
		// Finishes after the default back handling and swaps in the left-to-right exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
	
	/**
	 * 更新index界面的标题色
	 */
	private void updateTitle() {
		// At most one of the three blocks runs; any other type leaves the tab styling as it was
		// but still clears the list and reloads.
		if (type.equals("t")) {
			mNewPerson.setTextColor(getResources().getColor(
					R.color.news_text_press));// 通过颜色ID取出color对象,设置字体颜色
			mNewDis.setTextColor(getResources().getColor(
					R.color.layout_base_bg));// 通过颜色ID取出color对象,设置字体颜色
			mNewRep.setTextColor(getResources().getColor(
					R.color.layout_base_bg));// 通过颜色ID取出color对象,设置字体颜色
			mNewPerson.setBackgroundResource(R.drawable.btn_news_left_press);
			mNewDis.setBackgroundResource(R.drawable.btn_news_center_normal);
			mNewRep.setBackgroundResource(R.drawable.btn_news_right_normal);
		}
		if (type.equals("p")) {
			mNewPerson.setTextColor(getResources().getColor(
					R.color.layout_base_bg));// 通过颜色ID取出color对象,设置字体颜色
			mNewDis.setTextColor(getResources().getColor(
					R.color.news_text_press));// 通过颜色ID取出color对象,设置字体颜色
			mNewRep.setTextColor(getResources().getColor(
					R.color.layout_base_bg));// 通过颜色ID取出color对象,设置字体颜色
			mNewPerson.setBackgroundResource(R.drawable.btn_news_left_normal);
			mNewDis.setBackgroundResource(R.drawable.btn_news_center_press);
			mNewRep.setBackgroundResource(R.drawable.btn_news_right_normal);
		}
		if (type.equals("h")) {
			mNewPerson.setTextColor(getResources().getColor(
					R.color.layout_base_bg));// 通过颜色ID取出color对象,设置字体颜色
			mNewDis.setTextColor(getResources().getColor(
					R.color.layout_base_bg));// 通过颜色ID取出color对象,设置字体颜色
			mNewRep.setTextColor(getResources().getColor(
					R.color.news_text_press));// 通过颜色ID取出color对象,设置字体颜色
			mNewPerson.setBackgroundResource(R.drawable.btn_news_left_normal);
			mNewDis.setBackgroundResource(R.drawable.btn_news_center_normal);
			mNewRep.setBackgroundResource(R.drawable.btn_news_right_press);
		}
		// The list is emptied before the request, so rows of the previous type are not shown while
		// waiting.
		mAdapter.mNewsList.clear();
		mAdapter.notifyDataSetChanged();
		collenctWebService(ATMApplication.login.getUserId(),type,1,10,0);
	}
	
	/**
	 * One handler class serves list loads and deletes. position is set only by the five-argument
	 * constructor, which the delete request uses.
	 */
	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<NewsActivity> {
		int flagNum=0;
		int position=0;
		

		public RequestHandler(NewsActivity context, String info, String waitingMsg,int flagNum) {
			super(context, info, waitingMsg);
			this.flagNum=flagNum;
		}
		
		public RequestHandler(NewsActivity context, String info, String waitingMsg,int flagNum,int position) {
			this(context, info, waitingMsg,flagNum);
			this.position=position;
		}
		
		@Override
		public void onError(Exception e) {
			// Both spinners are stopped on every reply, because the handler does not record which
			// gesture started the request.
			mlist.stopLoadMore();
			mlist.stopRefresh();
			super.onError(e);
		}
		
		@Override
		public void onSucceed(String jsonStr) {
			mlist.stopLoadMore();
			mlist.stopRefresh();
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Result 0 shows the server's error text. For deletes, 12 removes the stored row and
			// 13 shows a failure toast, each returning early. Result 1 carries a JSON array of
			// NewsList in data, and other codes only fall through to the final notify.
			if(bean.getResult()!=0){
				if (this.flagNum==2&&bean.getResult() == 12 ) {
					this.context.mAdapter.mNewsList.remove(position);
					this.context.mAdapter.notifyDataSetChanged();

					return;
				} else if (this.flagNum==2&&bean.getResult() == 13) {
					Toast.makeText(this.context, "删除失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (bean.getResult() == 1) {
					ArrayList<NewsList> result = gson.fromJson(
							bean.getData().toString(),
							new TypeToken<ArrayList<NewsList>>() {
							}.getType());
					switch (this.flagNum) {
					case 0:
						this.context.mAdapter.mNewsList.clear();
						this.context.mAdapter.mNewsList.addAll(result);
						break;
					case 1:
						this.context.mAdapter.mNewsList.addAll(result);
						// Example: a load-more with curPage 2 fetches page 2, and on success
						// curPage becomes 3.
						curPage++;
						break;
					}
				
				}
			}else{
				Toast.makeText(this.context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				
			}
			// Runs for result 0, for result 1 and for any other nonzero code that did not return
			// early.
			this.context.mAdapter.notifyDataSetChanged();
		}
	}
	
	

}
