/*
 * Shows the detail page of one idea as four stages: survey, design, naming and implementation.
 * Each stage shows a status or countdown label, an icon and a connecting line image. The idea id
 * and an auto-jump flag arrive in the launch extras. Every onResume asks the idea-process service
 * for the details, and RequestHandler.onSucceed fills the page and may then open the design or
 * naming page through skipPage. Clicks on the stages read the labels that onSucceed wrote, so they
 * only navigate once a load has finished. The same handler class also handles the collect and
 * uncollect replies, told apart by flagNum.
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
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cyjg.CyjgDEtail;
import com.atm.idea.util.ALog;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMShareDialog;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.InteractiveView;
import com.atm.idea.widgt.PicViewer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 为你而造activty
 */
public class WorkingActivty extends ActionBarActivity {
    /**
     * Log tag for every ALog call in this activity and its handler.
     */
    public static final String TAG = "JGACTIVITY";
    @ViewInject(value = R.id.bar_img_cp)
    private ImageView mBarImgSj;//设计环节中的图标
    @ViewInject(value = R.id.bar_img_mm)
    private ImageView mBarImgMm;//名字环节中的图标
    @ViewInject(value = R.id.bar_img_dy)
    private ImageView mBarImgDy;//实现环节中的图标
    private String ideaId = "";//传入的创意id
    @ViewInject(value = R.id.bar_img_wj)
    private ImageView mBarImgWj;//调研环节中的图标

    @ViewInject(value = R.id.bar_cp)
    private TextView mBarCp;//设计环节中的已开启或预约标题
    @ViewInject(value = R.id.bar_mm)
    private TextView mBarMm;//名字环节中的已开启或预约标题
    @ViewInject(value = R.id.bar_dy)
    private TextView mBarDy;//实现环节中的已开启或预约标题
    @ViewInject(value = R.id.bar_wj)
    private TextView mBarWj;//调研环节中的已开启或预约标题

    @ViewInject(value = R.id.line_img_a)
    private ImageView mLineA;//设计虚线图片
    @ViewInject(value = R.id.line_img_b)
    private ImageView mLineB;//名字虚线图片
    @ViewInject(value = R.id.line_img_c)
    private ImageView mLineC;//实现虚线图片


    @ViewInject(value = R.id.bar_cpm)
    private TextView mShejShow;//设计提示显示
    @ViewInject(value = R.id.bar_mmm)
    private TextView mMShow;//名字提示显示
    @ViewInject(value = R.id.bar_dym)
    private TextView mDymShow;//实现提示显示
    @ViewInject(value = R.id.bar_wjm)
    private TextView mWenjShow;//问卷提示显示


    @ViewInject(value = R.id.bar_wj_sy)
    private TextView mBarWjSy;//调研环节中的剩余天数
    @ViewInject(value = R.id.bar_cp_sy)
    private TextView mBarCpSy;//设计环节中的剩余天数
    @ViewInject(value = R.id.bar_mm_sy)
    private TextView mBarMmSy;//命名环节中的剩余天数
    @ViewInject(value = R.id.bar_dy_sy)
    private TextView mBarDySy;//实现环节中的剩余天数
    @ViewInject(value = R.id.bar_wj_t)
    private TextView mBarWjt;//调研环节中的天
    @ViewInject(value = R.id.bar_cp_t)
    private TextView mBarCpt;//设计环节中的天
    @ViewInject(value = R.id.bar_mm_t)
    private TextView mBarMmT;//命名环节中的天
    @ViewInject(value = R.id.bar_dy_t)
    private TextView mBarDyt;//实现环节中的天
    /**
     * Read from the launch extras. 2 makes skipPage open the design page and 3 opens the naming
     * page; after the jump it is set to 1, so later loads do not jump again.
     */
    private int flag;//自动跳转页面的标志
    @ViewInject(value = R.id.cpxq_user)
    private TextView mCpxqUser;//作者昵称
    @ViewInject(value = R.id.cpxq_img_head)
    private HeadView mCpHead;//创意头像等级

    /**
     * Null until the first detail reply is parsed; the share, collect and avatar handlers do
     * nothing while it is null.
     */
    CyjgDEtail mCyjgDEtail;

    @ViewInject(value = R.id.master_bar_back)
    private Button mBtnBack;//返回按钮
    @ViewInject(value = R.id.master_bar_share)
    private Button mBtnShare;//分享按钮
    @ViewInject(value = R.id.master_bar_title)
    private TextView mMasterTitle;//main_bar title
    @ViewInject(value = R.id.cpxq_cp_txt_discription)
    private TextView mCpTxtDiscription;//产品描述文本
    @ViewInject(value = R.id.cpxq_cp_txt_title)
    private TextView mCpTitle;//产品标题文本
    @ViewInject(value = R.id.cpxq_cp_collect)
    private InteractiveView mCpCollect;//收藏按钮
    @ViewInject(value = R.id.cpxq_picViewer)
    private PicViewer mPicViewer;
    /**
     * Set by onActivityResult when a child page returns result code -2; the next onResume then
     * leaves this page.
     */
    private boolean finishFlag = false;

    /**
     * Copied from the loaded detail. The string "true" makes a click on the survey stage show a
     * dialog instead of opening the questionnaire.
     */
    private String submitQuestionOrNot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ViewUtils.inject, which binds the @ViewInject fields to
        // views in it; initModels then reads the extras into those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiagong);
        ViewUtils.inject(this);
        initModels(getIntent());
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only the result code is checked, not the request code, so any child page started for a
        // result can close this page by returning -2.
        switch (resultCode) {
            case -2:
                finishFlag = true;
                break;

            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(finishFlag){
            // Runs before the request below; the detail request is still sent on this pass.
            onBackPressed();
        }
        // Runs on every resume, so the stage labels are refreshed after returning from a survey,
        // design or naming page. The handler is built without flagNum, which stays 0 and selects
        // the detail branch of onSucceed.
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
        WebServiceParam userIdParam = new WebServiceParam("userId", ATMApplication.login.getUserId());
        params.add(ideaIdParam);
        params.add(userIdParam);
        new WebServiceConnection(new RequestHandler(this,"ideaProcessService", "努力冲击中...")).send(
                "http://ideaprocess.service.sample.example/", "getIdeaProcessDetails", "ideaProcessService",
                params);

    }
    /**
     * 自动跳转页面
     */
    public void skipPage(){

        //自动跳设计页面
        if(flag == 2l){
            // The flag field is an int; 2l is the long literal 2, so this branch runs when flag is
            // 2. Type 0 tells ProductDesinActivty to open as the design stage.
            final Intent desinIntent = new Intent(this,ProductDesinActivty.class);
            final Bundle bundle_desin=new Bundle();
            bundle_desin.putString("title", mCpTitle.getText().toString());
            bundle_desin.putString("ideaId", ideaId);
            bundle_desin.putInt("type", 0);
            // The design label holds "已结束" only when onSucceed marked the stage ended, so
            // productState is "end" then and "noend" for any other label, such as a countdown.
            if("已结束".equals(mBarCp.getText().toString())){
                bundle_desin.putString("productState", "end");
            }else{
                bundle_desin.putString("productState", "noend");
            }
            desinIntent.putExtras(bundle_desin);
            // The page opens after a 500 ms delay on the Timer's own thread. Setting flag to 1 in
            // the task stops the next resume's reload from jumping again.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    startActivity(desinIntent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    flag = 1;
                }
            };
            timer.schedule(task, 500l);
        }else if(flag == 3){
            // Same as the design branch, but type 1 opens ProductDesinActivty as the naming stage,
            // and the naming label decides productState.
            final Intent nameIntent = new Intent(this,ProductDesinActivty.class);
            final Bundle bundle_name=new Bundle();
            bundle_name.putString("title", mBarMm.getText().toString());
            bundle_name.putString("ideaId", ideaId);
            bundle_name.putInt("type", 1);
            if("已结束".equals(mBarMm.getText().toString())){
                bundle_name.putString("productState", "end");
            }else{
                bundle_name.putString("productState", "noend");
            }
            nameIntent.putExtras(bundle_name);
            Timer nameTimer = new Timer();
            TimerTask nameTask = new TimerTask() {

                @Override
                public void run() {
                    startActivity(nameIntent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    flag = 1;
                }
            };
            nameTimer.schedule(nameTask, 500l);
        }
    }
    /**
     * 初始化数据
     */
    private void initModels(Intent intent) {

        // The extras are read right away; "line" is a drawable resource id, and 0, the value when
        // the key is missing, leaves the default line and survey icon unchanged.
        Bundle bundle = intent.getExtras();
        //接收传入的连线图片资源
        if(bundle.getInt("line") != 0){
            mLineA.setImageResource(bundle.getInt("line"));
            mBarImgWj.setImageResource(R.drawable.running2);
        }
        // Missing keys give flag 0, which skipPage ignores, and a null ideaId.
        flag = bundle.getInt("flag");
        ideaId = bundle.getString("ideaId");
    }

    /**
     * 点击事件处理
     */
    @OnClick({R.id.line_wj,R.id.line_sj,R.id.line_mm,R.id.line_dy,R.id.master_bar_back,R.id.master_bar_share})
    public void onClick(View v){
        Intent intent;
        // Each stage case first checks the label text that onSucceed set: "未开始" (not started) and
        // "预约" (reserved) block navigation, and "已结束" (ended) is passed on as productState.
        switch(v.getId()){
            //点击调研环节的图片跳转到问卷页面
            case R.id.line_wj:
                // A user who has already submitted the survey gets a two-button dialog. Confirm
                // only closes it and cancel also leaves this page; the break skips the
                // questionnaire either way.
                if(submitQuestionOrNot!=null&&"true".equals(submitQuestionOrNot)){
                    final ATMDialog dialog = new ATMDialog(this , ATMDialog.DialogType.TWO_BUTTON);
                    dialog.setDesc(R.string.question_end_desc);
                    dialog.setText(R.string.question_end_ok, R.string.question_end_other);
                    dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

                        @Override
                        public void onConfirm() {
                            ALog.d(TAG,"onConfirm");
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancle() {
                            ALog.d(TAG,"onCancle");
                            dialog.dismiss();
                            onBackPressed();
                        }

                    });
                    dialog.show();
                    break;
                }
                // Ended survey: the same two-button dialog as above, with a fixed message, and
                // again no navigation.
                if("已结束".equals(mBarWj.getText().toString())){
                    final ATMDialog dialog = new ATMDialog(this , ATMDialog.DialogType.TWO_BUTTON);
                    dialog.setDesc("此问卷已结束");
                    dialog.setText(R.string.question_end_ok, R.string.question_end_other);
                    dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {

                        @Override
                        public void onConfirm() {
                            ALog.d(TAG,"onConfirm");
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancle() {
                            ALog.d(TAG,"onCancle");
                            dialog.dismiss();
                            onBackPressed();
                        }

                    });
                    dialog.show();
                    break;
                }
                // Any other label, such as the countdown "5", opens QuestionActivty for a result
                // with that label as countNum, so a -2 result code from it closes this page
                // through finishFlag.
                if(!"未开始".equals(mBarWj.getText().toString()) && !"预约".equals(mBarWj.getText().toString())){
                    intent = new Intent(this,QuestionActivty.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("ideaId", ideaId);
                    bundle.putString("countNum", mBarWj.getText().toString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }break;
            //点击设计环节的图标跳转到设计页面
            case R.id.line_sj:
                // Opens ProductDesinActivty as the design stage (type 0), with the same extras
                // skipPage builds but with no delay.
                if(!"未开始".equals(mBarCp.getText().toString()) && !"预约".equals(mBarCp.getText().toString())){
                    Intent desinIntent = new Intent(this,ProductDesinActivty.class);
                    Bundle bundle_desin=new Bundle();
                    bundle_desin.putString("title", mCpTitle.getText().toString());
                    bundle_desin.putString("ideaId", ideaId);
                    bundle_desin.putInt("type", 0);
                    if("已结束".equals(mBarCp.getText().toString())){
                        bundle_desin.putString("productState", "end");
                    }else{
                        bundle_desin.putString("productState", "noend");
                    }
                    desinIntent.putExtras(bundle_desin);
                    startActivity(desinIntent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }break;
            //点击命名环节的图标跳转到命名页面
            case R.id.line_mm:
                // Opens ProductDesinActivty as the naming stage (type 1), with the same extras
                // skipPage builds for flag 3.
                if(!"未开始".equals(mBarMm.getText().toString()) && !"预约".equals(mBarMm.getText().toString())){
                    Intent nameIntent = new Intent(this,ProductDesinActivty.class);
                    Bundle bundle_name=new Bundle();
                    bundle_name.putString("title", mBarMm.getText().toString());
                    bundle_name.putString("ideaId", ideaId);
                    bundle_name.putInt("type", 1);
                    if("已结束".equals(mBarMm.getText().toString())){
                        bundle_name.putString("productState", "end");
                    }else{
                        bundle_name.putString("productState", "noend");
                    }
                    nameIntent.putExtras(bundle_name);
                    startActivity(nameIntent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }break;
            //实现环节的图标点击暂无跳转
            case R.id.line_dy:
                if(!"未开始".equals(mBarDy.getText().toString()) && !"已结束".equals(mBarDy.getText().toString()) &&"预约".equals(mBarDy.getText().toString())){
                }break;

            //返回按钮
            case R.id.master_bar_back:
                onBackPressed();
                break;
            case R.id.master_bar_share:
                //分享按钮
                // This reads mCyjgDEtail, which is set only after the detail has loaded, so nothing
                // is shared before then.
                if(mCyjgDEtail==null){
                    break;
                }
                ATMShareDialog atmDialog = new ATMShareDialog(this);
                String strUrl = "";
                // The first comma-separated picture is shared. With no picture, an empty URL is
                // passed.
                if(mCyjgDEtail.getPicture()!=null){
                    String[] str=mCyjgDEtail.getPicture().split(",");
                    if(str !=null && str.length>0){
                        strUrl = str[0];
                    }
                }

                // The share link is a relative path with the idea id added, e.g. ideaId "42" gives
                // "influence/influenceAction_influence_detail?ids=42".
                atmDialog.setShareContent(strUrl,mCyjgDEtail.getProductTitle(),"influence/influenceAction_influence_detail?ids="+ideaId);
                atmDialog.show();


                break;

            default:
                break;
        }
    }


    @Override
    public void configActionBar() {
        // Sets up the shared title bar and the two listeners; both listeners check mCyjgDEtail, so
        // they have no effect until the first detail reply.
        mMasterTitle.setText("为你而造详情");
        mBtnShare.setVisibility(View.VISIBLE);
        mBtnBack.setVisibility(View.VISIBLE);
        mCpCollect.setInteractiveType(InteractiveView.InteravtiveType.Collect);
        //收藏
        mCpCollect.setOnActiveListener(new InteractiveView.OnActiveListener() {
            @Override
            public void onActive() {
                // Following your own idea is refused with a toast. Otherwise the current followed
                // state decides the request: false sends collect and true sends deleteCollect.
                if(mCyjgDEtail!=null && mCyjgDEtail.getAutherId().equals(ATMApplication.login.getUserId())){
                    Toast.makeText(WorkingActivty.this, "不能对自己提交的创意关注", Toast.LENGTH_SHORT).show();
                }else{
                    if(mCyjgDEtail!=null){
                        collectWebService(ATMApplication.login.getUserId(), ideaId,mCyjgDEtail.getAutherId(),mCpCollect.getIntered());
                    }
                }
            }
        });

        mCpHead.showName(View.GONE);
        // Tapping the author's avatar opens the user's own profile page when they are the author.
        // For anyone else's idea it opens the friend detail page with both user ids and a false
        // flag.
        mCpHead.setOnActiveListener(new InteractiveView.OnActiveListener() {

            @Override
            public void onActive() {
                Bundle bun = new Bundle();

                if(mCyjgDEtail!=null){
                    if(mCyjgDEtail.getAutherId().equals(ATMApplication.login.getUserId())){
                        final Intent in = new Intent(WorkingActivty.this, PersonMessageActivity.class);
                        startActivity(in);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }else{
                        final Intent intent = new Intent(WorkingActivty.this,FriendManageDetailActivity.class);
                        bun.putString("userId", ATMApplication.login.getUserId());
                        bun.putString("authorId", mCyjgDEtail.getAutherId());
                        bun.putBoolean("flag", false);
                        intent.putExtras(bun);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }
            }
        });
    }
    /**
     * 关注与取消关注 WebService 调用
     */
    private void collectWebService(String userid, String ideaId, String autherId, boolean isCollect) {
        // The three values go as named web-service parameters; flagNum 2 on the handler sends the
        // reply to the counter branch of onSucceed.
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaIdParam = new WebServiceParam("ideaId", ideaId);
        WebServiceParam userIdParam = new WebServiceParam("userId", userid);
        WebServiceParam autherIdParam = new WebServiceParam("autherId", autherId);
        params.add(ideaIdParam);
        params.add(userIdParam);
        params.add(autherIdParam);

        // isCollect is the followed state at the time of the click, so it picks the opposite
        // action: collect when not followed, deleteCollect when already followed.
        if (!isCollect) {
            new WebServiceConnection(new RequestHandler(this, "ideaShowService", "努力冲击中...", 2)).send(
                    "http://ideashow.service.sample.example/", "collect", "ideaShowService", params);

        } else {
            new WebServiceConnection(new RequestHandler(this, "ideaShowService", "努力冲击中...", 2)).send(
                    "http://account.service.sample.example/", "deleteCollect", "ideaShowService", params);

        }
    }
    /**
     * 重写返回事件
     */
    @Override
    public void onBackPressed() {
        // The reverse slide animation must be set right after the back action to replace the
        // default exit transition; finish() then closes the activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
        finish();
    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<WorkingActivty> {
        int flagNum = 0;
        public RequestHandler(WorkingActivty activity, String flag,
                              String waitingMsg) {
            super(activity, flag, waitingMsg);
        }

        public RequestHandler(WorkingActivty activity, String flag,
                              String waitingMsg, int flagNum) {
            // Delegates to the three-argument constructor, then sets the request kind.
            this(activity, flag, waitingMsg);
            this.flagNum = flagNum;
        }

        @Override
        public void onSucceed(String jsonStr) {
            super.onSucceed(jsonStr);
            ALog.d(TAG, jsonStr);
            Gson gson = new Gson();
            // Nothing on the page changes unless the reply parses to a bean whose result is 1.
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            if(bean!=null){

                if(bean.getResult() == 1){
                    if(this.flagNum == 2){
                        // Updates the follow counter on the spot without reloading. If followed
                        // with count 1 it becomes 0, and a negative result is clamped to 0; if not
                        // followed, e.g. 3 becomes 4. The followed state is then flipped.
                        if (mCpCollect.getIntered()) {
                            int num = mCpCollect.getNum()-1;
                            if (num <= 0) {
                                num = 0;
                            }
                            mCpCollect.setNum(""+num);
                        } else {
                            mCpCollect.setNum(""+(mCpCollect.getNum()+1));
                        }
                        mCpCollect.setIntered(!mCpCollect.getIntered());
                    }else{
                        // The data field is turned back into JSON text and parsed as a list of
                        // details; only the first entry is used and stored in mCyjgDEtail.
                        List<CyjgDEtail> result = gson.fromJson(bean.getData().toString(),
                                new TypeToken<List<CyjgDEtail>>() {
                                }.getType());
                        mCyjgDEtail = result.get(0);

                        // Fills the header: description, author nickname, level shown as "lv" plus
                        // the grade, avatar, title and follow count with its state.
                        context.mCpTxtDiscription.setText(mCyjgDEtail.getDescription());
                        context.mCpxqUser.setText(mCyjgDEtail.getAutherNickname());
                        context.mCpHead.setLevel("lv"+ mCyjgDEtail.getUserGrade());
                        context.mCpHead.setHead(context , mCyjgDEtail.getAutherImage());
                        context.mCpTitle.setText(mCyjgDEtail.getProductTitle());

                        context.mCpCollect.setNum(mCyjgDEtail.getCollectNum());
                        mCpCollect.setIntered(mCyjgDEtail.isCollectOrNot());

                        // Each helper count is added to a fixed prefix, e.g. 12 survey helpers
                        // gives "帮你调研12"; the implementation stage shows no count.
                        mWenjShow.setText("帮你调研"+mCyjgDEtail.getQuestionPersonNum());
                        mShejShow.setText("帮你设计"+mCyjgDEtail.getProDesignPersonNum());
                        mMShow.setText("帮你命名"+mCyjgDEtail.getProductNamingNum());
                        mDymShow.setText("帮你实现");

                        submitQuestionOrNot=mCyjgDEtail.getSubmitQuestionOrNot();

                        // The picture field holds comma-separated URLs, shown in order in the
                        // viewer. An idea without a picture shows none.
                        String pics[] = mCyjgDEtail.getPicture()==null ? new String[0] : mCyjgDEtail.getPicture().split(",");
                        List<String> urls = Arrays.asList(pics);
                        context.mPicViewer.setPicUrls(urls);

                        // The end time is a number, so the number plus 1 is worked out before the
                        // string concatenation: a value of 4 shows as "5".
                        if(!"".equals(mCyjgDEtail.getQuestionEndTime())){
                            context.mBarWj.setText(mCyjgDEtail.getQuestionEndTime()+ 1 + "");
                        }
                        // All stage status rendering and skipPage run only inside this branch.
                        if(!"".equals(mCyjgDEtail.getProDesignEndTime())){
                            context.mBarCp.setText(mCyjgDEtail.getProDesignEndTime()+ 1 + "");
                            if(!"".equals(mCyjgDEtail.getProNamingEndTime())){
                                context.mBarMm.setText(mCyjgDEtail.getProNamingEndTime()+ 1 + "");
                            }
                            if(!"".equals(mCyjgDEtail.getProductEndTime())){
                                context.mBarDy.setText(mCyjgDEtail.getProductEndTime()+ 1 + "");
                            }
                            // The checks below run in sequence, so a later match overwrites an
                            // earlier label. An empty or null step gives "未开始", "p" gives "预约", a
                            // negative end time or "o" gives "已结束", and "y" only sets the running
                            // icon. For steps 3, 5 and 6 a null value reaches both checks and ends
                            // as "预约". Each non-countdown status also hides that stage's days
                            // count and days unit.
                            if("".equals(mCyjgDEtail.getStep1()) || mCyjgDEtail.getStep1()==null){
                                context.mBarWjSy.setVisibility(View.GONE);
                                context.mBarWjt.setVisibility(View.GONE);
                                context.mBarWj.setText("未开始");
                            }
                            if("".equals(mCyjgDEtail.getStep3()) || mCyjgDEtail.getStep3()==null){
                                context.mBarCpSy.setVisibility(View.GONE);
                                context.mBarCpt.setVisibility(View.GONE);
                                context.mBarCp.setText("未开始");
                            }
                            if("".equals(mCyjgDEtail.getStep5()) || mCyjgDEtail.getStep5()==null){
                                context.mBarMmSy.setVisibility(View.GONE);
                                context.mBarMmT.setVisibility(View.GONE);
                                context.mBarMm.setText("未开始");
                            }
                            if("".equals(mCyjgDEtail.getStep6()) || mCyjgDEtail.getStep6()==null){
                                context.mBarDySy.setVisibility(View.GONE);
                                context.mBarDyt.setVisibility(View.GONE);
                                context.mBarDy.setText("未开始");
                            }
                            if("p".equals(mCyjgDEtail.getStep1())){
                                context.mBarWjSy.setVisibility(View.GONE);
                                context.mBarWjt.setVisibility(View.GONE);
                                context.mBarWj.setText("预约");
                            }
                            if("p".equals(mCyjgDEtail.getStep3())||mCyjgDEtail.getStep3()==null){
                                context.mBarCpSy.setVisibility(View.GONE);
                                context.mBarCpt.setVisibility(View.GONE);
                                context.mBarCp.setText("预约");
                            }if("p".equals(mCyjgDEtail.getStep5())||mCyjgDEtail.getStep5()==null){
                                context.mBarMmSy.setVisibility(View.GONE);
                                context.mBarMmT.setVisibility(View.GONE);
                                context.mBarMm.setText("预约");
                            }if("p".equals(mCyjgDEtail.getStep6())||mCyjgDEtail.getStep6()==null){
                                context.mBarDySy.setVisibility(View.GONE);
                                context.mBarDyt.setVisibility(View.GONE);
                                context.mBarDy.setText("预约");
                            }if(mCyjgDEtail.getQuestionEndTime()<0){
                                context.mBarWjSy.setVisibility(View.GONE);
                                context.mBarWjt.setVisibility(View.GONE);
                                context.mBarImgWj.setImageResource(R.drawable.end2);				//已结束
                                context.mBarWj.setText("已结束");
                            }if(mCyjgDEtail.getProDesignEndTime()<0){
                                context.mBarCpSy.setVisibility(View.GONE);
                                context.mBarCpt.setVisibility(View.GONE);
                                context.mLineA.setImageResource(R.drawable.runline);
                                context.mBarImgSj.setImageResource(R.drawable.end2);
                                context.mBarCp.setText("已结束");
                            }if(mCyjgDEtail.getProNamingEndTime()<0){
                                context.mBarMmSy.setVisibility(View.GONE);
                                context.mBarMmT.setVisibility(View.GONE);
                                context.mLineB.setImageResource(R.drawable.runline);
                                context.mBarImgMm.setImageResource(R.drawable.end2);
                                context.mBarMm.setText("已结束");
                            }if(mCyjgDEtail.getProductEndTime()<0){
                                context.mBarDySy.setVisibility(View.GONE);
                                context.mBarDyt.setVisibility(View.GONE);
                                context.mLineC.setImageResource(R.drawable.runline);
                                context.mBarImgDy.setImageResource(R.drawable.end2);
                                context.mBarDy.setText("已结束");
                            }if("o".equals(mCyjgDEtail.getStep1())){
                                context.mBarWjSy.setVisibility(View.GONE);
                                context.mBarWjt.setVisibility(View.GONE);
                                context.mBarImgWj.setImageResource(R.drawable.end2);
                                context.mBarWj.setText("已结束");
                            }if("o".equals(mCyjgDEtail.getStep3())){
                                context.mBarCpSy.setVisibility(View.GONE);
                                context.mBarCpt.setVisibility(View.GONE);
                                context.mLineA.setImageResource(R.drawable.runline);
                                context.mBarImgSj.setImageResource(R.drawable.end2);
                                context.mBarCp.setText("已结束");
                            }if("o".equals(mCyjgDEtail.getStep5())){
                                context.mBarMmSy.setVisibility(View.GONE);
                                context.mBarMmT.setVisibility(View.GONE);
                                context.mLineB.setImageResource(R.drawable.runline);
                                context.mBarImgMm.setImageResource(R.drawable.end2);
                                context.mBarMm.setText("已结束");
                            }if("o".equals(mCyjgDEtail.getStep6())){
                                context.mBarDySy.setVisibility(View.GONE);
                                context.mBarDyt.setVisibility(View.GONE);
                                context.mLineC.setImageResource(R.drawable.runline);
                                context.mBarImgDy.setImageResource(R.drawable.end2);
                                context.mBarDy.setText("已结束");
                            }if("y".equals(mCyjgDEtail.getStep1())){
                                context.mBarImgWj.setImageResource(R.drawable.running2);
                            }if("y".equals(mCyjgDEtail.getStep3())){
                                context.mLineA.setImageResource(R.drawable.runline);
                                context.mBarImgSj.setImageResource(R.drawable.running2);
                            }if("y".equals(mCyjgDEtail.getStep5())){
                                context.mLineB.setImageResource(R.drawable.runline);
                                context.mBarImgMm.setImageResource(R.drawable.running2);
                            }if("y".equals(mCyjgDEtail.getStep6())){
                                context.mLineC.setImageResource(R.drawable.runline);
                                context.mBarImgDy.setImageResource(R.drawable.running2);
                            }
                            // Runs only after the labels are final, because skipPage reads the
                            // design and naming label text to choose productState.
                            skipPage();
                        }
                        // Only reached when result is 1, so an error carried on a successful reply
                        // is shown as a toast after the page is filled.
                        if(bean!=null && bean.getError()!=null){
                            Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
                        }
                        ALog.d(TAG, bean.toString());
                    }
                }
            }

        }

    }

}
