/*
 * Confirms a goods return for an order whose id, shop car id and total price arrive as extras.
 * "Yes" sends a refund request through WebServiceConnection, while "no" and the bar's back button
 * set RESULT_OK and close the screen. The reply reaches the inner RequestHandler, which parses it
 * as a BaseBean. A result of 1 shows a success toast and clears back to MenuActivity; any other
 * result shows the server's error text if one is present. RequestHandler is an inner class so that
 * it can call startActivity and finish on the enclosing activity.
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
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ZYFriendBackGoodsActivity extends ActionBarActivity {
    private String orderId;
    private double totalPrice;
    private String shopCarId;

    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;

    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendfriend_backgoods);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        // Missing keys yield null ids and a 0.0 price, and those values would then be sent to the
        // server.
        Bundle bundle = this.getIntent().getExtras();
        orderId = bundle.getString("orderId");
        shopCarId = bundle.getString("shopId");
        totalPrice = bundle.getDouble("totalPrice");
    }

    @OnClick({ R.id.ddgl_tuihuan_yes, R.id.ddgl_tuihuan_no, R.id.master_bar_back })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ddgl_tuihuan_yes:
                collenctWebService();
                break;
            case R.id.ddgl_tuihuan_no:
                // RESULT_OK only reaches a caller that started this screen for a result.
                ZYFriendBackGoodsActivity.this.setResult(RESULT_OK);
                onBackPressed();
                break;
            case R.id.master_bar_back:
                ZYFriendBackGoodsActivity.this.setResult(RESULT_OK);
                onBackPressed();
                break;

        }
    }

    @Override
    public void configActionBar() {
        mBtnBack.setVisibility(View.VISIBLE);
        mMasterTitle.setVisibility(View.VISIBLE);
        mMasterTitle.setText("你的商城");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        finish();
    }



    /**
     * 提交退货接口
     */
    private void collenctWebService() {
        // Parameters are sent in list order: userId, orderId, shopCarId, returnMoney, type,
        // reason, pictures. The type is fixed at "0" and reason and pictures are empty. The user
        // id is read from ATMApplication.login, so a logged-in user is assumed.
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam orderIdParam = new WebServiceParam("orderId", orderId);
        WebServiceParam shopCarIdParam = new WebServiceParam("shopCarId", shopCarId);
        WebServiceParam typeParam = new WebServiceParam("type", "0");
        // The price is turned into text by string concatenation; for example 12.5 becomes "12.5"
        // and a missing price becomes "0.0".
        WebServiceParam returnMoneyParam = new WebServiceParam("returnMoney", totalPrice+"");
        WebServiceParam reasonParam = new WebServiceParam("reason", "");
        WebServiceParam picturesParam = new WebServiceParam("pictures", "");
        params.add(userIdParam);
        params.add(orderIdParam);
        params.add(shopCarIdParam);
        params.add(returnMoneyParam);
        params.add(typeParam);
        params.add(reasonParam);
        params.add(picturesParam);
        // The handler's tag matches the service name, and the loading string is given to it as its
        // dialog message. The reply comes back through the handler's callbacks, not as a return
        // value.
        new WebServiceConnection(new RequestHandler(this, "orderManagementService", getResources().getString(R.string.loading))).send(
                "http://account.service.shop.example/", "submitChangingOrRefunding", "orderManagementService", params);
    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<ZYFriendBackGoodsActivity> {

        public RequestHandler(ZYFriendBackGoodsActivity context, String tag, String dialogMsg) {
            super(context, tag, dialogMsg);
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSucceed(String jsonStr) {
            super.onSucceed(jsonStr);
            Gson gson = new Gson();
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            // Only a parsed reply whose result equals 1 counts as success. A null bean, for
            // example from an empty reply, falls through to the else branch.
            if (bean != null && bean.getResult() == 1) {
                Toast.makeText(context, "退货提交成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ZYFriendBackGoodsActivity.this, MenuActivity.class);
                // CLEAR_TOP drops the order screens above MenuActivity, so back cannot return to
                // this request.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                finish();
            } else {
                // A failed reply with no error object shows nothing, and the user stays on this
                // screen.
                if (bean != null && bean.getError() != null) {
                    Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
