/*
 * Shows a paged, pull-to-refresh list of comments for either a goods item or an idea, chosen by
 * the "shopFlag" intent extra, and lets the logged-in user post a top-level comment or reply to a
 * tapped comment. onCreate builds the adapter and loads page 1 through connWebService, and the
 * list's pull gestures call onRefresh and onLoadMore, which reuse that request with other page
 * numbers. Each request carries a RequestHandler whose flagNum tells onSucceed whether to replace
 * the list (0), append a page (1), or read the reply to a posted idea comment (-1) or goods
 * comment (-2). A posted comment is inserted into the adapter's list at once, and page 1 is
 * reloaded when the server accepts it.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.CommentAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cygl.Comment;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentActivity extends ActionBarActivity implements XListView.IXListViewListener{
	@ViewInject(R.id.commentlist)
	private XListView mCommentList;
	@ViewInject(R.id.comment_tv_submat)
	private Button mCommentBtn;
	@ViewInject(R.id.comment_submat)
	private Button mCommentBtnSubmat;
	@ViewInject(R.id.comment_root)
	private View mActivityRootView;
	@ViewInject(R.id.comment_tv_linelayout)
	private LinearLayout mCommentLayout;
	@ViewInject(R.id.comment_linlayout)
	private LinearLayout mSubmatLayout;
	@ViewInject(R.id.comment_et) 
	private EditText mCommentEdit;
	@ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    private CommentAdapter mAdapter;
    /**
     * Author id from the "autherId" extra, sent as "userId" on idea comments; it is only set in
     * idea mode.
     */
    private String createId;
    private String ideaOrGoodId;
    /**
     * 1 means the next submit replies to the comment at position. 0 means a new top-level comment,
     * which is also what a submit with no item tapped sends.
     */
    private int type = 0;
    /**
     * Adapter index of the comment last tapped; a reply is inserted at position + 1 so it appears
     * right below its parent.
     */
    private int position = 0;
    /**
     * Next page onLoadMore asks for. It starts at 2 because onCreate and onRefresh load page 1,
     * and only a successful append advances it, so a failed load-more retries the same page.
     */
    private int curPage = 2;
    private int pageSize = 10;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    /**
     * Set once in initModels; it picks the endpoint, the id parameter name and the adapter flag
     * for every request.
     */
    private boolean shopFlag = false;//商品评论标示
	/**
	 * Plays the left-to-right slide as the screen closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		initModels(getIntent());
		// Tapping a row's left part switches the next submit to reply mode for that row. Replying
		// to one's own comment hides the input bar and shows a toast instead of opening the
		// keyboard, though type stays 1.
		mAdapter.setOnItemClickedListener(new ShopListAdapter.OnItemClickedListener() {
			@Override
			public void rightItemClicked(int id) {
			}
			@Override
			public void leftItemClicked(int id) {
				position = id;
				type = 1;
				mSubmatLayout.setVisibility(View.VISIBLE);
				mCommentEdit.setFocusable(true);
				mCommentEdit.setText("");
				mCommentEdit.setFocusableInTouchMode(true);
				mCommentEdit.requestFocus();
	            Comment parentComment = (Comment) mAdapter.getItem(position);
	            // userId1 of a loaded comment is its author, so this compares the author with the
	            // logged-in user.
	            if(ATMApplication.login.getUserId().equals(parentComment.getUserId1())){
	            	mCommentLayout.setVisibility(View.GONE);
	            	Toast.makeText(CommentActivity.this, "不能回复自己的评论", Toast.LENGTH_SHORT).show();
	            }else{
	            	mCommentLayout.setVisibility(View.VISIBLE);
	            	((InputMethodManager)CommentActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE)).
					toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	            }
			}
		});
		
		mCommentList.setAdapter(mAdapter);
		mCommentList.setXListViewListener(this); 
	}
	
	/**
	 * Uses the list and title views, so it must run after ViewUtils.inject; it also creates the
	 * adapter that onCreate then configures. Goods mode reads "goodsId" and sets adapter flag 0;
	 * idea mode reads "ideaId" and "autherId" and sets flag 1.
	 */
	private void initModels(Intent intent) {
		Bundle bundle = intent.getExtras();
		mAdapter = new CommentAdapter(this);
		mCommentList.setPullLoadEnable(true);
		mCommentList.setPullRefreshEnable(true);
		if(bundle != null){
			String title = bundle.getString("title");
			mMasterTitle.setText(title);
		}
		shopFlag = bundle.getBoolean("shopFlag", false);
		if(shopFlag){
			ideaOrGoodId = bundle.getString("goodsId");
			mAdapter.setFlag(0);
		}else{
			ideaOrGoodId = bundle.getString("ideaId");
			createId = bundle.getString("autherId");
			mAdapter.setFlag(1);
		}
		// Page 1 gives flagNum 0 in connWebService, so this response replaces the list.
		connWebService(ideaOrGoodId,1);
	}

	/**
	 * The label depends on shopFlag, so it matches the mode only when this runs after initModels.
	 */
	@Override
	public void configActionBar() {
        mBtnBack.setVisibility(View.VISIBLE);
        if(shopFlag){
        	mMasterTitle.setText("商品评论");
        }else{
        	mMasterTitle.setText("创意评论");
        }
	}

	@OnClick({R.id.master_bar_back,R.id.comment_tv_submat,R.id.comment_submat})
	public  void onClick(View v){
		if(v.getId() == R.id.master_bar_back){
			onBackPressed();
		}
		// Submit: empty text is rejected with a toast; otherwise type decides between a reply and
		// a new comment.
		if(v.getId() == R.id.comment_tv_submat){
			String  text = mCommentEdit.getText().toString();
			if(text == null || text.equals("")){
				Toast.makeText(CommentActivity.this, R.string.cypl_sub_null, Toast.LENGTH_SHORT).show();
				return;
			}
			Comment comment;
			// Reply: in the local item the "1" fields describe the comment being answered and the
			// "2" fields the replier. Idea replies send the idea author as userId, the parent
			// author as commentId1, the replier as commentId2 and the parent's id as pid; goods
			// replies send the parent author as userId, the replier as userId2 and the parent id
			// as p_id.
			if(type == 1){ 
				comment = new Comment();
				String content = mCommentEdit.getText().toString();
				comment.setComment(content);
				String date = dateFormat.format(new Date());
				comment.setTime(date);
				Comment parentComment = (Comment) mAdapter.getItem(position);
				//回复评论
				if(shopFlag){
					commentWebShopService(ideaOrGoodId,content,parentComment.getUserId1(),ATMApplication.login.getUserId(),parentComment.getCommentId());
				}else{
					commentWebIdeaService(ideaOrGoodId,createId,content,parentComment.getUserId1(),ATMApplication.login.getUserId(),parentComment.getCommentId());
				}
				comment.setNickname2(ATMApplication.login.getUsername());
				comment.setNickname1(parentComment.getNickname1());
				comment.setUserGrade2(ATMApplication.login.getUser_grade());
				comment.setUserGrade1(parentComment.getUserGrade1());
				// Shown before the server answers; the page-1 reload after a successful post
				// replaces the list with server data.
				mAdapter.mCommentList.add(position + 1, comment);
				mAdapter.notifyDataSetChanged();
			}else{
				comment = new Comment();
				String content = mCommentEdit.getText().toString();
				comment.setComment(content);
				String date = dateFormat.format(new Date());
				comment.setTime(date);
				comment.setNickname1(ATMApplication.login.getUsername());
				comment.setUserGrade1(ATMApplication.login.getUser_grade());
				comment.setUserId1(ATMApplication.login.getUserId());
				//评论
				if(shopFlag){
					commentWebShopService(ideaOrGoodId,content,ATMApplication.login.getUserId(),"","");
				}else{
					commentWebIdeaService(ideaOrGoodId,createId,content,ATMApplication.login.getUserId(),"","");
				}
				mAdapter.mCommentList.add(0, comment);
				mAdapter.notifyDataSetChanged();
			}
			((InputMethodManager) CommentActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(CommentActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// type is not reset here, so another submit without pressing comment_submat replies to
			// the same position again.
			mCommentLayout.setVisibility(View.GONE);
		}
		// Opens the input for a top-level comment: type 0, empty text, both layouts visible and
		// the keyboard toggled on.
		if(v.getId() == R.id.comment_submat){
			type = 0;
			mCommentEdit.setText("");
			mSubmatLayout.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.VISIBLE);
			mCommentEdit.setFocusable(true);
			mCommentEdit.setFocusableInTouchMode(true);
			mCommentEdit.requestFocus();
			((InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE)).
				toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			if(!"".equals(mCommentEdit.getText().toString())){
				Comment mComment = new Comment();
				String content = mCommentEdit.getText().toString();
				mComment.setComment(content);
				String date = dateFormat.format(new Date());
				mComment.setTime(date);
				mComment.setNickname1("demo_user");
				mComment.setUserGrade1("7");
				mAdapter.mCommentList.add(mComment);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Loads one page of comments. Page 1 uses flagNum 0 (replace) and any later page uses 1
	 * (append). For example, onLoadMore with curPage 3 sends pageIndex 3 and pageSize 10, and its
	 * rows are appended.
	 */
	private void connWebService(String ideaOrGoodsId,int pageNum) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam ideaIdParam;
		if(shopFlag){
			ideaIdParam = new WebServiceParam("goodsId", ideaOrGoodsId);
		}else{
			ideaIdParam = new WebServiceParam("ideaId", ideaOrGoodsId);
		}
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", Integer.valueOf(pageNum));
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize", Integer.valueOf(pageSize));
		params.add(ideaIdParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);
		int flagNum = 0;
		if(pageNum>1){
			flagNum = 1;
		}
		if(shopFlag){
			new WebServiceConnection(new RequestHandler(CommentActivity.this, "goodsService",
					this.getString(R.string.loading),flagNum)).send("http://shop.service.example/",
							"getGoodsCommentList",
							"goodsService", params);
		}else{
			new WebServiceConnection(new RequestHandler(CommentActivity.this, "ideaShowService",
					"努力冲击中...",flagNum)).send("http://account.service.example/",
							"getIdeaCommentList",
							"ideaShowService", params);
		}
	}

    /**
     * Handler flag -1 makes onSucceed show the success toast and reload page 1 when the result is
     * 1 or 41.
     */
    private void commentWebIdeaService(String ideaId,String userId,String comment,String commentId1,String commentId2,String pid) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaIdParam= new WebServiceParam("ideaId",ideaId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userId);
        WebServiceParam commentParam = new WebServiceParam("comment", comment);
        WebServiceParam commentId1Param = new WebServiceParam("commentId1", commentId1);
        WebServiceParam commentId2Param = new WebServiceParam("commentId2", commentId2);
        WebServiceParam pidParam = new WebServiceParam("pid", pid);
        params.add(ideaIdParam);
        params.add(userIdParam);
        params.add(commentParam);
        params.add(commentId1Param);
        params.add(commentId2Param);
        params.add(pidParam);
        new WebServiceConnection(new RequestHandler(CommentActivity.this, "ideaShowService",
                "努力冲击中...", -1)).send("http://account.service.example/", "comment", "ideaShowService", params);
    }
    /**
     * Handler flag -2 makes onSucceed accept only result 18. The parent id is sent as "p_id" here,
     * not "pid".
     */
    private void commentWebShopService(String goodsId,String comment,String userId,String userId2,String pid) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam goodsIdParam= new WebServiceParam("goodsId",goodsId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userId);
        WebServiceParam commentParam = new WebServiceParam("comment", comment);
        WebServiceParam userId2Param = new WebServiceParam("userId2", userId2);
        WebServiceParam pidParam = new WebServiceParam("p_id", pid);
        params.add(goodsIdParam);
        params.add(userIdParam);
        params.add(commentParam);
        params.add(userId2Param);
        params.add(pidParam);
        new WebServiceConnection(new RequestHandler(CommentActivity.this, "goodsService",
                this.getString(R.string.loading), -2)).send("http://shop.service.example/", "comment", "goodsService", params);
    }
	/**
	 * Resets curPage before reloading page 1 so the next load-more continues from page 2.
	 */
	@Override
    public void onRefresh() {
		curPage = 2;
    	connWebService(ideaOrGoodId,1);
    }
    @Override
    public void onLoadMore() {
    	connWebService(ideaOrGoodId,curPage);
    }
    
    /**
     * Inner class, so it can reach mCommentList, connWebService and curPage; it reaches the
     * adapter through context, the activity given to the constructor.
     */
    @SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<CommentActivity> {
    	
    	int flagNum = 0;
		public RequestHandler(CommentActivity activity, String flag, String waitingMsg,int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}
		@Override
		public void onError(Exception e) {
			super.onError(e);
			// Both are stopped because either pull indicator may be the active one.
			mCommentList.stopRefresh();
			mCommentList.stopLoadMore();
		}
		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			mCommentList.stopRefresh();
			mCommentList.stopLoadMore();
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Goods comment responses are handled first and return, since their success code
			// differs from the list and idea codes.
			if(flagNum == -2){
				if(bean.getResult() == 18){
					Toast.makeText(context, "评论成功!", Toast.LENGTH_SHORT).show();
					connWebService(ideaOrGoodId,1);
				}else{
					Toast.makeText(context, "评论失败!", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// Results 1 or 41 count as success for list loads and idea comments.
			if (bean.getResult() == 1 || bean.getResult() == 41) {
				if(flagNum == -1){
					Toast.makeText(context, R.string.cypl_sub_success, Toast.LENGTH_SHORT).show();
					connWebService(ideaOrGoodId,1);
					return;
				}
				if (bean.getData() != null) {
					// The data element is turned back into text and parsed as a list of Comment.
					ArrayList<Comment> result = gson.fromJson(bean.getData()
							.toString(), new TypeToken<ArrayList<Comment>>() {
					}.getType());
					// With flagNum 0 the list is replaced; with 1 the page is appended and curPage
					// goes up, e.g. from 2 to 3 after page 2 arrives.
					switch (flagNum) {
					case 0:
						context.mAdapter.mCommentList.clear();
						context.mAdapter.mCommentList.addAll(result);
						break;
					case 1:
						context.mAdapter.mCommentList.addAll(result);
						curPage++;
						break;
					default:
						break;
					}
					context.mAdapter.notifyDataSetChanged();
				}
			} else if (bean.getData() == null && bean.getResult() == 0) {
				Toast.makeText(context, "无更多数据", Toast.LENGTH_SHORT).show();
			}
		}
    }
}
