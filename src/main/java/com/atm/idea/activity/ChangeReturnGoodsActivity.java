/*
 * Shows the progress of one order's return or exchange request and lets the user confirm receipt
 * of an exchanged item. onCreate reads the order extras and sends a queryStatus request.
 * RequestHandler parses the reply into mQueryDetail and calls showPage. showPage turns the
 * return_status value ("0" to "5") into step icons and labels and swaps a detail fragment into
 * query_layout through initFragment. The confirm button sends finishChanging through the same
 * handler class. A success code from that call opens a completion dialog that leads to
 * CommentActivity or MenuActivity and closes this screen.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.QueryReturnChangeDetail;
import com.atm.idea.fragment.orderstatus.DetailOrderFragment;
import com.atm.idea.fragment.orderstatus.KDNumFragment;
import com.atm.idea.fragment.orderstatus.SHPassFragment;
import com.atm.idea.widgt.ATMDialog;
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

public class ChangeReturnGoodsActivity extends ActionBarActivity {

    @ViewInject(R.id.line_img_one)
    private ImageView mImgOne; // 换货退货一根线
    @ViewInject(R.id.line_img_two)
    private ImageView mImgTwo;// 换货退货二 根线
    @ViewInject(R.id.line_img_three)
    private ImageView mImgThree;// 换货退货三 根线
    @ViewInject(R.id.bar_tjtext)
    private TextView mTvTj; // 提交申请
    @ViewInject(R.id.bar_shtext)
    private TextView mTvShehe; // 审核
    @ViewInject(R.id.bar_thtext)
    private TextView mTvTh; // 退货
    @ViewInject(R.id.tuih_tv_show)
    private TextView mRefundSuccess; // 退款成功提示
    @ViewInject(R.id.bar_tktext)
    private TextView mTvTk; // 退款
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    @ViewInject(R.id.bar_img_tj)
    private ImageView mBartj; // 提交
    @ViewInject(R.id.bar_img_sh)
    private ImageView mBarsh; // 审核
    @ViewInject(R.id.bar_img_tk)
    private ImageView mBartk; // 退款
    @ViewInject(R.id.query_sec_button)
    private Button mBtnQuery;// 确认收货按钮
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
    @ViewInject(R.id.master_bar_tel)
    private Button mBtnTel;
    @ViewInject(R.id.tuih_tv_line)
    private TextView mTvLine;
    @ViewInject(R.id.bar_img_th)
    private ImageView mBarth; // 退货
    @ViewInject(R.id.tuih_bottom_bar)
    private RelativeLayout mBottomShow;
    /**
     * The next three public fields are copied from the launching intent's extras in onCreate.
     */
    public String orderId; // 接收订单ID
    public String type; // 订单类型
    /**
     * Compared with "0" and "1" in showPage and configActionBar. If the extra is missing this is
     * null: showPage's returnStatus.equals calls then throw, while configActionBar's
     * "0".equals(returnStatus) treats null as an exchange.
     */
    public String returnStatus; // 订单退货换货状态status 0:退货;1:换货
    /**
     * Filled by showPage from mQueryDetail.getReturn_status(); showPage acts only on the strings
     * "0" to "5" and changes nothing for any other value.
     */
    public String returnType; // 退货换货的流程状态
    /**
     * Kept only to pass on as the "goodsId" extra when the completion dialog opens
     * CommentActivity.
     */
    private String goodId;

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, BaseFragment> sFgtCache = new HashMap<Integer, BaseFragment>();
    /**
     * Fragment now visible in query_layout; null until the first initFragment call, which is why
     * that call adds without hiding.
     */
    private BaseFragment mSCurrentFrgt;
    // 退货订单详情
    public QueryReturnChangeDetail mQueryDetail;
    ATMDialog mDialog;
    FragmentTransaction mTrans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddglreturn);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() is dereferenced directly, so the activity must be started with a bundle
        // holding orderId, type, return_status and goodsId.
        orderId = bundle.getString("orderId");
        type = bundle.getString("type");
        returnStatus = bundle.getString("return_status");
        goodId = bundle.getString("goodsId");
        mDialog = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
        // The handler for this request is built with flagNum 0, so a result-1 reply is parsed as
        // the status detail and drawn by showPage.
        collenctWebService(orderId, type, 0);
    }

    @OnClick({ R.id.query_sec_button, R.id.master_bar_back, R.id.master_bar_tel })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_sec_button:
                // 确认收货
                if (type.equals("common") && returnStatus.equals("1")) {
                    type = "h";
                }
                // This request's handler has flagNum 1, so a result-1 reply does nothing; only
                // codes 35 and 36 change the screen.
                connWebServiceBtn(orderId, type, 1);
                break;
            case R.id.master_bar_back:
                onBackPressed();
                break;
            case R.id.master_bar_tel:
                Intent intent = new Intent();
                intent.setClass(this, ContactActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    // 滑动布局的添加（应答可能在界面退到后台后才到，故允许状态已保存后提交）
    public void initFragment(Integer id, BaseFragment newFragment) {
        // A fresh transaction is needed on every call because a committed FragmentTransaction
        // cannot be reused.
        mTrans = getSupportFragmentManager().beginTransaction();

        sFgtCache.put(id, newFragment);

        // showPage always passes a new fragment, so this branch is taken. The first reply only
        // adds; a later refresh adds the new fragment and hides the old one in the same commit.
        if (!newFragment.isAdded()) {
            if (mSCurrentFrgt == null) {
                mTrans.add(R.id.query_layout, newFragment).commitAllowingStateLoss();
            } else {
                mTrans.add(R.id.query_layout, newFragment).hide(mSCurrentFrgt).show(newFragment).commitAllowingStateLoss();
            }
        } else {
            // Reached only if the fragment is already attached. mSCurrentFrgt must then be
            // non-null, or hide() receives null.
            mTrans.hide(mSCurrentFrgt).show(newFragment).commitAllowingStateLoss();
        }
        // Recorded after the commit so the next call knows which fragment to hide.
        mSCurrentFrgt = newFragment;
    }

    void confirmDialog() {
        final ATMDialog dialog = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
        // The order number comes from mQueryDetail, so this needs a prior successful status query.
        dialog.setDesc("你的" + mQueryDetail.getOrder_no() + "订单已完成,感谢您对示例商城的支持");
        dialog.setText("评价", "继续购物");
        dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent(ChangeReturnGoodsActivity.this, CommentActivity.class);
                Bundle bund = new Bundle();
                // shopFlag true and the goods id tell CommentActivity which product to review.
                bund.putBoolean("shopFlag", true);
                bund.putString("goodsId", goodId);
                intent.putExtras(bund);

                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                // Finishing here, and in onCancle, removes this screen from the back stack, so
                // Back does not return to a completed order.
                finish();
            }

            @Override
            public void onCancle() {
                dialog.dismiss();
                Intent intent = new Intent(ChangeReturnGoodsActivity.this, MenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                finish();
            }
        });
        dialog.show();

    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<ChangeReturnGoodsActivity> {

        /**
         * Chooses how a result-1 reply is used: 0 means a queryStatus reply to parse and draw; any
         * other value ignores it.
         */
        int flagNum = 0;

        public RequestHandler(ChangeReturnGoodsActivity activity, String flag, String waitingMsg, int flagNum) {
            super(activity, flag, waitingMsg);
            this.flagNum = flagNum;
        }

        @Override
        public void onSucceed(String jsonStr) {
            super.onSucceed(jsonStr);
            Gson gson = new Gson();
            // Result codes are checked in order: 35 means confirm succeeded, 36 means confirm
            // failed, 1 means data returned, and anything else shows the server's error text.
            // Codes 35 and 36 are acted on whatever flagNum is.
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
             if (bean.getResult() == 35) {// 确认收货成功
                 Toast.makeText(context, "确认收货成功", Toast.LENGTH_SHORT).show();
                 confirmDialog();
             } else if (bean.getResult() == 36) {// 确认收货失败
                 Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
                 // 重新重试机制
                mBtnQuery.setEnabled(true);
            } else if (bean.getResult() == 1) {
                switch (flagNum) {
                 case 0:
                     // getData() is turned back into a JSON string and parsed as a list; only
                     // element 0 is used, so an empty list throws IndexOutOfBoundsException.
                     ArrayList<QueryReturnChangeDetail> result = gson.fromJson(bean.getData().toString(), new TypeToken<ArrayList<QueryReturnChangeDetail>>() {
                     }.getType());
                     mQueryDetail = result.get(0);
                     showPage();
                    break;

                default:
                    break;
                }
            } else {
                // Assumes every code other than 1, 35 and 36 comes with an error object.
                Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 对控件的颜色和状态进行改变
     **/
    public void showPage() {

        // The following ifs are separate, but returnType holds one value, so at most one branch
        // runs. A null status throws on the first equals.
        returnType = mQueryDetail.getReturn_status();

        // Status "0": submit icon running, first line green, review not reached yet;
        // DetailOrderFragment fills the content area.
        if (returnType.equals("0")) { // 到达审核处
            mTvLine.setVisibility(View.VISIBLE);
            // 提交申请后展示
            BaseFragment mDetailOrderFragment = new DetailOrderFragment();
            initFragment(R.id.bar_img_sh, mDetailOrderFragment);
            mBartj.setImageResource(R.drawable.running2);
            mImgOne.setImageResource(R.drawable.runline);// 到达审核出一根线变绿色
            mTvTj.setText("提交申请");
            if (returnStatus.equals("1")) {
                mTvTk.setText("确认换货");
            }
        }
        // Status "1": submit and review both marked ended, and KDNumFragment takes the content
        // area instead of the order detail.
        if (returnType.equals("1")) { // 在商户受理中
            mTvLine.setVisibility(View.GONE);
            mTvTj.setText("提交申请");
            mTvShehe.setText("审核通过");
            mBartj.setImageResource(R.drawable.end);
            mImgOne.setImageResource(R.drawable.runline);// 到达审核出一根线变绿色
            mBarsh.setImageResource(R.drawable.end);
            // 提交申请后展示
            BaseFragment mKDNumFragment = new KDNumFragment();
            initFragment(R.id.bar_img_sh, mKDNumFragment);
            if (returnStatus.equals("1")) {
                mTvTk.setText("确认换货");
            }
        }
        // Status "2": the first two segments and the return step are marked done, while the
        // refund/exchange step icon is left unchanged.
        if (returnType.equals("2")) { // 审批通过--退货
            mTvLine.setVisibility(View.VISIBLE);
            if (returnStatus.equals("1")) {
                mTvTk.setText("确认换货");
            }
            mTvTj.setText("申请通过");
            mBartj.setImageResource(R.drawable.end);
            mImgOne.setImageResource(R.drawable.runline);// 到达审核出一根线变绿色
            mBarsh.setImageResource(R.drawable.end);
            mImgTwo.setImageResource(R.drawable.runline);
            mBarth.setImageResource(R.drawable.end);
            BaseFragment mDetailOrderFragment = new DetailOrderFragment();
            initFragment(R.id.bar_img_sh, mDetailOrderFragment);
        }
        // Status "3": for a return ("0"), every step ends and the refund notice with the order
        // number replaces the line text. For an exchange ("1"), every step ends and the bottom bar
        // is hidden.
        if (returnType.equals("3")) { // 退款或换货流程走完
            mTvLine.setVisibility(View.VISIBLE);
            if (returnStatus.equals("0")) { // 退货成功显示退款成功提示
                mTvLine.setVisibility(View.GONE);
                mRefundSuccess.setVisibility(View.VISIBLE);// 成功退货显示退款成功
                mRefundSuccess.setText("您的" + mQueryDetail.getOrder_no() + "订单已成功退款,费用已退回到相关账户,请及时查看,如果有问题请及时与客服联系");
                mBartj.setImageResource(R.drawable.end);
                mImgOne.setImageResource(R.drawable.runline);// 到达审核出一根线变绿色
                mBarsh.setImageResource(R.drawable.end);
                mImgTwo.setImageResource(R.drawable.runline);
                mBarth.setImageResource(R.drawable.end);
                mImgThree.setImageResource(R.drawable.runline);
                mBartk.setImageResource(R.drawable.end);
                mTvShehe.setText("审核通过");
            }
            if (returnStatus.equals("1")) {
                // 提交申请后展示
                BaseFragment mDetailOrderFragment = new DetailOrderFragment();
                initFragment(R.id.bar_img_sh, mDetailOrderFragment);
                mBartj.setImageResource(R.drawable.end);
                mImgOne.setImageResource(R.drawable.runline);// 到达审核出一根线变绿色
                mBarsh.setImageResource(R.drawable.end);
                mImgTwo.setImageResource(R.drawable.runline);
                mBarth.setImageResource(R.drawable.end);
                mImgThree.setImageResource(R.drawable.runline);
                mBartk.setImageResource(R.drawable.end);
                mTvShehe.setText("审核通过");
                mTvTk.setText("确认换货");
                mBottomShow.setVisibility(View.GONE);
            }
        }
        // Status "4": review icon stays running with "审核未通过", and SHPassFragment is shown; later
        // steps are not lit.
        if (returnType.equals("4")) { // 到达审核出一根线变绿色,审核未通过不到退款
            mTvLine.setVisibility(View.GONE);
            BaseFragment mSHPassFragment = new SHPassFragment();
            initFragment(R.id.bar_img_sh, mSHPassFragment);
            mBartj.setImageResource(R.drawable.end);
            mImgOne.setImageResource(R.drawable.runline);
            mBarsh.setImageResource(R.drawable.running2);
            mTvShehe.setText("审核未通过");
            if (returnStatus.equals("1")) {
                mTvTk.setText("确认换货");
            }
        }
        // 换货完成
        if (returnType.equals("5")) {
            BaseFragment mDetailOrderFragment = new DetailOrderFragment();
            initFragment(R.id.bar_img_sh, mDetailOrderFragment);
            mBartj.setImageResource(R.drawable.end);
            mImgOne.setImageResource(R.drawable.runline);// 到达审核出一根线变绿色
            mBarsh.setImageResource(R.drawable.end);
            mImgTwo.setImageResource(R.drawable.runline);
            mBarth.setImageResource(R.drawable.end);
            mImgThree.setImageResource(R.drawable.runline);
            mBartk.setImageResource(R.drawable.running2);
            mTvShehe.setText("审核通过");
            mTvTk.setText("确认换货");
            mBottomShow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; the reverse slide animation is
        // applied right after it.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        finish();
    }

    /**
     * The flagNum argument is not read; the handler is always built with 0. The status and express
     * fields are sent as empty strings.
     */
    private void collenctWebService(String orderId, String type, int flagNum) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
        WebServiceParam typeParam = new WebServiceParam("type", type);
        WebServiceParam statusParam = new WebServiceParam("status", "");
        WebServiceParam expressCompanyParam = new WebServiceParam("expressCompany", "");
        WebServiceParam expressBillNoParam = new WebServiceParam("expressBillNo", "");
        params.add(userIdParam);
        params.add(orderIdParam);
        params.add(typeParam);
        params.add(statusParam);
        params.add(expressCompanyParam);
        params.add(expressBillNoParam);
        WebServiceConnection connection = new WebServiceConnection(new RequestHandler(this, "orderManagementService",
                this.getResources().getString(R.string.loading), 0));
        // Arguments are namespace, operation name and service name; the reply arrives in
        // RequestHandler.onSucceed.
        connection.send("http://account.service.shop.example/", "queryStatus", "orderManagementService", params);
    }

    /**
     * Sends only orderId and the possibly rewritten type. Its handler uses flagNum 1, so only the
     * confirm codes 35 and 36 matter.
     */
    public void connWebServiceBtn(String orderId, String type, int flagNum) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
        WebServiceParam typeParam = new WebServiceParam("type", type);
        params.add(orderIdParam);
        params.add(typeParam);
        WebServiceConnection connection = new WebServiceConnection(new RequestHandler(this, "orderManagementService",
                this.getResources().getString(R.string.loading), 1));
        connection.send("http://account.service.shop.example/", "finishChanging", "orderManagementService", params);
    }

    @Override
    public void configActionBar() {
        // Written null-safe, so a missing return_status gives the exchange title rather than an
        // exception.
        if ("0".equals(returnStatus)) {
            mMasterTitle.setText("退货订单管理");
        } else {
            mMasterTitle.setText("换货订单管理");
        }
        mMasterTitle.setTextSize(20);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnTel.setVisibility(View.VISIBLE);
    }

}
