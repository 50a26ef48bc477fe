/*
 * Hosts the bill screen's top bar and switches between a BillFragment summary and a
 * BillDetailFragment list, each placed in a container of the host BillActivity. onActivityCreated
 * adds the summary at once and adds the detail fragment, hidden, 50 ms later, so mDatailFrag is
 * null for that short time. changeFrag slides one container in from the right while the other
 * slides out to the left, and has the newly shown side reload its data. updateData(num) stores a
 * period and re-queries whichever side is visible through the activity's web-service calls. The
 * host must be a BillActivity.
 */
package com.atm.idea.fragment.bill;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.bean.BillManager;
import com.atm.idea.fragment.quest.ListerFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BillBaseFragment extends BaseFragment {
    public BillFragment mBillFrag;
    public BillDetailFragment mDatailFrag;

    LinearLayout mFragmentView1;
    LinearLayout mFragmentView2;

    BillActivity mBillActivity;

    //点击的类别
    public int mClickFlag = -2;
    //上一次点击
    public int mLastFlag = -1;
    //查询时间区段
    public int  mPeriod = 0;

    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    @ViewInject(R.id.master_bar_history)
    private Button mBtnhistory;

    public BillManager mBillManager;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_center2, null);
        // Fills the @ViewInject fields from the inflated view; they stay null until this runs.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBillActivity = (BillActivity)getActivity();
        initSlidingMenu();

        // A fresh BillManager is created each time the activity is created.
        mBillManager = new BillManager();
    }

    /**
     * 封装一个SlidingMenu的初始化方法
     */
    private void initSlidingMenu() {
        // 给左右两边设置布局文件
        mFragmentView1 = (LinearLayout) mBillActivity.findViewById(R.id.con_id1);
        mFragmentView2 = (LinearLayout) mBillActivity.findViewById(R.id.con_id2);

        mBillFrag = new BillFragment();
        FragmentTransaction mTrans = mBillActivity.getSupportFragmentManager()
                .beginTransaction();
        mTrans.replace(R.id.con_id1_con, mBillFrag).commit();

        // The detail fragment is added after a 50 ms delay and hidden in the same transaction.
        // Code reading mDatailFrag must allow for null until then, as OnClick does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction mTrans = mBillActivity
                        .getSupportFragmentManager().beginTransaction();
                mDatailFrag = new BillDetailFragment();
                mTrans.replace(R.id.con_id2_con, mDatailFrag)
                        .hide(mDatailFrag).commit();
            }
        }, 50);


        // Touches the injected views, so onCreateView must already have run. It also enables the
        // activity's sliding menu.
        configActionBar();

    }

    /**
     * Of the ids listed in the annotation, only back and history have cases below; the others
     * reach the switch and do nothing.
     */
    @OnClick({R.id.master_bar_back, 2131427383, 2131427384, 2131427387, 2131427388, 2131427389, 2131428154, 2131428147})
    public void OnClick(View view) {

        switch (view.getId()) {
            case R.id.master_bar_back:
                // Back while the detail list is visible returns to the summary. Otherwise it
                // closes the activity with a left-to-right exit animation.
                if (mDatailFrag != null && mDatailFrag.isVisible()) {
                    changeFrag();
                } else {
                    mBillActivity.finish();
                    mBillActivity.overridePendingTransition(R.anim.enter_lefttoright,
                            R.anim.exit_lefttoright);
                }
                break;
            case R.id.master_bar_history:
                mBillActivity.mMenu.showRightView();
                break;
        }
    }

    public void configActionBar() {
        mMasterTitle.setText(R.string.zdgl_text);
        mMasterTitle.setTextSize(20);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnhistory.setVisibility(View.VISIBLE);
        mBillActivity.mMenu.setEnabled(true);
    }

    public void changeFrag() {
        // Going to the detail: the detail slides in and the summary slides out. The detail reload
        // is posted, so it runs after this call returns.
        if (mBillFrag.isVisible()) {
            animIn(mFragmentView2,mDatailFrag);
            animOut(mFragmentView1,mBillFrag);
            mMasterTitle.setText(R.string.zdgl_text);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mDatailFrag.updateData();
                }
            });
        } else {
            // Going back resets the activity period to 0 and the detail page counter to 2, then
            // re-queries the summary for the logged-in user.
            mBillActivity.period = 0;
            mDatailFrag.mCurPage = 2;
            mBillActivity.collenctWebService(ATMApplication.login.getUserId());

            mMasterTitle.setText(R.string.zdgl_text);
            animIn(mFragmentView1, mBillFrag);
            animOut(mFragmentView2, mDatailFrag);
        }
    }

    // 进入动画
    public void animIn(View v, final BaseFragment baseFragment) {
        // fromX is 1.0 of the view's own width and toX is 0, so the view starts one width to the
        // right and slides into place over 500 ms. fillAfter keeps it at its end position.
        AnimationSet animationSet1 = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0);

        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view and fragment are shown as the slide starts, so the incoming side is not
                // blank while it moves.
                v.setEnabled(true);
                v.setVisibility(View.VISIBLE);
                mBillActivity.getSupportFragmentManager()
                        .beginTransaction().show(baseFragment).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For a ListerFragment, clicks are re-enabled only once the slide-in has finished.
                if(baseFragment instanceof ListerFragment) {
                    ((ListerFragment)baseFragment).mAllowClickFlag = true;
                }
            }
        });

        ta.setDuration(500);
        animationSet1.addAnimation(ta);
        animationSet1.setFillAfter(true);
        v.startAnimation(animationSet1);
    }

    // 退出动画
    public void animOut(View v, final BaseFragment baseFragment) {
        AnimationSet animationSet1 = new AnimationSet(true);
        // Slides from 0 to one width left. The view and its fragment are hidden only when the
        // slide ends, so they stay visible while moving.
        TranslateAnimation ta = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0);

        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setEnabled(false);
                v.setVisibility(View.GONE);
                mBillActivity.getSupportFragmentManager()
                        .beginTransaction().hide(baseFragment).commit();

            }
        });

        ta.setDuration(500);
        animationSet1.addAnimation(ta);
        animationSet1.setFillAfter(true);
        v.startAnimation(animationSet1);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * In the detail list, case k requests type k+1 at page 1, size 10, mode 1; 0 and 1 send
     * "create", and 2 and 3 send "cash". Example: mClickFlag 2 sends (3,1,10,1,"cash") and sets
     * mCurPage back to 2. Any other value, such as -2, sends nothing.
     */
    public void updateData(int num) {
        mPeriod = num;
        // When the summary is visible, the selection resets to -2/-1 before the summary is
        // re-queried.
        if (mBillFrag.isVisible()) {
            mClickFlag = -2;
            mLastFlag = -1;
            mBillActivity.collenctWebService(ATMApplication.login.getUserId());
        } else if (mDatailFrag.isVisible()) {
            switch (mClickFlag) {
                case 0:
                    mBillActivity.connWebservice(1, 1, 10, 1, "create");
                    mDatailFrag.mCurPage = 2;
                    break;
                case 1:
                    mBillActivity.connWebservice(2, 1, 10, 1, "create");
                    mDatailFrag.mCurPage = 2;
                    break;
                case 2:
                    mBillActivity.connWebservice(3, 1, 10, 1, "cash");
                    mDatailFrag.mCurPage = 2;
                    break;
                case 3:
                    mBillActivity.connWebservice(4, 1, 10, 1, "cash");
                    mDatailFrag.mCurPage = 2;
                    break;
            }
        }
    }

}
