/*
 * Takes the order details passed in by the caller and offers three paths: share an order link
 * through a share dialog, continue to the address screen to buy for oneself, or, from the bar's
 * back button, confirm and move to the goods-return screen. initData copies the extras into fields
 * once, and those fields are later forwarded to AdderssManageActivity, to
 * ZYFriendBackGoodsActivity or into the share URL. A finished share returns to MenuActivity after
 * a 300 ms delay and closes this screen.
 */
package com.atm.idea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMShareDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ZYFriendActivity extends ActionBarActivity {

    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;

    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;

    /**
     * 获取跳转的传递的总价
     */
    private double totalPrice;
    private String orderId;
    private String shopCarId;
    /**
     * 商家送鳄梨币的判断标示
     */
    private boolean coinsFlag = false;
    private String orderState = "";
    private String orderNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendfriend2);
        ViewUtils.inject(this);
        initData();
    }

    void initData() {
        // getExtras is used directly, so the launching intent must carry extras. Missing string
        // keys become null, replacing the "" defaults, and a missing price or flag becomes 0.0 or
        // false.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        totalPrice = bundle.getDouble("totalPrice");
        orderState = bundle.getString("orderState");
        orderNo = bundle.getString("orderNo");
        coinsFlag = bundle.getBoolean("coinsFlag");
        shopCarId = bundle.getString("shopCarId");
    }

    @OnClick({ R.id.btn_zeng_choose, R.id.btn_zeng_me, R.id.master_bar_back })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zeng_choose:
                showShareDialog();
                break;
            case R.id.btn_zeng_me:
                writeAddr();
                break;
            // The bar's back button does not leave the screen; it asks about returning the goods.
            // The system back key goes through onBackPressed and leaves directly.
            case R.id.master_bar_back:
                returnGoodsDialog();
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
     * 为自己购买
     */
    private void writeAddr() {
        // These keys must match what AdderssManageActivity reads: the order id goes under
        // "shopCarId", the price under the lower-case key "totalprice", and the type is fixed to
        // "other".
        Bundle bun2 = new Bundle();
        bun2.putString("shopCarId", orderId);
        bun2.putDouble("totalprice", totalPrice);
        bun2.putString("type", "other");
        // The merchant coin flag is passed on unchanged, true or false.
        if (coinsFlag) {
            bun2.putBoolean("coinsFlag", true);
        } else {
            bun2.putBoolean("coinsFlag", false);
        }
        Intent intent2 = new Intent(this, AdderssManageActivity.class);
        intent2.putExtras(bun2);
        startActivity(intent2);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * 获取对话框
     */

    private void showShareDialog() {
        final ATMShareDialog atmShare = new ATMShareDialog(this, true);
        atmShare.setShutDownShareBtn(new ATMShareDialog.ShutDownShareBtn() {

            // Dismissing the dialog happens right away. The jump is posted 300 ms later on a
            // Handler created on the UI thread, so it runs after the dialog has closed.
            @Override
            public void onShareComplete() {
                // 稍后跳到首页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent goIntent = new Intent(ZYFriendActivity.this, MenuActivity.class);
                        // CLEAR_TOP removes every activity above an existing MenuActivity in the
                        // task, and finish also closes this screen, so back does not lead here
                        // again.
                        goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(goIntent);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                        finish();
                    }
                }, 300);
                atmShare.dismiss();
            }

            @Override
            public void onRightBtnClose() {
                atmShare.dismiss();
            }

            @Override
            public void onLeftBtnClose() {
                // The left button only shows a toast and leaves the dialog open, so the user has
                // to pick a share target or close it with the right button.
                Toast.makeText(ZYFriendActivity.this, "请选择分享!", Toast.LENGTH_SHORT).show();
            }
        });
        // The order number and order state are appended to the query without encoding. If the
        // extras were missing, a null value appears in the link as the text "null".
        String url = "http://m.shop.example/app_address.html?orderno=" + orderNo + "&ordertype=" + orderState;
        // Title and description are passed empty, so only the link carries order information.
        atmShare.setShareContent("", "", url);
        atmShare.show();
    }

    /**
     * 退货
     */
    private void returnGoodsDialog() {
        // Confirm closes the dialog and opens the return screen while this activity stays on the
        // stack, so backing out of that screen comes back here. Cancel only closes the dialog.
        final ATMDialog dialog = new ATMDialog(this, ATMDialog.DialogType.TWO_BUTTON);
        dialog.setDesc("你是否要退回商品?");
        dialog.setText("确定", "取消");
        dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent(ZYFriendActivity.this, ZYFriendBackGoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                // The return screen reads the shop car id under the key "shopId", not "shopCarId".
                bundle.putString("shopId", shopCarId);
                bundle.putDouble("totalPrice", totalPrice);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void onCancle() {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

}
