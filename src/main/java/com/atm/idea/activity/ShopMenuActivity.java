/*
 * Shows a menu of four shop buttons, each of which opens ShopActivity with its own single-letter
 * "mallType" extra, plus a back button in the bar. onCreate sets the layout, injects the annotated
 * views with xUtils and then fills in the bar, so configActionBar must run after ViewUtils.inject
 * or the view fields are still null. Forward moves slide right to left and going back slides left
 * to right.
 */
package com.atm.idea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShopMenuActivity extends ActionBarActivity {

    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    @ViewInject(R.id.cysc_btn_qqsh)
    private Button mBtnQQSH;
    @ViewInject(R.id.cysc_btn_cybzq)
    private Button mBtnCYBZQ;
    @ViewInject(R.id.cysc_btn_zzyfzc)
    private Button mBtnZZYF;
    @ViewInject(R.id.cysc_btn_yctx)
    private Button mBtnYCTX;
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_master_cysc);
        ViewUtils.inject(this);
        configActionBar();
    }

    /**
     * One handler serves all five ids. The intent is built before the switch but is launched only
     * for the four shop buttons.
     */
    @OnClick({ R.id.cysc_btn_qqsh, R.id.cysc_btn_cybzq, R.id.cysc_btn_zzyfzc, R.id.cysc_btn_yctx, R.id.master_bar_back })
    public void OnClick(View v) {
        Intent intent = new Intent(this, ShopActivity.class);
        switch (v.getId()) {
            case R.id.cysc_btn_qqsh:
                intent.putExtra("mallType", "h");
                break;
            case R.id.cysc_btn_cybzq:
                intent.putExtra("mallType", "c");
                break;
            case R.id.cysc_btn_zzyfzc:
                intent.putExtra("mallType", "y");
                break;
            case R.id.cysc_btn_yctx:
                intent.putExtra("mallType", "t");
                break;
            // The back button returns early, so no ShopActivity is started and the forward
            // animation is not applied.
            case R.id.master_bar_back:
                onBackPressed();
                return;

        }
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super.onBackPressed so that the closing screen slides left to
        // right, the reverse of the forward transition.
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        finish();
    }

    @Override
    public void configActionBar() {
        mMasterTitle.setText(R.string.bar_master_title_cysc);
        mBtnBack.setVisibility(View.VISIBLE);
    }


}
