/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by one of five states
 * picked from a drop-down popup, and handles opening, deleting and confirming receipt of an order.
 * Every request goes through connWebservice, connWebserviceDel or connWebServiceBtn, and each
 * builds a RequestHandler whose flag tells onSucceed what to do with the reply. The flag 0 reloads
 * page 1 and 1 appends the next page, while 2, 3 and -3 handle delete and confirm-receipt replies.
 * The static mCurStateFlag picks the status code sent to the service, the popup label and the
 * extras passed to the detail screen. mCurPage tracks the next page for load-more.
 */
package com.atm.idea.fragment.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.CommentActivity;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.activity.MyFavrtActivity;
import com.atm.idea.activity.OrderDetailActivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.activity.ShopCarActivity;
import com.atm.idea.adpter.AddressManageListAdapter;
import com.atm.idea.adpter.DDGLAdapter;
import com.atm.idea.adpter.SpinnerAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.OrderManager;
import com.atm.idea.widgt.ATMDialog;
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

public class OrderManagerFragment extends BaseFragment implements XListView.IXListViewListener
{
    /**
     * Index 0 to 4 into mOrderStateValue and mListshow, which hold the same order. Being static,
     * it keeps the chosen state when the fragment is rebuilt; only the back button resets it to 0.
     */
    public static int mCurStateFlag = 0;
    /**
     * Status codes sent as orderStatus, one per label in initShow; for example index 3 ("退换货")
     * sends "t".
     */
    private String[] mOrderStateValue = { "y", "p", "s", "t","presell" };
    private PopupWindow mPopupWindow;
    @ViewInject(R.id.et_spinner)
    private TextView mTextView;
    @ViewInject(R.id.imgView)
    private ImageView mImgView;
    @ViewInject(R.id.linear_spinner)
    private LinearLayout mSpinnerLayout;
    private ArrayList<String> mListshow;
    private SpinnerAdapter mStateAdapter;
    OrderManagerActivity mOrderManagerActivity;
    @ViewInject(R.id.ddgl_list)
    public XListView mList;
    private DDGLAdapter mAdapter;
    /**
     * Next page for load-more. Every reload fetches page 1 and sets this to 2, and it only
     * advances when a load-more reply brings data.
     */
    int mCurPage = 2;
    /**
     * Position of the row whose receipt was last confirmed; it is copied from the handler before
     * the list is reloaded.
     */
    int mPosition;
    /**
     * Goods id of the last confirmed order, read later when the user taps the review button in the
     * dialog.
     */
    String mGoodsId;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_order, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Injection must run before initShow and configActionBar, which use the @ViewInject fields
        // and would hit nulls otherwise.
        ViewUtils.inject(this, getActivity());
        // Set before initShow, because SpinnerAdapter and later every request are built with this
        // activity.
        mOrderManagerActivity = (OrderManagerActivity) getActivity();
        initShow();
        mAdapter = new DDGLAdapter(mOrderManagerActivity);
        mList.setPullLoadEnable(true);
        mList.setPullRefreshEnable(true);
        mList.setAdapter(mAdapter);
        mList.setXListViewListener(this);
        // 订单详情点击监听器
        mAdapter.setOnAddClickedListener(new AddressManageListAdapter.OnAddClickedListener()
        {
            @Override
            public void onAddClicked(int position)
            {
                Bundle mBun = new Bundle();
                // The row position picks a key from mMapHelperList, and that key maps to the list
                // of OrderManager entries making up this order.
                List<OrderManager> mOrderList = mAdapter.mOrderListMap.get(mAdapter.mMapHelperList.get(position));
                //根据订单类型和状态跳详情
                switch (mCurStateFlag)
                {
                case 0:
                    mBun.putString("status", "p");
                    mBun.putString("statuShow", "y");
                    break;
                case 1:
                    mBun.putString("status", "p");
                    mBun.putString("statuShow", "p");
                    break;
                case 2:
                    mBun.putString("status", "p");
                    mBun.putString("statuShow", "s");
                    break;
                case 3:
                    mBun.putString("status", "pt");
                    mBun.putString("statuShow", "t");
                    break;
                case 4:
                    mBun.putString("status", "presell");
                    mBun.putString("statuShow", "presell");
                    break;
                default:
                    break;
                }
                // The entries are copied into an ArrayList because putParcelableArrayList only
                // takes ArrayList.
                ArrayList<OrderManager> mArrayOrder = new ArrayList<OrderManager>();
                mArrayOrder.addAll(mOrderList);
                mBun.putParcelableArrayList("list", mArrayOrder);
                Intent intent = new Intent(mOrderManagerActivity, OrderDetailActivity.class);
                intent.putExtras(mBun);
                startActivity(intent);
                mOrderManagerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
        // 删除订单监听器
        mAdapter.setDeleteClickedListener(new DDGLAdapter.OnDeleteClickedListener()
        {

            @Override
            public void onDelClicked(int position)
            {
                connWebserviceDel(position, "goods");
            }

        });
        // 确认收货监听
        mAdapter.setCommfitClickedListener(new DDGLAdapter.OnCommfitClickedListener()
        {

            @Override
            public void onComClicked(int position)
            {
                // Only the last entry of the row's group decides the request. Status "f" sends
                // type "common" with flag 3, which opens the review dialog on success. Any other
                // status sends "h" with flag -3, which only shows a toast.
                OrderManager order = mAdapter.mOrderListMap.get(mAdapter.mMapHelperList.get(position)).getLast();
                String status = order.getStatus();
                if ("f".equals(status))
                {
                    connWebServiceBtn(order.getOrderId(), "common", 3, position);
                }
                else
                {
                    connWebServiceBtn(order.getOrderId(), "h", -3, position);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onActivityCreated, so mStateAdapter already exists. The label is reset from
        // the static flag and page 1 of that state is fetched, which reloads the list every time
        // the screen comes back.
        mCurPage = 2;
        mTextView.setText((String) mStateAdapter.getItem(mCurStateFlag));
        connWebservice(ATMApplication.login.getUserId(), mOrderStateValue[mCurStateFlag], 1, 10, 0);
    }

    public void initShow()
    {
        mListshow = new ArrayList<String>();
        mListshow.add("未完成");
        mListshow.add("待收货");
        mListshow.add("已收货");
        mListshow.add("退换货");
        mListshow.add("预售订单");
        mStateAdapter = new SpinnerAdapter(mOrderManagerActivity, mListshow);
        // The first label shows until onResume replaces it with the one for mCurStateFlag.
        mTextView.setText((String)mStateAdapter.getItem(0));
        mSpinnerLayout.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v)
            {
                showWindow(mSpinnerLayout, mTextView, mImgView);
            }
        });
        // Needs the injected action bar views, so it must stay after ViewUtils.inject.
        configActionBar();
    }

    @SuppressLint("InflateParams")
    public void showWindow(View anchor, final TextView txt, final ImageView imageView)
    {
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(mOrderManagerActivity)
                .inflate(R.layout.spinner_down, null);
        ListView mListView = (ListView) mLayout.findViewById(R.id.list_spinner);
        mListView.setAdapter(mStateAdapter);
        mPopupWindow = new PopupWindow(anchor);
        // Sized to the label plus the arrow image so the drop-down lines up with the control it
        // opens from.
        mPopupWindow.setWidth(txt.getWidth() + imageView.getWidth());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets the outside-touch and focus settings dismiss the
        // window when the user taps elsewhere.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(mLayout);
        mPopupWindow.showAsDropDown(mTextView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
                txt.setText(mListshow.get(index));
                // Switching state works like a refresh: the page counter is reset and the list is
                // emptied at once so old rows don't show while page 1 of the new state loads.
                mCurStateFlag = index;
                mCurPage = 2;
                mAdapter.mOrderList.clear();
                mAdapter.notifyDataSetChanged();
                connWebservice(ATMApplication.login.getUserId(), mOrderStateValue[mCurStateFlag], 1, 10, 0);
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        });
    }
    
    /**
     * webservice请求
     */
    private void connWebservice(String userid, String orderStatus, int pageIndex, int pageSize, int flagNum)
    {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userIdParam = new WebServiceParam("userId", userid);
        WebServiceParam orderStatusParam = new WebServiceParam("orderStatus", orderStatus);
        // The period filter is read from the hosting activity, so every list request uses whatever
        // value it holds.
        WebServiceParam periodParam = new WebServiceParam("period", mOrderManagerActivity.period);
        WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", pageIndex);
        WebServiceParam pageSizeParam = new WebServiceParam("pageSize", pageSize);

        params.add(userIdParam);
        params.add(periodParam);
        params.add(orderStatusParam);
        params.add(pageIndexParam);
        params.add(pageSizeParam);
        // flagNum is passed through to the handler: 0 replaces the list with the reply, and 1
        // appends it and advances mCurPage.
        new WebServiceConnection(new RequestHandler(mOrderManagerActivity, "orderManagementService", "努力冲击中...", flagNum)).send(
                "http://account.service.orders.example/", "getOrderList", "orderManagementService", params);    
    }

    private void connWebserviceDel(int position, String orderType)
    {
        // The id comes from the last entry of the row's group, the same one the confirm-receipt
        // path uses.
        String orderId = mAdapter.mOrderListMap.get(mAdapter.mMapHelperList.get(position)).getLast().getOrderId();
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
        WebServiceParam orderTypeParam = new WebServiceParam("orderType", orderType);
        params.add(orderIdParam);
        params.add(orderTypeParam);
        // Flag 2 routes the reply to the delete branch, where 31 means deleted and 32 means
        // failed.
        new WebServiceConnection(new RequestHandler(mOrderManagerActivity, "orderManagementService", "努力冲击中...", 2, position)).send(
                "http://account.service.orders.example/", "deleteOrder", "orderManagementService", params);
    }

    /**
     * 订单管理界面确认收货
     */
    public void connWebServiceBtn(String orderId, String type, int flagNum, int position)
    {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
        WebServiceParam typeParam = new WebServiceParam("type", type);
        params.add(orderIdParam);
        params.add(typeParam);
        // flagNum is 3 or -3 from onComClicked and picks the success handling. The position is
        // kept so the flag-3 path can find the goods id.
        new WebServiceConnection(new RequestHandler(mOrderManagerActivity, "orderManagementService", getResources().getString(R.string.loading), flagNum, position)).send(
                "http://account.service.orders.example/", "finishChanging", "orderManagementService", params);

    }

    @OnClick({ R.id.master_bar_back, R.id.master_bar_collection, R.id.master_bar_shopcar,
            R.id.master_bar_history })
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.master_bar_back:
            mOrderManagerActivity.onBackPressed();
            // Reset after leaving so the next visit opens on the first state rather than the one
            // last picked.
            mCurStateFlag = 0;
            break;
        case R.id.master_bar_collection:
            Intent mIntent = new Intent();
            mIntent.setClass(mOrderManagerActivity, MyFavrtActivity.class);
            startActivity(mIntent);
            mOrderManagerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            break;
        case R.id.master_bar_shopcar:
            Intent mIntent2 = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putString("click", "another");
            mIntent2.putExtras(mBundle);
            mIntent2.setClass(mOrderManagerActivity, ShopCarActivity.class);
            startActivity(mIntent2);
            mOrderManagerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            break;
        case R.id.master_bar_history:
            // Opens the activity's side menu instead of starting a new screen.
            mOrderManagerActivity.mMenu.showRightView();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh()
    {
        // Reloads page 1 with flag 0, so the reply replaces the list rather than adding to it.
        mCurPage = 2;
        connWebservice(ATMApplication.login.getUserId(), mOrderStateValue[mCurStateFlag], 1, 10, 0);
    }

    @Override
    public void onLoadMore()
    {
        // Sends flag 1 so the reply is appended. mCurPage only rises when data comes back, so a
        // failed load-more asks for the same page again.
        connWebservice(ATMApplication.login.getUserId(), mOrderStateValue[mCurStateFlag], mCurPage, 10, 1);  
    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<OrderManagerActivity>
    {
        /**
         * Defaults to 0, so a handler built without a flag treats its reply as a first-page load.
         */
        int mFlagNum = 0;
        int mPositionId = 0;

        public RequestHandler(OrderManagerActivity activity, String flag, String waitingMsg, int flagNum)
        {
            super(activity, flag, waitingMsg);
            this.mFlagNum = flagNum;
        }

        public RequestHandler(OrderManagerActivity activity, String flag, String waitingMsg, int flagNum, int position)
        {
            this(activity, flag, waitingMsg, flagNum);
            this.mPositionId = position;
        }

        @Override
        public void onError(Exception e)
        {
            // Both list indicators are stopped on error and on success, whatever the request was,
            // so neither spinner stays on screen.
            mList.stopLoadMore();
            mList.stopRefresh();
            super.onError(e);
        }

        @Override
        public void onSucceed(String jsonStr)
        {
            mList.stopLoadMore();
            mList.stopRefresh();
            super.onSucceed(jsonStr);
            Gson gson = new Gson();
            // Every reply is first read as a BaseBean; its result code and the flag together pick
            // the branch.
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);

            // 删除订单
            if (mFlagNum == 2)
            {
                // A delete result other than 31 or 32 is not returned here and falls through to
                // the generic checks at the end.
                if (bean.getResult() == 31)
                {
                    Toast.makeText(mOrderManagerActivity, "删除订单成功!", Toast.LENGTH_LONG).show();
                    mAdapter.mOrderList.clear();
                    mAdapter.notifyDataSetChanged();
                    // 删除成功后,刷新列表
                    onRefresh();
                    return;
                }
                else if (bean.getResult() == 32)
                {
                    Toast.makeText(mOrderManagerActivity, "删除订单失败,请稍后重试!", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // 确定收货-普通
            if (mFlagNum == 3)
            {
                if (bean.getResult() == 35)
                {
                    // The dialog is created and shown before mGoodsId is set below, but its
                    // buttons only read mGoodsId when tapped, by which time it has been filled in.
                    final ATMDialog mDialog = new ATMDialog(mOrderManagerActivity, ATMDialog.DialogType.TWO_BUTTON);
                    mDialog.setDesc("感谢您在示例商城购买商品,希望您对此次购物满意,您可以对此次购物进行评价或继续浏览");
                    mDialog.setText("评价", "继续购物");
                    mDialog.setOnDialogLister(new ATMDialog.OnDialogListener()
                    {
                        
                        @Override
                        public void onConfirm()
                        {
                            mDialog.dismiss();
                            Intent mIntent = new Intent(mOrderManagerActivity, CommentActivity.class);
                            Bundle mBund = new Bundle();
                            mBund.putBoolean("shopFlag", true);
                            mBund.putString("goodsId", mGoodsId);
                            mIntent.putExtras(mBund);
                            startActivity(mIntent);
                            mOrderManagerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                        }
                        
                        @Override
                        public void onCancle()
                        {
                            mDialog.dismiss();
                            Intent mIntent = new Intent(mOrderManagerActivity, MenuActivity.class);
                            startActivity(mIntent);
                            mOrderManagerActivity.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                            // Leaving for the main menu also closes this screen, so back won't
                            // return to the order list.
                            mOrderManagerActivity.finish();
                        }
                    });
                    mDialog.show();
                    
                    // The goods id must be read from the adapter maps before the list is cleared
                    // and reloaded, while the position still points at the confirmed row.
                    mPosition = mPositionId;
                    mGoodsId = mAdapter.mOrderListMap.get(mAdapter.mMapHelperList.get(mPosition)).getLast().getGoodsId();
                    mAdapter.mOrderList.clear();
                    mAdapter.notifyDataSetChanged();
                    //确认收货成功后刷新列表
                    onRefresh();
                    return;
                }
                else if (bean.getResult() == 36)
                {
                    Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // 确定收货-其他
            if (mFlagNum == -3)
            {
                // Same result codes as the normal flow, but success only shows a toast and
                // reloads; no review is offered.
                if (bean.getResult() == 35)
                {
                    Toast.makeText(context, "确认收货成功", Toast.LENGTH_SHORT).show();
                    mAdapter.mOrderList.clear();
                    mAdapter.notifyDataSetChanged();
                    // 确认收货成功后,刷新列表
                    onRefresh();
                    return;
                }
                else if (bean.getResult() == 36)
                {
                    Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Result 1 carries the page of orders in data, which is serialised again and parsed
            // into a typed list. Only flags 0 and 1 use it; for other flags the switch does
            // nothing.
            if (bean.getResult() == 1)
            {
                ArrayList<OrderManager> result=gson.fromJson(bean.getData().toString(),
                        new TypeToken<ArrayList<OrderManager>>()
                        {
                        }.getType());
                switch (mFlagNum)
                {
                case 0:
                    mAdapter.mOrderList.clear();
                    mAdapter.mOrderList.addAll(result);
                    break;
                case 1:
                    mAdapter.mOrderList.addAll(result);
                    mCurPage++;
                    break;
                }
            }
            // An empty reply on a first-page load means the state has no orders, so the list is
            // emptied. On load-more the rows already shown are kept.
            if (bean.getResult() == 0 && bean.getData() == null)
            {
                if (mFlagNum == 0)
                {
                    mAdapter.mOrderList.clear();
                }
            }
            // Any server error text is shown whatever the flag, after the branches above have run.
            if (bean.getError() != null)
            {
                Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
            }
            // Reached on every path that didn't return early, so the list always reflects the
            // changes made above.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void configActionBar()
    {
        // Fills the action bar with the title and all four buttons, whose clicks are bound to
        // onClick.
        mMasterTitle.setText("订单管理");
        mMasterTitle.setTextSize(20);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnCollection.setVisibility(View.VISIBLE);
        mBtnShopcar.setVisibility(View.VISIBLE);
        mBtnHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * These action bar views are injected with the rest in onActivityCreated; configActionBar
     * needs them.
     */
    @ViewInject(R.id.master_bar_collection)
    private Button mBtnCollection;
    @ViewInject(R.id.master_bar_shopcar)
    private Button mBtnShopcar;
    @ViewInject(R.id.master_bar_history)
    private Button mBtnHistory;
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
}
