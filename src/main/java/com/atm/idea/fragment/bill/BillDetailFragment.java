/*
 * Lists the bill details for the category in BillActivity.clickFlag, fetching pages through
 * BillActivity.connWebservice into a ZHGLListAdapter. Views are found through the activity, not
 * this fragment's view, and only when initPage runs after onResume, so mList and mAdapter are null
 * before then. The adapter and list listeners are set up once, and every resume reloads page 1
 * through updateData. Load-more asks for mCurPage, which other code resets to 2.
 */
package com.atm.idea.fragment.bill;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.adpter.ZHGLListAdapter;
import com.atm.idea.widgt.listview.XListView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;

public class BillDetailFragment extends BaseFragment implements XListView.IXListViewListener {

    BillActivity mBillActivity;

    public ZHGLListAdapter mAdapter;

    private TextView mLlNum, mLlearn;

    public XListView mList;

    /**
     * Next page for load-more. Nothing here increments it; BillBaseFragment sets it back to 2 on
     * reloads.
     */
    public int mCurPage = 2;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bill_detail, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initPage is posted, so it runs on a later looper pass after onResume returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initPage();
            }
        });

    }

    public void initPage() {
        mBillActivity = (BillActivity) getActivity();
        mLlearn = (TextView) mBillActivity.findViewById(R.id.lcreate_earn);
        mLlNum = (TextView) mBillActivity.findViewById(R.id.lcreate_num);
        mList = (XListView) mBillActivity.findViewById(R.id.list_view);

        // The null check keeps adapter and listener setup to the first initPage; later resumes
        // only reload.
        if (mAdapter == null) {
            mAdapter = new ZHGLListAdapter(mBillActivity);
            mList.setAdapter(mAdapter);
            mList.setPullLoadEnable(true);
            mList.setPullRefreshEnable(true);
            mList.setXListViewListener(this);
        }
        updateData();
    }

    @OnClick(R.id.master_bar_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.master_bar_back:
                // Calls this fragment's onBackPressed, which just returns false.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // clickFlag k requests type k+1 at page 1, size 10, mode 1; 0 and 1 send "create", and 2
        // and 3 send "cash". Any other value sends nothing.
        switch (mBillActivity.clickFlag) {
            case 0:
                mBillActivity.connWebservice(1, 1, 10, 1, "create");
                break;
            case 1:
                mBillActivity.connWebservice(2, 1, 10, 1, "create");
                break;
            case 2:
                mBillActivity.connWebservice(3, 1, 10, 1, "cash");
                break;
            case 3:
                mBillActivity.connWebservice(4, 1, 10, 1, "cash");
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Same mapping as onRefresh, but it asks for mCurPage with mode 2.
        switch (mBillActivity.clickFlag) {
            case 0:
                mBillActivity.connWebservice(1, mCurPage, 10, 2, "create");
                break;
            case 1:
                mBillActivity.connWebservice(2, mCurPage, 10, 2, "create");
                break;
            case 2:
                mBillActivity.connWebservice(3, mCurPage, 10, 2, "cash");
                break;
            case 3:
                mBillActivity.connWebservice(4, mCurPage, 10, 2, "cash");
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Clears the shown rows before requesting page 1, so rows of another category don't linger. It
     * sets the label and uses adapter flag 0 for the "create" categories and 1 for the "cash"
     * ones.
     */
    public void updateData() {
        mAdapter.mBillDetailList.clear();
        mAdapter.notifyDataSetChanged();
        switch (mBillActivity.clickFlag) {
            case 0:
                mBillActivity.connWebservice(1, 1, 10, 1, "create");
                mLlearn.setText(R.string.create_text_gain);
                mAdapter.setFlag(0);
                break;
            case 1:
                mBillActivity.connWebservice(2, 1, 10, 1, "create");
                mLlearn.setText(R.string.create_text_pay);
                if (mBillActivity.mBillManager.getIdeaCoinOfOutput() != 0) {
                    new DecimalFormat("0").format(mBillActivity.mBillManager.getIdeaCoinOfOutput()).replace("-", "");
                }

                mAdapter.setFlag(0);
                break;
            case 2:
                mBillActivity.connWebservice(3, 1, 10, 1, "cash");
                mLlearn.setText(R.string.cash_text_gain);
                mAdapter.setFlag(1);
                break;
            case 3:
                mBillActivity.connWebservice(4, 1, 10, 1, "cash");
                mLlearn.setText(R.string.cash_text_pay);
                mAdapter.setFlag(1);
                break;
        }
    }

    /**
     * initPage overwrites this field on each resume, so a value set here lasts only until then.
     */
    public TextView getLl_num() {
        return mLlNum;
    }

    public void setLl_num(TextView ll_num) {
        this.mLlNum = ll_num;
    }

}
