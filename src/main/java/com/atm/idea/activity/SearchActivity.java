/*
 * Searches by name against a remote search service and shows the results in a pull-to-refresh
 * XListView backed by SearchAdepter. The search button and pull-to-refresh both ask for page 1
 * with flag 0, which replaces the list, and reset curPage to 2. Pull-up load-more asks for curPage
 * with flag 1, which appends, and curPage advances only when that page succeeds. Tapping a row
 * opens a goods detail or a creative detail screen, chosen by the row's status letter.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AddressManageListAdapter;
import com.atm.idea.adpter.SearchAdepter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.SearchDetail;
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
import java.util.List;

/**
 * 功能：搜索界面
 */
public class SearchActivity extends ActionBarActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.btn_search)
    private Button mBtnSearch;
    @ViewInject(R.id.ed_search)
    private EditText mETSearch;
    @ViewInject(R.id.img_search)
    private ImageView mImgSearch;
    @ViewInject(R.id.tv_search)
    private TextView mTvSearch;
    @ViewInject(R.id.search_name)
    private TextView mTvSearchName;
    @ViewInject(R.id.master_bar_title)
    private TextView mTvAcBarTitle;
    @ViewInject(R.id.master_bar_back)
     private Button mBtnBack;
    @ViewInject(R.id.serach_list)
    private XListView list;
    /**
     * Status of the last tapped row, overwritten on every tap.
     */
    private String type;
    private SearchAdepter mAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        list.setXListViewListener(this);
        mAdapter = new SearchAdepter(this);
        // Both gestures are enabled; the listener callbacks onRefresh and onLoadMore do the
        // requests.
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(true);
        list.setAdapter(mAdapter);
        list.setXListViewListener(this);
        mAdapter.setOnAddClickedListener(new AddressManageListAdapter.OnAddClickedListener() {
            @Override
            public void onAddClicked(int position) {
                // Routing by status: "y" opens ZZYFDetailActivity, while "h", "t" and "c" open
                // ShopDetailActivity. Only "c" sets coinsFlag true. "0", "z", "1" and "2" open
                // CreativeDetailActivity with whose "other" and empty userid and win. Any other
                // status does nothing.
                type = mAdapter.mSearchList.get(position).getStatus();
                if ("y".equals(type) || "h".equals(type) || "t".equals(type) || "c".equals(type)) {
                    Intent intent = new Intent(SearchActivity.this, "y".equals(type) ? ZZYFDetailActivity.class : ShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    if ("y".equals(type) || "h".equals(type) || "t".equals(type)) {
                        bundle.putString("goodsId", mAdapter.mSearchList.get(position).getId());
                        bundle.putBoolean("coinsFlag", false);
                    }
                    if ("c".equals(type)) {
                        bundle.putString("goodsId", mAdapter.mSearchList.get(position).getId());
                        bundle.putBoolean("coinsFlag", true);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                } else if ("0".equals(type) || "z".equals(type) || "1".equals(type) || "2".equals(type)) {
                    Intent intent = new Intent(SearchActivity.this, CreativeDetailActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("ideaId", mAdapter.mSearchList.get(position).getId());
                    bd.putString("whose", "other");
                    bd.putString("userid", "");
                    bd.putString("win", "");
                    intent.putExtras(bd);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
    }

    @Override
    public void configActionBar() {
        // The title-bar back button is hidden, so the system back key is the visible way to leave.
        mBtnBack.setVisibility(View.GONE);
        mTvAcBarTitle.setText("搜 索");
    }

    @OnClick({R.id.btn_search, R.id.master_bar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search: {//搜索
                // An empty field shows a toast and sends nothing. Otherwise page 1 is requested
                // with flag 0, and curPage is reset to 2 so that the next load-more asks for the
                // page after it.
                if (mETSearch.getText().toString() != null && !mETSearch.getText().toString().equals("")) {
                    curPage = 2;
                    connWebservice(mETSearch.getText().toString(), 1, 0);
                } else {
                    Toast.makeText(this, "请填写搜索条件", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.master_bar_back:{
                onBackPressed();
            }
        }
    }

    /**
     * Next page index for load-more. Example: a search loads page 1, load-more asks for 2, and
     * success makes it 3.
     */
    int curPage = 2;
    //搜索
    private void connWebservice(String searchName, int pageIndex, int flaq) {
        List<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam searchName1 = new WebServiceParam("name", searchName);
        WebServiceParam pageIndex1 = new WebServiceParam("pageIndex", pageIndex);
        WebServiceParam pageSize = new WebServiceParam("pageSize", 10);
        params.add(searchName1);
        params.add(pageIndex1);
        params.add(pageSize);
        WebServiceConnection conn = new WebServiceConnection(
                new RequestHandler(this, "searchService", getResources().getString(R.string.loading), flaq));
        conn.send("http://ideamall.service.cytxw.lingnet.com", "search", "searchService", params);
    }

    @Override
    public void onRefresh() {
        // Same request as the search button, but it sends the current text without the empty
        // check.
        curPage = 2;
        connWebservice(mETSearch.getText().toString(), 1, 0);
    }

    @Override
    public void onLoadMore() {
        //加载下页数据
        connWebservice(mETSearch.getText().toString(), curPage, 1);
    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<SearchActivity> {
        /**
         * 0 for a fresh search or refresh, 1 for load-more, as passed through connWebservice.
         */
        int flagNum = 0;

        public RequestHandler(SearchActivity context, String flag, String waitingMsg, int num) {
            super(context, flag, waitingMsg);
            this.flagNum = num;
        }

        @Override
        public void onError(Exception error) {
            list.stopLoadMore();
            list.stopRefresh();
            super.onError(error);
        }

        @Override
        public void onSucceed(String result) {
            super.onSucceed(result);
            list.stopLoadMore();
            list.stopRefresh();
            Gson gson = new Gson();
            BaseBean baseBean = gson.fromJson(result, BaseBean.class);
            if (baseBean.getResult() == 1) {
                List<SearchDetail> searchDetails = gson.fromJson(baseBean.getData().toString(), new TypeToken<List<SearchDetail>>() {
                }.getType());
                // Example: with 10 rows shown and curPage 2, a load-more reply of 10 rows gives 20
                // rows and curPage 3. A refresh reply replaces all rows instead.
                switch (flagNum) {
                    case 0: {//刷新
                        mAdapter.mSearchList.clear();
                        mAdapter.mSearchList.addAll(searchDetails);
                        break;
                    }
                    case 1: {//加载下页数据
                        mAdapter.mSearchList.addAll(searchDetails);
                        curPage++;
                    }
                    break;
                    default:
                        break;
                }
            } else {
                // A failed fresh search clears the old rows so earlier results are not shown under
                // the new query. A failed load-more keeps the rows and leaves curPage unchanged.
                if (flagNum == 0) mAdapter.mSearchList.clear();//新的搜索没有结果
                Toast.makeText(context, baseBean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
            }
            // Runs after every successful reply, including a server error, so a cleared list is
            // redrawn too.
            mAdapter.notifyDataSetChanged();
        }
    }
}
