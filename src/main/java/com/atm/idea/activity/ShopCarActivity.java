/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list split into two tabs, "common"
 * and "ideaCoin", and sends selected items on to address management to place an order. Each tab's
 * rows are cached in map under its key, and sourceOf picks which cache the shared adapter list
 * mirrors. Fetch, delete, collect and change requests all go through RequestHandler, whose flagNum
 * tells onSucceed which branch applies. A successful fetch updates the per-tab counts, refills the
 * cache and adapter through updateList, and reapplies the select-all state. updateTextView then
 * recomputes shopId and shopPrice, which the commit button checks before leaving the page.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.ShopCarListAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.shopCar.ShopCarInfo;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the list's item-action listener (delete on the left action, collect on the right) and as
 * its refresh and load-more listener.
 */
public class ShopCarActivity extends ActionBarActivity implements ShopListAdapter.OnItemClickedListener,
        XListView.IXListViewListener {
    private ShopCarListAdapter mAdapter;
    /**
     * Key of the active tab: "common" or "ideaCoin". It selects the cache in map, the goodsType
     * sent to the server, the price format and the coinsFlag extra.
     */
    public String sourceOf = "common";

    @ViewInject(R.id.master_bar_title)
    private TextView mTvAcBarTitle;// 购物车页面标题显示于actionBar上
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;// 购物车页面返回按钮
    @ViewInject(R.id.master_bar_address)
    private Button mBtnAddress;// 收货地址跳转键
    @ViewInject(R.id.shopcar_lv)
    private XListView mListV;// 购物车列表视图
    @ViewInject(R.id.shopcar_checbox_img)
    private ImageView mImgView;// 全选商品按钮的状态视图
    @ViewInject(R.id.shopcar_checbox_btn)
    private Button mCkbSelectAll;// 全选商品按钮
    @ViewInject(R.id.shopcar_price_tv)
    private TextView mTvPrice;// 价格显示
    @ViewInject(R.id.shopcar_btn_commit)
    private Button mBtnCommit;// 订单确认提交按钮
    @ViewInject(R.id.shopcar_normal)
    private Button mBtnShopcarNormal;// 普通商品订单切换按钮
    @ViewInject(R.id.shopcar_chaungyi)
    private Button mBtnShopcarChaungyi;// 创意币商品订单切换按钮
    /**
     * Copied from the "click" extra in onCreate; the back button compares it with "another" to
     * decide between plain back navigation and reopening MenuActivity.
     */
    public String goodState;
    /**
     * Kept as strings because they are taken straight from the server's comma-separated count text
     * and appended to the tab button labels.
     */
    public String numCommon = "0";// 购物车内普通物品数量
    public String numIdeaCoin = "0";// 购物车内创意币商品数量

    /**
     * Runs after onCreate has put both caches into map, and again on every return to the page. It
     * empties both caches and the adapter so the fetch below (flagNum 0) rebuilds the active tab
     * from scratch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        map.get("common").clear();
        map.get("ideaCoin").clear();
        mAdapter.mShopCarInfoList.clear();
        mAdapter.notifyDataSetChanged();
        connWebService(sourceOf, 1, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcar);
        ViewUtils.inject(this);
        Intent intent = this.getIntent();
        Bundle mBundle = intent.getExtras();
        // Throws if the starting intent carries no extras, so callers must always pass a "click"
        // string.
        goodState = mBundle.getString("click");

        mListV.setPullLoadEnable(true);
        mListV.setPullRefreshEnable(true);
        mListV.setXListViewListener(this);
        // Load-more is enabled but its footer is hidden; onLoadMore only stops and toasts, because
        // one fetch with page size 10000 already returns the whole cart.
        mListV.mFooterView.setVisibility(View.GONE);
        mAdapter = new ShopCarListAdapter(this);
        mAdapter.setOnItemClickedListener(this);
        mListV.setAdapter(mAdapter);
        // 设置普通产品列表默认被选中
        mBtnShopcarNormal.setText(getResources().getString(R.string.shopcar_normal) + numCommon);
        mBtnShopcarChaungyi.setText(getResources().getString(R.string.shopcar_chuangyi) + numIdeaCoin);
        mBtnShopcarNormal.setTextColor(getResources().getColor(R.color.new_num_color_red));
        mBtnShopcarChaungyi.setTextColor(getResources().getColor(R.color.layout_base_bg));
        mBtnShopcarNormal.setBackgroundResource(R.drawable.cygl_btn_left_select);
        mBtnShopcarChaungyi.setBackgroundResource(R.drawable.cygl_btn_right_noselect);
        // Both caches must exist before onResume calls clear on them; onCreate always runs first,
        // so these puts come in time.
        map.put("common", new LinkedList<ShopCarInfo>());
        map.put("ideaCoin", new LinkedList<ShopCarInfo>());
    }

    /**
     * xUtils binds every listed view id to this method; each case in the switch handles one
     * button.
     */
    @OnClick({ R.id.master_bar_back, R.id.master_bar_address, R.id.shopcar_checbox_btn, 2131427571, R.id.shopcar_normal, R.id.shopcar_chaungyi, R.id.shopcar_btn_commit })
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.shopcar_normal:
            // 普通商品购物车按钮响应事件
            sourceOf = "common";
            // Applies the current select-all state to the rows still in the adapter. update(-1)
            // then swaps in the new tab's cached rows, and updateTextView totals whatever is
            // selected among them.
            if (mImgView.isSelected()) {
                for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                    mAdapter.mShopCarInfoList.get(i).setSelectFlag(true);
                }
            } else {
                for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                    mAdapter.mShopCarInfoList.get(i).setSelectFlag(false);
                }
            }
            // A nonzero flag restyles the tabs and also replaces the adapter rows with the cache
            // for the new sourceOf, starting a fetch when that cache is empty.
            update(-1);
            updateTextView();
            break;
        case R.id.shopcar_chaungyi:
            // 创意币商品购物车按钮响应事件
            sourceOf = "ideaCoin";
            if (mImgView.isSelected()) {
                for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                    mAdapter.mShopCarInfoList.get(i).setSelectFlag(true);
                }
            } else {
                for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                    mAdapter.mShopCarInfoList.get(i).setSelectFlag(false);
                }
            }
            update(-1);
            updateTextView();
            break;
        case R.id.shopcar_checbox_btn:
            // 全选按钮点击响应事件，修改选中状态
            mImgView.setSelected(!mImgView.isSelected());
            if (mImgView.isSelected()) {
                for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                    mAdapter.mShopCarInfoList.get(i).setSelectFlag(true);
                }
            } else {
                for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                    mAdapter.mShopCarInfoList.get(i).setSelectFlag(false);
                }
            }
            // 点击checkbox后更新点击按钮右边的文字数据
            updateTextView();
            // 刷新checkbox
            mAdapter.notifyDataSetChanged();
            break;
        case R.id.shopcar_btn_commit:
            // 确认交易点击事件
            if (shopId == null || "".equals(shopId)) {
                Toast.makeText(this, "请选择订单", Toast.LENGTH_SHORT).show();
                break;
            }
            if (shopPrice == null || 0 == shopPrice) {
                Toast.makeText(this, "请选择订单", Toast.LENGTH_SHORT).show();
                break;
            }
            Bundle bun2 = new Bundle();
            // The ids are rebuilt from the current selection rather than reusing shopId. Both walk
            // the same adapter list, so they agree unless the rows changed after the last total.
            bun2.putString("shopCarId", getShopId());
            bun2.putDouble("totalprice", shopPrice);
            bun2.putString("type", "my");
            if (sourceOf.equals("ideaCoin")) {
                bun2.putBoolean("coinsFlag", true);
            } else {
                bun2.putBoolean("coinsFlag", false);
            }
            bun2.putBoolean("presellFlag", false);// 页面不为预售页面改参数为默认 false
            Intent intent = new Intent();
            intent.setClass(this, AdderssManageActivity.class);
            intent.putExtras(bun2);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            break;
        case R.id.master_bar_back:
            // A value of "another" means plain back navigation. Any other value opens MenuActivity
            // with finish and mallType extras and closes this page.
            if (goodState.equals("another")) {
                onBackPressed();
            } else {
                Intent intent1 = new Intent(this, MenuActivity.class);
                intent1.putExtra("finish", true);
                intent1.putExtra("mallType", "y");
                startActivity(intent1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                finish();
            }
            break;
        case R.id.master_bar_address:
            // 收货地址点击事件
            Bundle bun = new Bundle();
            // Unlike commit, this path skips the selection check. It can pass an empty id list and
            // the last computed total to the address page.
            bun.putString("shopCarId", getShopId());
            bun.putDouble("totalprice", shopPrice);
            bun.putString("type", "my");
            if (sourceOf.equals("ideaCoin")) {
                bun.putBoolean("coinsFlag", true);
            } else {
                bun.putBoolean("coinsFlag", false);
            }
            bun.putBoolean("presellFlag", false);// 页面不为预售页面改参数为默认 false
            launchActivity(bun, AdderssManageActivity.class);
            break;

        }
    }

    /**
     * Comma-joined ids of the selected rows, set by updateTextView; null when none are selected.
     */
    private String shopId;

    /**
     * Joins the ids of the selected rows with commas and drops the trailing comma. Selected ids 12
     * and 15 build "12,15," and return "12,15"; with no selection the result is empty.
     */
    private String getShopId() {
        // 返回选定要提交订单的商品id
        String orderStr = "";
        for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
            ShopCarInfo shopCarInfo = mAdapter.mShopCarInfoList.get(i);
            if (shopCarInfo.isSelectFlag() == true) {
                orderStr += shopCarInfo.getId() + ",";
            }
        }
        return orderStr.length() <= 1 ? "" : orderStr.substring(0, orderStr.length() - 1);
    }

    /**
     * 刷新页面需要修改的视图
     * 
     * @param flag
     *            标记数据修改状态
     */
    void update(int flag) {
        if (sourceOf.equals("ideaCoin")) {
            mBtnShopcarNormal.setText(getResources().getString(R.string.shopcar_normal) + numCommon);
            mBtnShopcarChaungyi.setText(getResources().getString(R.string.shopcar_chuangyi) + numIdeaCoin);
            mBtnShopcarChaungyi.setTextColor(getResources().getColor(R.color.new_num_color_red));
            mBtnShopcarNormal.setTextColor(getResources().getColor(R.color.layout_base_bg));
            mBtnShopcarChaungyi.setBackgroundResource(R.drawable.cygl_btn_right_select);
            mBtnShopcarNormal.setBackgroundResource(R.drawable.cygl_btn_left_noselect);
        }
        if (sourceOf.equals("common")) {
            mBtnShopcarNormal.setText(getResources().getString(R.string.shopcar_normal) + numCommon);
            mBtnShopcarChaungyi.setText(getResources().getString(R.string.shopcar_chuangyi) + numIdeaCoin);
            mBtnShopcarNormal.setTextColor(getResources().getColor(R.color.new_num_color_red));
            mBtnShopcarChaungyi.setTextColor(getResources().getColor(R.color.layout_base_bg));
            mBtnShopcarNormal.setBackgroundResource(R.drawable.cygl_btn_left_select);
            mBtnShopcarChaungyi.setBackgroundResource(R.drawable.cygl_btn_right_noselect);
        }

        if (flag != 0) {
            LinkedList<ShopCarInfo> aLists = map.get(sourceOf);
            // The fetch is asynchronous, so the adapter is first filled from the still-empty
            // cache. The response later refills it through updateList.
            if (aLists.size() <= 0) {
                connWebService(sourceOf, 1, 0);
            }
            mAdapter.mShopCarInfoList.clear();
            mAdapter.mShopCarInfoList.addAll(aLists);
            mAdapter.notifyDataSetChanged();
        }
    }

    /* 更新面板下方的数据，选中物品的金额，已选购的物品id
     * 
     */
    public void updateTextView() {
        double totalPrice = 0;
        String carIds = null;
        for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
            ShopCarInfo shopCarInfo = mAdapter.mShopCarInfoList.get(i);
            if (shopCarInfo.isSelectFlag()) {
                if (carIds == null) {
                    carIds = shopCarInfo.getId() + ",";
                } else {
                    carIds += shopCarInfo.getId() + ",";
                }
                totalPrice += shopCarInfo.getTotalPrice();
            }
        }
        // Only strips the trailing comma when something was selected; otherwise carIds stays null,
        // which commit treats as no selection.
        if (carIds != null) {
            carIds = carIds.substring(0, carIds.length() - 1);
        }
        if (sourceOf.equals("common")) {
            mTvPrice.setText("¥" + totalPrice);
        } else {
            mTvPrice.setText("创意币" + (int) totalPrice);
        }
        // Saves the results for the commit and address buttons, which do not recompute the total.
        shopId = carIds;
        shopPrice = totalPrice;
    }

    @Override
    public void configActionBar() {
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnAddress.setVisibility(View.VISIBLE);
        mTvAcBarTitle.setText(getResources().getString(R.string.shopcar_acbar_title));
    }

    @Override
    public void leftItemClicked(int id) {
        // id为删除商品在列表中的位置
        connWebServiceDel(mAdapter.mShopCarInfoList.get(id).getId(), 3, id);
    }

    @Override
    public void rightItemClicked(int id) {
        // 点击关注按钮,传入goodsId
        connWebServiceCollect(mAdapter.mShopCarInfoList.get(id).getGoodsId(), mAdapter.mShopCarInfoList.get(id).getId(),
                4, id);

    }

    // 批量查询购物车内可用信息
    private void connWebService(String goodsType, int pageIndex, int flagNum) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam goodsTypeParam = new WebServiceParam("goodsType", goodsType);
        WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", pageIndex);
        WebServiceParam pageSizeParam = new WebServiceParam("pageSize", 10000);
        params.add(userIdParam);
        params.add(goodsTypeParam);
        params.add(pageIndexParam);
        params.add(pageSizeParam);
        new WebServiceConnection(new RequestHandler("shoppingCartService", getString(R.string.loading),
                flagNum)).send("http://shop.service.example", "getShoppingCartList",
                "shoppingCartService", params);
    }

    // 接收查询或删除滑动数据后的结果
    void updateList(List<ShopCarInfo> reslut, int flagNum) {
        // 进入当前页面默认普通
        LinkedList<ShopCarInfo> listSource = map.get(sourceOf);
        if (sourceOf.equals("common")) {
            switch (flagNum) {
            case 0:
                listSource.clear();
                mAdapter.mShopCarInfoList.clear();
                mAdapter.mShopCarInfoList.addAll(reslut);
                listSource.addAll(reslut);
                break;
            case 1:
                listSource.addAll(reslut);
                mAdapter.mShopCarInfoList.clear();
                mAdapter.mShopCarInfoList.addAll(listSource);
                break;

            default:
                break;
            }
        } else if (sourceOf.equals("ideaCoin")) {
            switch (flagNum) {
            case 0:
                mAdapter.mShopCarInfoList.clear();
                listSource.clear();
                mAdapter.mShopCarInfoList.addAll(reslut);
                listSource.addAll(reslut);
                break;
            case 1:
                listSource.addAll(reslut);
                mAdapter.mShopCarInfoList.clear();
                mAdapter.mShopCarInfoList.addAll(listSource);
                break;

            default:
                break;
            }
        }
        // 刷新列表后按全选状态设置商品选中状态
        if (mImgView.isSelected()) {
            for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                mAdapter.mShopCarInfoList.get(i).setSelectFlag(true);
            }
        } else {
            for (int i = 0; i < mAdapter.mShopCarInfoList.size(); i++) {
                mAdapter.mShopCarInfoList.get(i).setSelectFlag(false);
            }
        }
        updateTextView();
        mAdapter.notifyDataSetChanged();
    }

    // 返回上级面板
    @Override
    public void onBackPressed() {
        // The slide transition must be set right after the back navigation so it applies to this
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        finish();

    }

    /**
     * 从购物车删除商品
     * 
     * @param shopCarId
     *            要删除的商品Id
     * @param flagNum
     *            连接标识符
     */
    // 点击叉号按钮删除指定商品id传shopCarId 点删除按钮更新当前列表
    private void connWebServiceDel(String shopCarId, int flagNum, int position) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam shopCarIdParam = new WebServiceParam("shopCarId", shopCarId);
        params.add(shopCarIdParam);
        new WebServiceConnection(new RequestHandler("shoppingCartService", getString(R.string.loading),
                3, position)).send("http://shop.service.example",
                "delete", "shoppingCartService", params);
    }

    // 点击向右滑块,关注产品,传入产品goodsId 返回成功后将列表删除点击要操作的条目
    private void connWebServiceCollect(String goodsId, String shopCarId, int flagNum, int postion) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodsId);
        WebServiceParam shopCarIdParam = new WebServiceParam("shopCarId", shopCarId);
        params.add(userIdParam);
        params.add(goodsIdParam);
        params.add(shopCarIdParam);
        new WebServiceConnection(new RequestHandler("shoppingCartService", getString(R.string.loading),
                4, postion)).send("http://shop.service.example",
                "collect", "shoppingCartService", params);
    }

    /**
     * Tagged 5. When the server answers result 6, the row at postion takes the adapter's
     * getPrice() as its total, and the bottom total is recomputed.
     */
    public void connWebServiceChange(String shopCarId, String color, String specification, int number,
            String totalPrice, int flagNum, int postion) {
        // 面板修改已存商品信息
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam shopCarIdParam = new WebServiceParam("shopCarId", shopCarId);
        WebServiceParam colorParam = new WebServiceParam("color", color);
        WebServiceParam specificationParam = new WebServiceParam("specification", specification);
        WebServiceParam NumberParam = new WebServiceParam("number", number);
        WebServiceParam totalPriceParam = new WebServiceParam("totalPrice", totalPrice);
        params.add(shopCarIdParam);
        params.add(colorParam);
        params.add(specificationParam);
        params.add(NumberParam);
        params.add(totalPriceParam);
        new WebServiceConnection(new RequestHandler("shoppingCartService", getString(R.string.loading),
                5, postion)).send("http://shop.service.example",
                "change", "shoppingCartService", params);
    }

    /**
     * Carries the request tag and list position from the sending method to the response code. Both
     * default to 0, so the two-argument form counts as a full fetch.
     */
    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<ShopCarActivity> {
        int flagNum = 0;

        private RequestHandler(String flag, String waitingMsg) {
            super(ShopCarActivity.this, flag, waitingMsg);
        }

        /**
         * Constructors chain: position defaults to 0 and flagNum to 0 unless the longer forms are
         * used.
         */
        public RequestHandler(String flag, String waitingMsg, int flagNum) {
            this(flag, waitingMsg);
            this.flagNum = flagNum;
        }

        int position = 0;

        public RequestHandler(String flag, String waitingMsg, int flagNum, int position) {
            this(flag, waitingMsg, flagNum);
            this.position = position;
        }

        @Override
        public void onError(Exception e) {
            // Stops both list animations so a failed request does not leave the pull indicator
            // spinning.
            super.onError(e);
            mListV.stopLoadMore();
            mListV.stopRefresh();
        }

        @Override
        public void onSucceed(String jsonStr) {
            // Stops both list animations on any reply before parsing. Every branch reads the
            // shared BaseBean result code and, where needed, its error info and data.
            super.onSucceed(jsonStr);
            mListV.stopLoadMore();
            mListV.stopRefresh();
            Gson gson = new Gson();
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            if (flagNum == 7) {
                // 订单提交结果
                if (bean.getResult() == 10) {
                    Toast.makeText(context, "订单提交成功!", Toast.LENGTH_SHORT).show();
                } else if (bean.getResult() == 11) {
                    Toast.makeText(context, "订单提交失败!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Result 8 removes the row locally for an immediate update, then refetches so the
                // counts and cache match the server. Result 9 only reports failure. Other codes
                // fall through to the generic result checks below.
                if (flagNum == 3) {
                    // 返回成功提示，返回信息getResult=8，并更新列表数据，删除数据
                    if (bean.getResult() == 8) {
                        /**
                         * 1、localList 2、当前显示列表 3、mAdapter size-1
                         * */
                        mAdapter.mShopCarInfoList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        // 删除后更新数据
                        connWebService(sourceOf, 1, 0);
                        return;
                    } else if (bean.getResult() == 9) {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (flagNum == 4) {
                    // 返回执行加入收藏操作后结果
                    if (bean.getResult() == 33) {
                        /**
                         * 1、localList 2、当前显示列表 3、mAdapter size-1
                         * */
                        mAdapter.mShopCarInfoList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        // 删除后更新数据
                        connWebService(sourceOf, 1, 0);
                        return;
                    } else if (bean.getResult() == 34) {
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // 返回修改购物车结果
                if (flagNum == 5) {
                    if (bean.getResult() == 6) {
                        Toast.makeText(context, "修改购物车成功", Toast.LENGTH_SHORT).show();
                        // 更新该条目的总价
                        ShopCarInfo info = mAdapter.mShopCarInfoList.get(position);
                        info.setTotalPrice(mAdapter.getPrice());
                        // 重新计算添加所选条目的总价
                        updateTextView();
                        return;
                    } else {
                        Toast.makeText(context, "修改购物车失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // On result 1, the error info is reused to carry the tab counts as
                // "common,ideaCoin", such as "3,5". With error code "0003" it reads "prompt!3,5":
                // the text before "!" becomes a toast and the part after it is split for the
                // counts.
                if (bean.getResult() == 1) {// 代表有数据返回,包括空列表
                    // 返回回来状态下更新listV列表数据
                    ArrayList<ShopCarInfo> result = gson.fromJson(bean.getData().toString(),
                            new TypeToken<ArrayList<ShopCarInfo>>() {
                            }.getType());
                    String numShow = bean.getError().getErrorInfo();
                    if ("0003".equals(bean.getError().getErrorCode())) {// 商城
                                                                        // 温馨提示
                        String[] num = numShow.split("!")[1].split(",");
                        numCommon = num[0];
                        numIdeaCoin = num[1];
                        // Redraws the tab labels with the new counts and empties the adapter
                        // before the toast. updateList below still refills it from result.
                        update(0);
                        mAdapter.mShopCarInfoList.clear();
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(context, numShow.split("!")[0] + "！", Toast.LENGTH_SHORT).show();

                    } else {
                        String[] num = numShow.split(",");
                        numCommon = num[0];
                        numIdeaCoin = num[1];
                    }
                    // Relabels the tabs, then merges result into the active cache using the
                    // handler's flagNum (0 for fetches made by this class).
                    update(0);
                    updateList(result, flagNum);
                } else {
                    // 空列表列表返回结果获取错误信息,判断，解析，刷新
                    if (mAdapter.mShopCarInfoList.size() <= 0) {
                        if (sourceOf.equals("common")) {
                            numCommon = "0";
                        } else {
                            numIdeaCoin = "0";
                        }
                        update(0);
                        mAdapter.mShopCarInfoList.clear();
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the active tab in full (flagNum 0), replacing both its cache and
        // the adapter rows.
        connWebService(sourceOf, 1, 0);
    }

    /**
     * Boxed so commit can null-check it. It starts at 0.0, which commit treats as nothing
     * selected.
     */
    private Double shopPrice = 0.0;

    @Override
    public void onLoadMore() {
        // The whole cart arrives in one fetch, so load-more just ends the animation and reports no
        // further data.
        mListV.stopLoadMore();
        Toast.makeText(this, "未查到数据!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Created when the activity is constructed, so it exists before onCreate puts the two cache
     * lists in it. The lists live until the activity is destroyed.
     */
    public HashMap<String, LinkedList<ShopCarInfo>> map = new HashMap<String, LinkedList<ShopCarInfo>>();

    /**
     * Exposes the bottom price view to code outside this activity.
     */
    public TextView getmTvPrice() {
        return mTvPrice;
    }
}
