/*
 * Shows one goods item's detail page and lets the user praise, follow, share, add it to the cart,
 * buy it or give it as a gift. On each resume it re-reads the goods id and asks the goods service
 * for details. RequestHandler parses the reply into shopDetailInfo and calls update, which fills
 * the views and renders the HTML description on a worker thread that hands its result to
 * MyHandler. Buy and gift both open the spec popup built by showSpePopWindow. Its buttons send a
 * cart request; the reply either offers the cart, opens address management, or, when sendFlag was
 * set by the gift dialog, submits an order and moves on to a payment screen.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.ShopDetailInfo;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMFrameLayout;
import com.atm.idea.widgt.ATMShareDialog;
import com.atm.idea.widgt.InteractiveView;
import com.atm.idea.widgt.PicViewer;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ViewUtils.inject in onCreate fills the annotated fields. The plain fields hold the request and
 * popup state shared between the click handlers, the popup and RequestHandler.
 */
public class ShopDetailActivity extends ActionBarActivity {
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;

    @ViewInject(R.id.spxq_txt_title)
    private TextView spttTextView;
    @ViewInject(R.id.spxq_txt_discription)
    private TextView descripTextView;

    @ViewInject(R.id.master_bar_share)
    private Button mBtnShare;
    @ViewInject(R.id.spxq_picViewer)
    private PicViewer picView;
    @ViewInject(R.id.detail_spxq_txt_price)
    private TextView priceTextView;
    @ViewInject(R.id.detail_spxq_praise)
    private InteractiveView mIaPraise;
    @ViewInject(R.id.detail_spxq_comment)
    private InteractiveView mIaComment;
    @ViewInject(R.id.spxq_picViewer)
    private PicViewer mPicViewer;
    @ViewInject(R.id.detail_sv_spxq)
    private ScrollView mScrollView;
    @ViewInject(R.id.master_bar_collection)
    private Button mBtncollect;
    @ViewInject(R.id.detail_spxq_collect)
    private InteractiveView mIaCollect;

    @ViewInject(R.id.detail_btn_gift)
    private Button mBtnGift;
    @ViewInject(R.id.detail_btn_buy)
    private Button mBtnBuy;
    /**
     * Anchor view for the spec popup, which is shown at the bottom of its window.
     */
    @ViewInject(R.id.spxq_rel_discription)
    RelativeLayout mView;
    @ViewInject(R.id.master_bar_shopcar)
    private Button mMasterShopCarBtn;
    /**
     * Plays the earn-money animation after a successful praise.
     */
    @ViewInject(R.id.spxq_framelayout)
    private ATMFrameLayout spxqLayout;

    /**
     * Set from the intent in onResume and sent with every goods, praise, follow and cart request.
     */
    String goodsId;
    /**
     * Cart id returned by a successful buy-mode cart request, later forwarded to both payment
     * screens.
     */
    String shopId;
    /**
     * Stays null until the first detail reply with result 1, so gift, buy and share clicks do
     * nothing before that.
     */
    ShopDetailInfo shopDetailInfo;
    /**
     * Replaced each time showSpePopWindow runs; several handlers dismiss it before leaving this
     * screen.
     */
    PopupWindow mPWindow;
    /**
     * Also decides the price format, with a ¥ decimal in one mode and a truncated integer in the
     * other, and which pay_model the order carries.
     */
    boolean coinsFlag = false;           //判断是否为创意币
    /**
     * Gift mode. It is set to true only by confirming the gift dialog and reset on cancel or on
     * back while the popup is open. It hides the add-to-cart button and sends a buy reply straight
     * to order submission.
     */
    boolean sendFlag = false;
    /**
     * Replaced in initData by the "state" extra, which is null if that extra is absent, and passed
     * on to SelectPayActivity.
     */
    private String orderState = "p";
    /**
     * Rebuilt on every popup; StyleApter reads one of these two lists depending on its tag.
     */
    private ArrayList<String> mStyleList = new ArrayList<>();
    private ArrayList<String> mTypeList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_detail_spxq);
        // Must run before initData, because initData calls methods on the injected
        // InteractiveViews.
        ViewUtils.inject(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A popup left open while another screen was on top is closed, so the page returns in its
        // plain state.
        if (mPWindow != null && mPWindow.isShowing()) {
            mPWindow.dismiss();
        }
        // Extras are read again on every resume, and the details are requested again, so counts
        // and flags changed elsewhere show up on return. A missing extras Bundle would throw here.
        goodsId = getIntent().getExtras().getString("goodsId");
        connWebService(goodsId, ATMApplication.login.getUserId());
    }

    public void initData() {
        mIaPraise.setInteractiveType(InteractiveView.InteravtiveType.Praise);
        mIaComment.setInteractiveType(InteractiveView.InteravtiveType.Comment);
        mIaCollect.setInteractiveType(InteractiveView.InteravtiveType.Collect);
        // getString yields null when the key is missing.
        orderState = getIntent().getExtras().getString("state");
        try {
            // getBoolean returns false when the key is absent, so the page falls back to ¥
            // pricing.
            coinsFlag = getIntent().getExtras().getBoolean("coinsFlag");     //不一定有值
        }catch (Exception e){

        }

    }

    /**
     * Has no effect until shopDetailInfo is set. It is called after every detail reply, so it also
     * re-registers the three listeners each time.
     */
    void update(){
        if(shopDetailInfo != null){
            // The pictures field is a comma list; "a,b" gives two URLs, and a null field gives an
            // empty list rather than an exception.
            String[] pics = shopDetailInfo.getPictures() == null ? new String[0] : shopDetailInfo.getPictures().split(",");
            List<String> list = Arrays.asList(pics);
            picView.setPicUrls(list);
            spttTextView.setText(shopDetailInfo.getGoodsName());
            spttTextView.setTextSize(17);
            // A Handler built without a looper binds to the looper of the thread calling update,
            // so the description is set on that thread.
            final MyHandler myHandler = new MyHandler(this);

            // Html.fromHtml calls the ImageGetter synchronously, and each call opens a network
            // stream, so the parsing has to run off the UI thread.
            Thread t = new Thread(new Runnable() {

                // The Message is obtained when the Runnable is created, not when run starts.
                Message msg = Message.obtain();

                @Override
                public void run() {
                    Html.ImageGetter imageGetter = new Html.ImageGetter() {

                        @Override
                        public Drawable getDrawable(String source) {
                            // A malformed URL or a read failure leaves this null, and Html then
                            // draws its own placeholder for that image.
                            Drawable drawable = null;
                            URL url;
                            try {
                                url = new URL(source);
                                drawable = Drawable.createFromStream(url.openStream(), null);
                                if (drawable != null) {
                                    // Without bounds a drawable keeps empty bounds and draws
                                    // nothing inside the text.
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                            drawable.getIntrinsicHeight());
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return drawable;
                        }
                    };

                    CharSequence description = Html.fromHtml
                            (shopDetailInfo.getDescription(), imageGetter, null);

                    // MyHandler ignores every message whose what is not 0x101.
                    msg.what = 0x101;
                    msg.obj = description;
                    myHandler.sendMessage(msg);
                }
            });
            t.start();

            // Praised and followed states and the three counts come straight from the server
            // reply.
            mIaPraise.setIntered(shopDetailInfo.isPraiseOrNot());
            mIaCollect.setIntered(shopDetailInfo.isCollectOrNot());
            mIaPraise.setNum("" + shopDetailInfo.getPraiseNum());
            mIaComment.setNum("" + shopDetailInfo.getCommentNum());
            mIaCollect.setNum(""+shopDetailInfo.getAttentionNum());
            // For a price of 12.9, the ¥ mode shows "¥12.9" and the coin mode casts to int and
            // shows 12.
            if(!coinsFlag){
                priceTextView.setText("¥"+shopDetailInfo.getPrice());
            }else{
                priceTextView.setText("创意币   "+ (int)shopDetailInfo.getPrice());     //价格为整数
            }
            mIaPraise.setOnActiveListener(new InteractiveView.OnActiveListener() {
                @Override
                public void onActive() {
                    // Only an un-praised item sends a request; a second tap on a praised item does
                    // nothing.
                    if(!mIaPraise.getIntered()){
                        connWebServicePraise(goodsId, ATMApplication.login.getUserId());
                    }
                }
            });

            mIaComment.setOnActiveListener(new InteractiveView.OnActiveListener() {
                @Override
                public void onActive() {
                    // The popup is closed before the comment screen opens, which gets shopFlag
                    // true and the goods id.
                    if(mPWindow!=null && mPWindow.isShowing()){
                        mPWindow.dismiss();
                    }
                    //点击了评论
                    Intent intent = new Intent(ShopDetailActivity.this,CommentActivity.class);
                    Bundle bund = new Bundle();
                    bund.putBoolean("shopFlag",true);
                    bund.putString("goodsId",goodsId);
                    intent.putExtras(bund);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });

            mIaCollect.setOnActiveListener(new InteractiveView.OnActiveListener() {
                @Override
                public void onActive() {
                    // The current state chooses between the follow request and the unfollow
                    // request; the state flips only when the reply reports success.
                    if(!mIaCollect.getIntered()){
                        connWebServiceCollect(goodsId, ATMApplication.login.getUserId());
                    }else{
                        connWebServiceDelCollect(goodsId, ATMApplication.login.getUserId());
                    }

                }
            });
        }


    }

    /**
     * Ids with no matching case below fall out of the switch with no effect.
     */
    @OnClick({R.id.master_bar_back, R.id.master_bar_share, R.id.sjxq_layout_sche, R.id.sjxq_layout_line, 2131427919, 2131427920, R.id.detail_btn_gift, R.id.detail_btn_buy,
            R.id.master_bar_shopcar, R.id.master_bar_collection})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.detail_btn_gift:
                if (shopDetailInfo == null) {
                    break;
                }
                // Gift goes through a confirmation dialog that sets sendFlag before the popup
                // opens; buy opens the popup directly.
                getDailog();
                break;
            case R.id.detail_btn_buy:
                if (shopDetailInfo == null) {
                    break;
                }
                showSpePopWindow();
                break;
            case R.id.master_bar_back:
                onBackPressed();
                break;
            case R.id.master_bar_shopcar:
                if(mPWindow!=null && mPWindow.isShowing()){
                    mPWindow.dismiss();
                }
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("click","another");
                intent1.putExtras(bundle);
                intent1.setClass(ShopDetailActivity.this, ShopCarActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.master_bar_share:
                    if (shopDetailInfo == null) {
                        break;
                    }
                    Log.e("aaa","1");
                    ATMShareDialog atmDialog = new ATMShareDialog(this);
                    Log.e("aaa","2");
                    // The share image is the first picture URL; an empty picture string shares an
                    // empty URL. The link is a relative path carrying the goods id.
                    String strUrl = "";
                    if(shopDetailInfo.getPictures()!=null){
                        String[] str = shopDetailInfo.getPictures().split(",");
                        if(str!=null && str.length>0){
                            strUrl = str[0];
                        }
                    }
                    Log.e("aaa","3");

                    atmDialog.setShareContent(strUrl, shopDetailInfo.getGoodsName(),"mall/product-detail?ids="+goodsId);
                    Log.e("aaa","4");

                    atmDialog.show();
                    Log.e("aaa", "5");
                break;
            case R.id.master_bar_collection:
                //点击收藏
                if(mPWindow!=null && mPWindow.isShowing()){
                    mPWindow.dismiss();
                }
                Intent intent2 = new Intent();
                // Opens the favorites list, unlike mIaCollect, which follows this item.
                intent2.setClass(ShopDetailActivity.this, MyFavrtActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

                break;

        }
    }

    @SuppressLint("InflateParams")
    private void showSpePopWindow() {
        // Clearing is needed because the lists are fields; each open would otherwise append the
        // same entries again.
        mStyleList.clear();
        mTypeList.clear();
        View view =
                getLayoutInflater().inflate(R.layout.layout_detail_spxq_popu,
                        null);
        mPWindow = new PopupWindow(view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        final TextView tView = (TextView)view.findViewById(R.id.detail_spxq_popw_price_pre);
        if(!coinsFlag){
            tView.setText("¥" + shopDetailInfo.getPrice());
        }else{
            tView.setText("创意币   "+ (int)shopDetailInfo.getPrice());       //整数
        }
        if(shopDetailInfo.getColor() != null){
            // Empty entries are dropped, so "red,,blue" yields two styles.
            String[] colors = shopDetailInfo.getColor().split(",");
            for(int k=0;k<colors.length;k++){
                if(colors[k] != null && !"".equals(colors[k])){
                    mStyleList.add(colors[k]);
                }
            }
        }
        if(shopDetailInfo.getSpecification() != null){
            String[] specils = shopDetailInfo.getSpecification().split(",");
            for(int k=0;k<specils.length;k++){
                if(specils[k] != null && !"".equals(specils[k])){
                    mTypeList.add(specils[k]);
                }
            }
        }
        // The placeholder keeps at least one selectable cell; getSelectedStr maps it back to an
        // empty string for the request.
        if(mStyleList.size()<=0){
            mStyleList.add("默认");
        }
        if(mTypeList.size()<=0){
            mTypeList.add("默认");
        }
        Button addBtn = (Button)view.findViewById(R.id.item_shopcar_btn_add);
        Button delBtn = (Button)view.findViewById(R.id.spxq_popw_btn_less);
        final TextView numTv = (TextView)view.findViewById(R.id.spxq_popw_text_num);
        final TextView totalTv = (TextView)view.findViewById(R.id.detail_spxq_popw_price_total);

        // The starting quantity is read from the layout's text, which must parse as an integer or
        // this throws NumberFormatException.
        int curNum2 = Integer.parseInt(numTv.getText().toString());
        if(!coinsFlag){
            // BigDecimal.valueOf works on the decimal form of the double, so 19.9 times 3 shows
            // 59.7 rather than a long binary tail. The coin mode multiplies as a double and
            // truncates, so 2.5 times 3 gives 7.
            totalTv.setText("¥" + BigDecimal.valueOf(shopDetailInfo.getPrice()).multiply(BigDecimal.valueOf(curNum2)).toPlainString());
        }else{
            totalTv.setText("创意币   "+ (int)(curNum2 * shopDetailInfo.getPrice()));
        }
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curNum = Integer.parseInt(numTv.getText().toString());
                // No upper limit is applied to the quantity.
                curNum++;
                numTv.setText(""+curNum);

                if(!coinsFlag){
                    totalTv.setText("¥" + BigDecimal.valueOf(shopDetailInfo.getPrice()).multiply(BigDecimal.valueOf(curNum)).toPlainString());
                }else{
                    totalTv.setText("创意币   "+ (int)(curNum * shopDetailInfo.getPrice()));
                }

            }
        });

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curNum = Integer.parseInt(numTv.getText().toString());
                curNum--;
                // The quantity never drops below 1; pressing minus at 1 leaves it at 1.
                if(curNum<=0){
                    curNum = 1;
                }
                numTv.setText(""+curNum);

                if(!coinsFlag){
                    totalTv.setText("¥" + BigDecimal.valueOf(shopDetailInfo.getPrice()).multiply(BigDecimal.valueOf(curNum)).toPlainString());
                }else{
                    totalTv.setText("创意币   "+ (int)(curNum * shopDetailInfo.getPrice()));
                }

            }
        });

        Button addShopCarBtn = (Button)view.findViewById(R.id.spxq_popw_btn_confirm);
        // In gift mode only the buy button remains, so a gift cannot be parked in the cart.
        if(sendFlag){
            addShopCarBtn.setVisibility(View.GONE);
        }
        // The button bound to the cancel id sends the cart request with buyFlag true, meaning buy
        // now.
        Button buyBtn = (Button)view.findViewById(R.id.spxq_popw_btn_cancel);

        GridView gv = (GridView)view.findViewById(R.id.spxq_popw_gv_sylte);
        // Columns follow the option count up to 5; 3 colors give 3 columns, and 8 give 5 columns
        // over two rows.
        gv.setNumColumns(Math.min(mStyleList.size(), 5));
        final StyleApter styleAdpter = new StyleApter();
        styleAdpter.tag  = -1;
        gv.setAdapter(styleAdpter);
        styleAdpter.notifyDataSetChanged();

        GridView gvType = (GridView)view.findViewById(R.id.spxq_popw_gv_type);
        gvType.setNumColumns(Math.min(mTypeList.size(),5));
        final StyleApter typeAdpter = new StyleApter();
        typeAdpter.tag = -2;
        gvType.setAdapter(typeAdpter);

        // Adds to the cart with buyFlag false, so the reply shows the cart dialog instead of
        // moving on to payment.
        addShopCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyHelper buyHelper = new BuyHelper();
                buyHelper.setColor(styleAdpter.getSelectedStr());
                buyHelper.setGoodsId(goodsId);
                buyHelper.setNumber(numTv.getText().toString());
                buyHelper.setSpecification(typeAdpter.getSelectedStr());
                // The total is sent without its prefix: "¥59.7" becomes "59.7" and "创意币   7"
                // becomes "7".
                buyHelper.setTotalPrice(totalTv.getText().toString().replace("¥", "").replace("创意币", "").replace(" ", "").trim());
                buyHelper.setUserId(ATMApplication.login.getUserId());
                List<BuyHelper> buyList = new ArrayList<>();
                buyList.add(buyHelper);
                // The selection goes both as a one-element JSON list of BuyHelper and as separate
                // parameters.
                connWebAddShopCarService(new Gson().toJson(buyList),goodsId, styleAdpter.getSelectedStr(), typeAdpter.getSelectedStr(), numTv.getText().toString(), totalTv.getText().toString().replace("¥", "").replace("创意币", "").replace(" ", "").trim(), false);
            }
        });
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyHelper buyHelper = new BuyHelper();
                buyHelper.setColor(styleAdpter.getSelectedStr());
                buyHelper.setGoodsId(goodsId);
                buyHelper.setNumber(numTv.getText().toString());
                buyHelper.setSpecification(typeAdpter.getSelectedStr());
                buyHelper.setTotalPrice(totalTv.getText().toString().replace("¥", "").replace("创意币", "").replace(" ", "").trim());
                buyHelper.setUserId(ATMApplication.login.getUserId());
                List<BuyHelper> buyList = new ArrayList<>();
                buyList.add(buyHelper);
                connWebAddShopCarService(new Gson().toJson(buyList), goodsId, styleAdpter.getSelectedStr(), typeAdpter.getSelectedStr(), numTv.getText().toString(), totalTv.getText().toString().replace("¥", "").replace("创意币", "").replace(" ", "").trim(), true);
            }
        });

        mPWindow.setAnimationStyle(R.style.PopupAnimation);
        // The popup fills the screen and does not close on outside touches; back, the dialogs or
        // leaving the screen close it.
        mPWindow.setOutsideTouchable(false);
        mPWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 50);
    }


    @Override
    public void onBackPressed() {
        // The first back closes the popup and leaves gift mode; only a back press with no popup
        // showing leaves the screen.
        if (mPWindow != null && mPWindow.isShowing()) {
            sendFlag = false;
            mPWindow.dismiss();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.enter_lefttoright,
                    R.anim.exit_lefttoright);
            finish();
        }

    }

    @Override
    public void configActionBar() {
        //设置Master
        mBtnBack.setVisibility(View.VISIBLE);
        mMasterTitle.setText(getString(R.string.bar_detail_title_spxq));
        //设置Detail
        mBtnShare.setVisibility(View.VISIBLE);
        mBtncollect.setVisibility(View.VISIBLE);
        mMasterShopCarBtn.setVisibility(View.VISIBLE);
    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<ShopDetailActivity> {
        int flagNum = 0;
        boolean buyFlag = false;
        String price = "0.0";
        public RequestHandler(String flag, String showString,int flagNum,boolean buyFlag) {
            super(ShopDetailActivity.this, flag, showString);
            this.flagNum = flagNum;
            this.buyFlag = buyFlag;
        }
        public RequestHandler(String flag, String showString,int flagNum,boolean buyFlag,String price) {
            super(ShopDetailActivity.this, flag, showString);
            this.flagNum = flagNum;
            this.buyFlag = buyFlag;
            this.price = price;
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
        }

        @Override
        public void onSucceed(String jsonStr) {
            // The base handler runs first, and only then is the reply parsed here; malformed JSON
            // makes fromJson throw.
            super.onSucceed(jsonStr);
            Gson gson = new Gson();
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            switch (flagNum){
                case 3:     //点赞
                    if(bean.getResult() == 16){
                        mIaPraise.setIntered(true);
                        Toast.makeText(ShopDetailActivity.this, "点赞成功!", Toast.LENGTH_SHORT).show();
                        // On success the local counters are updated in place instead of reloading
                        // the details.
                        spxqLayout.animEarnMoney(1);
                        shopDetailInfo.setPraiseNum(shopDetailInfo.getPraiseNum()+1);
                        mIaPraise.setNum(""+shopDetailInfo.getPraiseNum());
                    }else if(bean.getResult() == 17){
                        Toast.makeText(ShopDetailActivity.this, "点赞失败!", Toast.LENGTH_SHORT).show();
                    } else if(bean.getResult()==30) {
                        Toast.makeText(ShopDetailActivity.this,"每天点赞不能超过10次!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:     //关注
                    if(bean.getResult() == 14){
                        mIaCollect.setIntered(true);
                        Toast.makeText(ShopDetailActivity.this, "关注成功!", Toast.LENGTH_SHORT).show();
                        // Following adds one to the local attention count and unfollowing
                        // subtracts one, which keeps the number in step without a new request.
                        shopDetailInfo.setAttentionNum(shopDetailInfo.getAttentionNum()+1);
                        mIaCollect.setNum(""+shopDetailInfo.getAttentionNum());
                    }else if(bean.getResult() == 15){
                        Toast.makeText(ShopDetailActivity.this, "关注失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:     //取消关注
                    if(bean.getResult() == 20){
                        mIaCollect.setIntered(false);
                        Toast.makeText(ShopDetailActivity.this, "取消成功!", Toast.LENGTH_SHORT).show();
                        shopDetailInfo.setAttentionNum(shopDetailInfo.getAttentionNum() - 1);
                        mIaCollect.setNum("" + shopDetailInfo.getAttentionNum());
                    }else if(bean.getResult() == 21){
                        Toast.makeText(ShopDetailActivity.this, "取消失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    if(bean.getResult() == 10 || bean.getResult() == 11){

                        // An unparsable price leaves the total at 0.0.
                        double pricTotal = 0;
                        try{
                            pricTotal = Double.parseDouble(price);
                        }catch(Exception e){

                        }


                        if(bean.getResult() == 10){
                            Toast.makeText(context, "订单提交成功", Toast.LENGTH_SHORT).show();
                            // The reply data is split on commas: for "a,b,c" the order id is "a"
                            // and the order number is "c"; with one element both are the same
                            // value.
                            String[] str = bean.getData().toString().split(",");
                            payActivity(str[0],str[str.length-1],""+pricTotal);
                        }
                        if(bean.getResult() == 11){
                            Toast.makeText(context, "订单提交失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // any other result is handled like a detail response below
                default:     //商品详情
                    // Flag 0 lands here; result 1 carries the goods JSON in data, and any other
                    // result shows the server's error text.
                    if(bean.getResult() == 1){
                        shopDetailInfo = gson.fromJson(bean.getData().toString(),ShopDetailInfo.class);
                        update();
                    }else{
                        Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                // Case order does not affect matching, so flagNum 8 still reaches this branch
                // although it follows default.
                case 8:
                    if(bean.getResult() == 4 ){
                        if(buyFlag){
                            String data = bean.getData().toString();
                            // Kept for the payment screens reached later through order submission.
                            shopId = data;
                            double pricTotal = 0;
                            try{
                                pricTotal = Double.parseDouble(price);
                            }catch(Exception e){

                            }
                            // Gift mode submits the order at once with empty address fields;
                            // normal buying first goes to address management with the cart id,
                            // total and coin flag.
                            if(sendFlag){
                                connShopCarToOrderCollect(data,pricTotal);
                            }else{
                                Bundle bun = new Bundle();
                                bun.putString("shopCarId",data);
                                bun.putDouble("totalprice",pricTotal);
                                bun.putString("type", "my");
                                bun.putBoolean("coinsFlag", coinsFlag);
                                bun.putBoolean("presellFlag", false);
                                launchActivity(bun,AdderssManageActivity.class);
                            }
                        }else{
                            // Reached for add-to-cart (buyFlag false): the dialog offers the cart
                            // screen or further shopping.
                            addShopCarDailog();
                        }

                    }else{
                        if(bean.getResult() == 5){
                            Toast.makeText(ShopDetailActivity.this, "添加购物车失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Serialized by Gson into the goodsInfos JSON list, so its field names become the JSON keys
     * and every value is sent as a string.
     */
    class BuyHelper {
        private String goodsId;
        private String color;
        private String specification;
        private String number;
        private String totalPrice;
        private String userId;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * tag picks the list (-1 styles, -2 types, anything else shows no rows). flag is the selected
     * position, starting at 0, so the first option is preselected.
     */
    class StyleApter extends BaseAdapter {
        public int tag = -1;
        public int flag = 0;
        /**
         * Set only while getView draws the selected cell, so it follows the grid's last rendering.
         */
        String selectedStr = "";

        public String getSelectedStr() {
            // The placeholder option is reported as an empty string, so requests carry no color or
            // specification.
            return selectedStr.equals("默认")?"":selectedStr;
        }

        @Override
        public int getCount() {
            int len = 0;
            switch (tag) {
                case (-1): {
                    len = mStyleList.size();
                    break;
                }
                case -2:{
                    len = mTypeList.size();
                    break;
                }
                default:
                    break;
            }
            return len;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh cell and ignores convertView; the option lists have at
            // most a few entries.
            View view = LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.item_spxq_popu_style_gv, null);
            Button tView = (Button)view.findViewById(R.id.shop_popu_tv_style);
            tView.setClickable(true);
            tView.setFocusable(true);
            tView.setFocusableInTouchMode(true);
            switch (tag) {
                case (-1): {
                    tView.setText(mStyleList.get(position));
                    break;
                }
                case -2:{
                    tView.setText(mTypeList.get(position));
                    break;
                }
                default:
                    break;
            }
            if (position != flag) {
                tView.setTextColor(getResources().getColor(R.color.detail_spxq_spec_style_color));
            } else {
                tView.setTextColor(getResources().getColor(R.color.new_num_color_red));
                // Recording the selection here is a side effect of drawing, which is why a click
                // must trigger a rebind.
                selectedStr = tView.getText().toString();
            }
            tView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Invalidating makes the grid redraw every cell, so the colors move and
                    // selectedStr picks up the new choice.
                    flag = position;
                    ShopDetailActivity.StyleApter.this
                            .notifyDataSetInvalidated();
                }
            });
            return view;
        }
    }

    /*****************************************
     * Webservice
     ************************************************/

    private void connWebService(String goodsId, String userId) {
        // The reply is handled with flagNum 0, which runs the default branch and fills the page.
        ArrayList<WebServiceParam> params = new ArrayList<>();
        WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodsId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userId);
        params.add(goodsIdParam);
        params.add(userIdParam);
        new WebServiceConnection(new RequestHandler("goodsService", getString(R.string.loading),0,false))
                .send("http://shop.service.example/", "getGoodsDetails",
                        "goodsService", params);
    }

    private void connWebServicePraise(String goodsId, String userId) {
        ArrayList<WebServiceParam> params = new ArrayList<>();
        WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodsId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userId);
        params.add(goodsIdParam);
        params.add(userIdParam);
        // flagNum 3 makes the reply update the praise state and count.
        new WebServiceConnection(new RequestHandler("goodsService", getString(R.string.loading), 3, false))
                .send("http://shop.service.example/", "praise",
                        "goodsService", params);
    }

    private void connWebServiceCollect(String goodsId, String userId) {
        ArrayList<WebServiceParam> params = new ArrayList<>();
        WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodsId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userId);
        params.add(goodsIdParam);
        params.add(userIdParam);
        // flagNum 4 marks the item as followed and raises the count on success.
        new WebServiceConnection(new RequestHandler("goodsService", getString(R.string.loading), 4, false))
                .send("http://shop.service.example/", "collect",
                        "goodsService", params);
    }

    private void connWebServiceDelCollect(String goodsId, String userId) {
        ArrayList<WebServiceParam> params = new ArrayList<>();
        WebServiceParam goodsIdParam = new WebServiceParam("goodsId", goodsId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userId);
        params.add(goodsIdParam);
        params.add(userIdParam);
        // flagNum 5 clears the followed state and lowers the count on success.
        new WebServiceConnection(new RequestHandler("goodsService", getString(R.string.loading), 5, false))
                .send("http://shop.service.example/", "deleteCollect",
                        "goodsService", params);
    }


    /**
     * The handler gets flag 8 together with buyFlag and the stripped total, so the reply can
     * either go on to buying or offer the cart.
     */
    private void connWebAddShopCarService(String goodsInfos,String goodsId, String color, String specification,String number,String totalPrice,boolean buyFlag) {
        ArrayList<WebServiceParam> params = new ArrayList<>();
        WebServiceParam type = new WebServiceParam("type", "");
        WebServiceParam goodsInfosParam = new WebServiceParam("goodsInfos", goodsInfos);
        WebServiceParam goodsIdParam =new  WebServiceParam("goodsId",goodsId);
        WebServiceParam userIdParam =new  WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam colorIdParam =new  WebServiceParam("color",color);
        WebServiceParam specificationParam = new WebServiceParam("specification", specification);
        WebServiceParam numberParam = new WebServiceParam("number", number);
        WebServiceParam totalPriceParam = new WebServiceParam("totalPrice", totalPrice);
        params.add(type);
        params.add(goodsInfosParam);
        params.add(goodsIdParam);
        params.add(userIdParam);
        params.add(colorIdParam);
        params.add(specificationParam);
        params.add(numberParam);
        params.add(totalPriceParam);
        WebServiceConnection webServiceConn = new WebServiceConnection(new RequestHandler("shoppingCartService",getString(R.string.loading),8,buyFlag,totalPrice));
        webServiceConn.send("http://shop.service.example","putIntoShoppingCart","shoppingCartService",params);
    }


    private void connShopCarToOrderCollect(String shopCarIds ,double orderPrice){
        ArrayList<WebServiceParam> params = new ArrayList<>();
        WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam shopCarIdsParam = new WebServiceParam("shopCarIds", shopCarIds);
        // The double is formatted by string concatenation, so 7.0 is sent as "7.0" and 59.7 as
        // "59.7".
        WebServiceParam orderPriceParam = new WebServiceParam("orderPrice", orderPrice+"");
        WebServiceParam buy_addressParam = new WebServiceParam("buy_address", "");
        WebServiceParam trackModelParam = new WebServiceParam("track_model", "快递");
        WebServiceParam track_timeParam = new WebServiceParam("track_time", "周一至周五、节假日");
        WebServiceParam pay_modelParam = null;
        // The pay_model value depends on coinsFlag; the address and remark go empty, and the
        // delivery fields use fixed text.
        if(coinsFlag){
            pay_modelParam = new WebServiceParam("pay_model", "chuaangyibi");
        }else{
            pay_modelParam =  new WebServiceParam("pay_model", "在线支付--APP");
        }
        WebServiceParam remarkParam = new WebServiceParam("remark", "");
        params.add(userIdParam);
        params.add(shopCarIdsParam);
        params.add(orderPriceParam);
        params.add(buy_addressParam);
        params.add(trackModelParam);
        params.add(track_timeParam);
        params.add(pay_modelParam);
        params.add(remarkParam);
        // Flag 7 routes the reply to payActivity; buyFlag true carries no meaning in that branch.
        WebServiceConnection webServiceConn = new WebServiceConnection(new RequestHandler("shoppingCartService",getString(R.string.loading),7,true,orderPrice+""));
        webServiceConn.send("http://shop.service.example","submitOrder","shoppingCartService",params);
    }

    public void payActivity(String orderId,String orderNo,String totalPrice) {
        // Ids of one character or the literal "null" are refused; "7" fails the check and "12"
        // passes.
        if(orderId != null && !orderId.equals("null") && orderId.length()>1){
            //认为是数据库的orderId
            if(coinsFlag){
                //创意币
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("productTotlePrice","" + totalPrice);
                bundle.putString("productName", "");
                bundle.putString("productDris", "");
                bundle.putBoolean("isCoinFlag",true);
                bundle.putString("presellId", "-1");
                bundle.putBoolean("presellFlag", false);
                bundle.putString("shopCarId", shopId);
                bundle.putBoolean("sendFlag", sendFlag);
                bundle.putString("click", "my");
                // The coin path opens the balance screen with presellId "-1". The other path opens
                // SelectPayActivity with the order number and orderState. Both pass the cart id
                // and sendFlag.
                Intent intent = new Intent(this, BalancePayAcivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }else{
                //跳转支付界面
                Bundle bundle = new Bundle();
                bundle.putString("orderId",orderId);
                bundle.putString("productTotlePrice","" + totalPrice);
                bundle.putString("productName", "");
                bundle.putString("productDris", "");
                bundle.putString("presellId", "");
                bundle.putBoolean("presellFlag", false);
                bundle.putBoolean("sendFlag", sendFlag);
                bundle.putString("orderNo", orderNo);
                bundle.putString("orderState", orderState);
                bundle.putString("shopCarId", shopId);
                bundle.putString("click", "my");
                Intent intent = new Intent(this, SelectPayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }else{
            Toast.makeText(this,  "订单存在异常,请稍后重试!", Toast.LENGTH_SHORT).show();
        }
    }

    void getDailog(){
        final ATMDialog dialog = new ATMDialog(this,ATMDialog.DialogType.TWO_BUTTON);
        dialog.setDesc(R.string.shopdetail_buy_desc);
        dialog.setText(R.string.question_end_ok,R.string.question_exit);
        dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // sendFlag has to be set before the popup is built, because showSpePopWindow reads
                // it to hide the add-to-cart button.
                sendFlag = true;
                showSpePopWindow();
            }

            @Override
            public void onCancle() {
                sendFlag = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown after a successful add to the cart. Confirm closes the popup and opens the cart;
     * cancel only closes the popup, so shopping continues.
     */
    void addShopCarDailog(){
        final ATMDialog dialog = new ATMDialog(this,ATMDialog.DialogType.TWO_BUTTON);
        dialog.setDesc(R.string.shopdetail_addshopcar_desc);
        dialog.setText(R.string.shopdetail_addshopcar_buyend,R.string.shopdetail_addshopcar_buycontinue);
        dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (mPWindow != null && mPWindow.isShowing()) {
                    mPWindow.dismiss();
                }
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("click", "another");
                intent1.putExtras(bundle);
                intent1.setClass(ShopDetailActivity.this, ShopCarActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void onCancle() {
                dialog.dismiss();
                if (mPWindow != null && mPWindow.isShowing()) {
                    mPWindow.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Being static, it holds the activity only through a WeakReference, so the worker thread's
     * late message cannot keep a finished activity alive; if the activity has been collected, the
     * message is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<ShopDetailActivity> mActivity;

        public MyHandler(ShopDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShopDetailActivity theActivity = mActivity.get();
            // Only the rendered description message touches the view, and only while the activity
            // is still reachable.
            if (theActivity != null && msg.what == 0x101) {
                theActivity.descripTextView.setText((CharSequence)
                        msg.obj);
            }

            super.handleMessage(msg);
        }
    }
}
