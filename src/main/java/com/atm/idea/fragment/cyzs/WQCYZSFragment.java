/*
 * Shows a pull-to-refresh list of creative entries for one month, filtered by a type string, with
 * year and month pickers and a top bar inside a CreativeShowActivity host. The year and month
 * choices build the "year-month" key in mMonthOfYear, and each picker choice, refresh, load-more
 * or type change sends it to the remote getIdeaList call through connWebService. RequestHandler
 * parses the reply and either replaces or extends mCyzsList, then refills the adapter from it,
 * while mArmPage tracks the next page for load-more. onCreateView must run before
 * onActivityCreated, since the injected views and the picker data it sets up are used when the
 * adapter and host are wired.
 */
package com.atm.idea.fragment.cyzs;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.activity.CreativeDetailActivity;
import com.atm.idea.activity.CreativeShowActivity;
import com.atm.idea.activity.CreativeSubmitActivity;
import com.atm.idea.activity.WorkingActivty;
import com.atm.idea.adpter.CyglCpAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.adpter.SpinnerAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cygl.CYGLList;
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
import java.util.Calendar;

import org.jetbrains.annotations.Nullable;

public class WQCYZSFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener
{

    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject in onCreateView and are null
     * before that call.
     */
    @ViewInject(R.id.cyzsList)
    private XListView mCyzsListView;
    private CyglCpAdapter mAdapter;
    private PopupWindow mPopupWindow;

    @ViewInject(R.id.cyzs_btn_layout_bar)
    private LinearLayout mBtnLayout;
    @ViewInject(R.id.cyzs_date_year)
    private Button mBtnYear;
    @ViewInject(R.id.cyzs_date_month)
    private Button mBtnMonth;
    @ViewInject(R.id.cyzs_btn_cy_submat)
    private Button mBtnCytj;
    @ViewInject(R.id.cyzs_btn_wqzs)
    private Button mBtnWqzs;
    /**
     * These top-bar views are looked up by hand in onCreateView because they carry no ViewInject
     * annotation.
     */
    private TextView mMasterTitle;
    private Button mBtnBack;
    private Button mBtncategory;

    private ArrayList<String> mYearList;
    private ArrayList<String> mMonthList;
    private SpinnerAdapter mYearAdapter;
    private SpinnerAdapter mMonthAdapter;
    /**
     * Month key sent to the service, the year text, a dash and the month padded to two digits,
     * such as the year followed by "-03" for month 3 or "-11" for month 11.
     */
    private String mMonthOfYear;

    CreativeShowActivity mCyzsActivity;
    boolean mView = false;

    /**
     * Set by OnClick before showWindow, which reads it both to pick the anchor button and to
     * decide which list a tapped index refers to.
     */
    private boolean mPickingYear = false;

    /**
     * Page to request on the next load-more; starts at 2 because a first load or refresh always
     * fetches page 1.
     */
    int mArmPage = 2;

    String mTypeStr = "";
    /**
     * Accumulated rows for the current filter; the adapter is cleared and refilled from this list
     * after every successful reply.
     */
    public ArrayList<CYGLList> mCyzsList = new ArrayList<CYGLList>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater
                .inflate(R.layout.fragment_master_cyzs, container, false);
        // The inner button row is hidden, while mBtnLayout is made visible later in
        // onActivityCreated.
        view.findViewById(R.id.cyzs_btn_layout).setVisibility(View.GONE);
        mBtnBack = (Button) view.findViewById(R.id.master_bar_back);
        mBtnBack.setOnClickListener(this);
        mMasterTitle = (TextView) view.findViewById(R.id.master_bar_title);
        mBtncategory = (Button) view.findViewById(R.id.master_bar_category);
        mBtncategory.setOnClickListener(this);
        // Injection has to come before initShow, which writes the year and month button text.
        ViewUtils.inject(this, view);

        initShow();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host must be a CreativeShowActivity; the cast fails with any other activity, and
        // onClick relies on its fields.
        mCyzsActivity = ((CreativeShowActivity) getActivity());
        mBtnLayout.setVisibility(View.VISIBLE);
        mBtnWqzs.setVisibility(View.GONE);
        initTopBar();
        mAdapter = new CyglCpAdapter(getActivity());
        mAdapter.setOnItemClickedListener(new ShopListAdapter.OnItemClickedListener()
        {
            @Override
            public void rightItemClicked(int id)
            {
                Bundle mBun = new Bundle();
                // Each list row shows two entries, so the right entry of row id sits at index
                // 2*id+1; row 3 reads item 7.
                CYGLList mCyglList = (CYGLList) mAdapter.getItem(id * 2 + 1);
                // Status "1" or "2" opens WorkingActivty with flag 1, and any other status,
                // including null, opens the detail screen as another user's idea.
                if ("1".equals(mCyglList.getStatus()) || "2".equals(mCyglList.getStatus()))
                {
                    mBun.putString("ideaId", mCyglList.getIdeaId());
                    mBun.putInt("flag", 1);
                    ((BaseActivity) getActivity()).launchActivity(mBun, WorkingActivty.class);
                } else
                {
                    mBun.clear();
                    mBun.putString("ideaId", mCyglList.getIdeaId());
                    mBun.putString("whose", "other");
                    mBun.putString("win", "");
                    mBun.putString("userid", ATMApplication.login.getUserId());
                    ((BaseActivity) getActivity()).launchActivity(mBun, CreativeDetailActivity.class);
                }
            }

            @Override
            public void leftItemClicked(int id)
            {
                Bundle mBun = new Bundle();
                // The left entry of row id is at index 2*id, so row 3 reads item 6.
                CYGLList mCyglList = (CYGLList) mAdapter.getItem(id * 2);
                if ("1".equals(mCyglList.getStatus()) || "2".equals(mCyglList.getStatus()))
                {
                    mBun.putString("ideaId", mCyglList.getIdeaId());
                    mBun.putInt("flag", 1);
                    ((BaseActivity) getActivity()).launchActivity(mBun, WorkingActivty.class);
                } else
                {
                    mBun.clear();
                    mBun.putString("ideaId", mCyglList.getIdeaId());
                    mBun.putString("whose", "other");
                    mBun.putString("win", "");
                    mBun.putString("userid", ATMApplication.login.getUserId());
                    ((BaseActivity) getActivity()).launchActivity(mBun, CreativeDetailActivity.class);
                }
            }
        });
        // Both pull directions are enabled; they call back into onRefresh and onLoadMore through
        // the listener set below.
        mCyzsListView.setPullLoadEnable(true);
        mCyzsListView.setPullRefreshEnable(true);
        mCyzsListView.setAdapter(mAdapter);
        mCyzsListView.setXListViewListener(this);
    }

    /**
     * Fills the year and month choices, their spinner adapters and the buttons, and derives the
     * initial mMonthOfYear from the current date.
     */
    public void initShow()
    {
        mYearList = new ArrayList<String>();
        Calendar cal = Calendar.getInstance();
        // Years from 2016 upward are added newest first up to the current year, then the fixed
        // run 2015 down to 2000 follows, so the list stays in descending order.
        if (cal.get(Calendar.YEAR) > 2018)
        {
            // The loop adds every year above 2019 counting down from the current one, and the
            // fixed entries that follow continue the descending run without repeating 2019.
            for (int year = cal.get(Calendar.YEAR); year > 2019; year--)
            {
                mYearList.add("" + year);
            }
            mYearList.add("2019");
            mYearList.add("2018");
            mYearList.add("2017");
            mYearList.add("2016");
        } else if (cal.get(Calendar.YEAR) > 2017)
        {
            mYearList.add("2018");
            mYearList.add("2017");
            mYearList.add("2016");
        } else if (cal.get(Calendar.YEAR) > 2016)
        {
            mYearList.add("2017");
            mYearList.add("2016");
        } else if (cal.get(Calendar.YEAR) > 2015)
        {
            mYearList.add("2016");
        }
        mYearList.add("2015");
        mYearList.add("2014");
        mYearList.add("2013");
        mYearList.add("2012");
        mYearList.add("2011");
        mYearList.add("2010");
        mYearList.add("2009");
        mYearList.add("2008");
        mYearList.add("2007");
        mYearList.add("2006");
        mYearList.add("2005");
        mYearList.add("2004");
        mYearList.add("2003");
        mYearList.add("2002");
        mYearList.add("2001");
        mYearList.add("2000");

        mMonthList = new ArrayList<String>();
        mMonthList.add("1");
        mMonthList.add("2");
        mMonthList.add("3");
        mMonthList.add("4");
        mMonthList.add("5");
        mMonthList.add("6");
        mMonthList.add("7");
        mMonthList.add("8");
        mMonthList.add("9");
        mMonthList.add("10");
        mMonthList.add("11");
        mMonthList.add("12");
        mYearAdapter = new SpinnerAdapter(getActivity(), mYearList);
        mMonthAdapter = new SpinnerAdapter(getActivity(), mMonthList);
        // Calendar.MONTH is zero-based, hence the +1 so January shows as 1.
        mBtnYear.setText("" + cal.get(Calendar.YEAR));
        mBtnMonth.setText("" + (cal.get(Calendar.MONTH) + 1));
        // The month is read back from the button text, so a single-digit month gets a leading
        // zero: month 7 yields year text plus "-07".
        if (Integer.valueOf(mBtnMonth.getText().toString()) < 10)
        {
            mMonthOfYear = mBtnYear.getText().toString() + "-0"
                    + mBtnMonth.getText().toString();
        } else
        {
            mMonthOfYear = mBtnYear.getText().toString() + "-"
                    + mBtnMonth.getText().toString();
        }
    }

    /**
     * Opens a drop-down list under the year or month button; choosing an entry updates that button
     * and mMonthOfYear and reloads page 1.
     */
    @SuppressLint("InflateParams")
    public void showWindow(View contentView, final Button txt,
                           SpinnerAdapter sAdapter)
    {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.spinner_down, null);
        ListView listView = (ListView) layout.findViewById(R.id.list_spinner);
        listView.setAdapter(sAdapter);
        // The view given to the constructor is replaced by the inflated spinner layout through
        // setContentView below.
        mPopupWindow = new PopupWindow(contentView);
        // Width comes from the year button for both pickers.
        mPopupWindow.setWidth(mBtnYear.getWidth());
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup or the back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(layout);
        if (mPickingYear)
        {
            mPopupWindow.showAsDropDown(mBtnYear);
        } else
        {
            mPopupWindow.showAsDropDown(mBtnMonth);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id)
            {
                // The tapped index is looked up in the list matching the flag, so the adapter
                // passed in must have been built from that same list, as OnClick does.
                if (mPickingYear)
                {
                    txt.setText(mYearList.get(index));
                    // Only the year changed, so the padding is decided from the month button's
                    // current text.
                    int month = Integer.valueOf(mBtnMonth.getText().toString());
                    if (month < 10)
                    {
                        mMonthOfYear = txt.getText().toString() + "-0"
                                + mBtnMonth.getText();
                    } else
                    {
                        mMonthOfYear = txt.getText().toString() + "-"
                                + mBtnMonth.getText();
                    }
                } else
                {
                    txt.setText(mMonthList.get(index));
                    int month = Integer.valueOf(txt.getText().toString());
                    if (month < 10)
                    {
                        mMonthOfYear = mBtnYear.getText().toString() + "-0"
                                + txt.getText().toString();
                    } else
                    {
                        mMonthOfYear = mBtnYear.getText().toString() + "-"
                                + txt.getText().toString();
                    }
                }
                // The adapter's rows are emptied at once so old results vanish while the new
                // request is in flight.
                mAdapter.mCyglList.clear();
                mAdapter.notifyDataSetChanged();
                // Flag 1 makes the handler replace mCyzsList and reset mArmPage to 2.
                connWebService(mTypeStr, mMonthOfYear, 1, 10, 1);
                mPopupWindow.dismiss();
                // Cleared so a later showWindow builds a fresh popup.
                mPopupWindow = null;
                mView = false;
            }
        });
    }

    @OnClick(
            {
                    R.id.cyzs_btn_cy_submat, R.id.cyzs_date_year,
                    R.id.cyzs_date_month, R.id.cyzs_btn_wqzs
            })
    public void OnClick(View v)
    {
        switch (v.getId())
        {
            // The flag is set before showWindow because that method reads it immediately.
            case R.id.cyzs_date_year:
                mPickingYear = true;
                showWindow(mBtnLayout, mBtnYear, mYearAdapter);
                break;
            case R.id.cyzs_date_month:
                mPickingYear = false;
                showWindow(mBtnLayout, mBtnMonth, mMonthAdapter);
                break;
            case R.id.cyzs_btn_wqzs:
                // This button is hidden in onActivityCreated, so this branch runs only if it is
                // shown again elsewhere.
                Toast.makeText(getActivity(),
                        R.string.cyzs_btn_wqzs,
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.cyzs_btn_cy_submat:
                Bundle bundle = new Bundle();
                bundle.putInt("titleText", 0);
                ((BaseActivity) getActivity()).launchActivity(bundle,
                        CreativeSubmitActivity.class);
                break;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Always returns false and does nothing else.
        return false;
    }

    /**
     * Sends one paged getIdeaList request with type, month key, page number and page size;
     * loadingFlag is handed to RequestHandler to choose replace (1) or append (2).
     */
    private void connWebService(String ideaType, String monthOfYear,
                                int pageIndex, int pageSize, int loadingFlag)
    {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaTypeParam = new WebServiceParam("ideaType", ideaType);
        WebServiceParam monthOfYearParam = new WebServiceParam("monthOfYear", monthOfYear);
        WebServiceParam pageIndexParam = new WebServiceParam("pageIndex", pageIndex);
        WebServiceParam pageSizeParam = new WebServiceParam("pageSize", pageSize);
        params.add(ideaTypeParam);
        params.add(monthOfYearParam);
        params.add(pageIndexParam);
        params.add(pageSizeParam);
        String cyglDate = monthOfYear;
        // A month key without a dash is passed on to the handler as "0".
        if (monthOfYear.contains("-") == false)
        {
            cyglDate = "0";
        }
        WebServiceConnection conn = new WebServiceConnection(
                new RequestHandler((CreativeShowActivity) getActivity(),
                        "ideaShowService", this.getString(R.string.loading),
                        cyglDate, loadingFlag));
        conn.send("http://ideashow.service.example/",
                "getIdeaList", "ideaShowService", params);
    }

    /**
     * Runs on reply or error, stopping both pull indicators in every case so the list never stays
     * in a loading state.
     */
    @SuppressLint("HandlerLeak")
    class RequestHandler extends
            AbstractWebServiceHandler<CreativeShowActivity>
    {
        /**
         * 1 replaces the list and resets paging, 2 appends and advances the page; any other value
         * leaves mCyzsList as it is but still refills the adapter.
         */
        private int loadingFlag;

        public RequestHandler(CreativeShowActivity activity, String flag,
                              String waitingMsg, String cyzsDate, int loadingFlag)
        {
            super(activity, flag, waitingMsg);
            this.loadingFlag = loadingFlag;
        }

        @Override
        public void onError(Exception e)
        {
            mCyzsListView.stopRefresh();
            mCyzsListView.stopLoadMore();
            super.onError(e);
        }

        @Override
        public void onSucceed(String jsonStr)
        {
            // The base handler is called first, then the list indicators are stopped before
            // parsing.
            super.onSucceed(jsonStr);
            mCyzsListView.stopRefresh();
            mCyzsListView.stopLoadMore();
            Gson gson = new Gson();
            // A result of 1 means success; anything else shows the error text from the reply and
            // leaves the list unchanged.
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            if (bean.getResult() == 1)
            {
                // The data part is parsed again with a TypeToken because the element type of a
                // generic ArrayList cannot be given as a plain class.
                ArrayList<CYGLList> result = gson
                        .fromJson(bean.getData().toString(),
                                new TypeToken<ArrayList<CYGLList>>()
                                {
                                }.getType());

                switch (loadingFlag)
                {
                    case 1:
                        // After a replace, page 1 is loaded, so the next load-more asks for page
                        // 2.
                        mArmPage = 2;
                        mCyzsList.clear();
                        mCyzsList.addAll(result);
                        break;
                    case 2:
                        // Incremented only on success, so a failed load-more retries the same
                        // page; after refresh, one successful load-more moves it from 2 to 3.
                        mArmPage++;
                        mCyzsList.addAll(result);
                        break;
                }
                // The adapter is rebuilt from the whole accumulated list rather than given only
                // the new page.
                mAdapter.clear();
                mAdapter.addList(mCyzsList);
                mAdapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(context, bean.getError().getErrorInfo(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Always reloads page 1 with replace mode for the current type and month.
        connWebService(mTypeStr, mMonthOfYear, 1, 10, 1);
        mCyzsListView.stopRefresh();
    }

    @Override
    public void onLoadMore()
    {
        // Requests mArmPage, which the handler advances once that page arrives.
        connWebService(mTypeStr, mMonthOfYear, mArmPage, 10, 2);
    }

    /**
     * Applies a type filter chosen elsewhere, storing an empty type for the literal title in the
     * check below, and reloads from page 1.
     */
    public void update(String title)
    {
        mTypeStr = (title.equals("全部") ? "" : title);
        mArmPage = 2;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        connWebService(mTypeStr, mMonthOfYear, 1, 10, 1);
    }

    public void updateData()
    {
        // Fetches only when the adapter holds no rows, so calling it again with data on screen
        // sends no request.
        if (mAdapter.mCyglList.size() <= 0)
        {
            connWebService(mTypeStr, mMonthOfYear, 1, 10, 1);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.master_bar_back:
                // When the host's mWqcyzsFragment is visible the host switches fragments;
                // otherwise onBackPressed runs and its false result is not used.
                if (mCyzsActivity.mWqcyzsFragment.isVisible())
                {
                    mCyzsActivity.changeFrag();
                } else
                {
                    onBackPressed();
                }
                break;
            case R.id.master_bar_category:
                // Opens the host's right-side menu, from which a type choice would arrive through
                // update.
                mCyzsActivity.mMenu.showRightView();
                break;
        }

    }

    /**
     * Sets the title text and size and shows the back and category buttons; it needs the views
     * found in onCreateView.
     */
    void initTopBar()
    {
        mMasterTitle.setText(R.string.bar_master_title_wqzs);
        // setTextSize with a single float argument uses scaled pixels, so this is 20sp.
        mMasterTitle.setTextSize(20);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtncategory.setVisibility(View.VISIBLE);
    }
}
