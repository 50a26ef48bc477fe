/*
 * Lets the user create a new idea or edit an existing one, with a title, a description, a type
 * chosen from a dropdown list, and up to five images taken with the camera or chosen in
 * PhotoWallActivity. Each picked image becomes a grid helper with a running index, and its path is
 * queued in treeMap under that index. Handler message 2 compresses queued images one at a time on
 * a worker thread and stores a string stream on the matching helper. In edit mode, existing images
 * arrive as numbered "imgKey" extras and their streams are downloaded in threads counted by
 * downloading. Submitting checks the three text fields, waits through message 4 until the queue
 * and the downloads are both empty, then message 0 sends submitIdea or submitModify, and
 * RequestHandler handles the replies to those requests and to deleteIdea and deletePicture.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AddressManageListAdapter.OnAddClickedListener;
import com.atm.idea.adpter.CytjGridAdapter;
import com.atm.idea.adpter.CytjGridAdapter.OnDeleteClickedListener;
import com.atm.idea.adpter.SpinnerAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.CYTJHelper;
import com.atm.idea.bean.Const;
import com.atm.idea.util.CommonTools;
import com.atm.idea.util.ScreenUtils;
import com.atm.idea.widgt.ATMDialog;
import com.atm.idea.widgt.ATMDialog.DialogType;
import com.atm.idea.widgt.ATMDialog.OnDialogListener;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创意提交与修改
 */

public class CreativeSubmitActivity extends ActionBarActivity {
    /** 图片获取方式回调返回码 **/
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code for PhotoWallActivity; reslutDispatcher passes its result to dispather, which
     * reads the "paths" list.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request code used by reSizePhoto; reslutDispatcher takes no action for it.
     */
    private static final int RESULT_REQUEST_CODE = 2;
    /** 编辑状态 **/
    private boolean editMode;
    /**
     * Category names loaded by initShow; the dropdown adapter shows them, and the item click reads
     * the chosen name from this same list by position.
     */
    private ArrayList<String> listshow;
    /** 下拉选框adapter **/
    private SpinnerAdapter mAdapter;
    /** 添加图片事件 **/
    @ViewInject(R.id.cytj_btn_img_none_add)
    private Button mAddImgBtn;
    /** 返回按钮 **/
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;
    /** 删除按钮 **/
    @ViewInject(R.id.master_bar_delete)
    private Button mBtnDelete;
    /** 添加图片事件 **/
    @ViewInject(R.id.cytj_btn_img_add)
    private Button mBtnImgAdd;
    /** 创意描述 **/
    @ViewInject(R.id.cytj_cp_desc)
    private EditText mCpDesc;
    /** 创意标题 **/
    @ViewInject(R.id.cytj_cp_title)
    private EditText mCpTitle;
    // 边框头部删除按钮...(修改用)
    @ViewInject(R.id.master_bar_delete)
    private Button mDel;
    /** 图片获取方式选择窗口 **/
    private Dialog mDialog;
    /** 创意类型 **/
    @ViewInject(R.id.cytj_cp_type)
    private EditText mEtType;
    /**
     * File Uri the camera is told to write to. It is kept in a field because getImageToView takes
     * the photo's path from here, not from the result intent.
     */
    private Uri uri;
    /** 图片预览 适配器 **/
    private CytjGridAdapter mGridAdapter;
    /** 已选图片预览 **/
    @ViewInject(R.id.cytj_imgbar)
    private GridView mGridView;
    /** 模式 **/
    Const.LaunchModel mLaunchModel;
    /** 边框头部 标题 **/
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    /** 类型下拉选框 **/
    private PopupWindow mPopupWindow;
    /** 创意提交标题介绍.. **/
    @ViewInject(R.id.cytj_textview)
    private TextView mTitleTextView;
    // Fragment 布置
    FragmentTransaction mTrans;
    /** 类型下拉按钮 **/
    @ViewInject(R.id.cytj_btn_typemore)
    private Button mTypeBtn;
    /** 类型下拉按钮 **/
    @ViewInject(R.id.cytj_btn_typemore2)
    private ImageView mTypeBtn2;
    /** 下拉选框来源 **/
    @ViewInject(R.id.cytj_linear_type)
    private LinearLayout mTypeLayout;
    // 提示框
    private ProgressDialog progressDialog;
    @ViewInject(R.id.view_show)
    private View views;

    /**
     * Name, description and id of the idea being edited, read from the intent extras; cyId is sent
     * as ideaId by editCY, conWebServiceDel and delImg.
     */
    private String cyName;
    private String cyDec;
    private String cyId;
    /**
     * Overwritten by initModels with the "titleText" extra. Bundle.getInt gives 0 when that key is
     * absent, so a bundle without it also shows the intro text.
     */
    private int title = 1;
    /**
     * 图片预览指标
     */
    private int indexCYTJHelper = 0;
    /**
     * Queue of images still waiting to be compressed, mapping helper index to file path. An entry
     * is added when an image is picked and removed when its compression ends or its helper is
     * deleted. Because keys are sorted, firstKey is always the earliest pick still pending. While
     * it is non-empty, a submit has to wait.
     */
    TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
    /** 正在压缩一张图片 **/
    boolean compressing = false;
    /** 编辑时仍在下载的已有图片张数 **/
    final AtomicInteger downloading = new AtomicInteger();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // progressDialog exists only when the submit had to wait through code 4; a direct
                // send arrives here with it null or already cancelled.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Edit mode calls submitModify with the existing ideaId.
                // Otherwise a new idea is sent with submitIdea.
                if (editMode) {
                    editCY();
                } else {
                    submitCY();
                }
                break;
            case 1:
                // Sent by cytjHelperImgPro when decoding or compressing an image gave no stream.
                Toast.makeText(CreativeSubmitActivity.this, "图片加载失败,请重新选择!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                // Handles the lowest index first. cytjHelperImgPro sends another 2 when it
                // finishes, so images are compressed one at a time in the order they were added.
                // A 2 that comes while an image is being compressed is ignored.
                if (treeMap.size() > 0 && !compressing) {
                    compressing = true;
                    // With pending keys {3, 5}, image 3 is compressed first, and image 5 follows
                    // on the next 2 that its completion sends.
                    int num = treeMap.firstKey();
                    cytjHelperImgPro(num, treeMap.get(num));
                }
                break;
            case 4:
                // Polls once a second while compression or the download of existing images is
                // still pending. Once both are done it sends 0 after 100 ms, so the progress dialog
                // is cancelled and the request is built only after every image has its stream.
                if (treeMap.size() > 0 || downloading.get() > 0) {
                    handler.sendEmptyMessageDelayed(4, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            }
        }
    };

    /**
     * Gives camera and compressed files a fourteen-digit stamp running from year to second.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 退出动画
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
        // Ends the activity after the exit animation is set up, so the slide-out transition
        // applies to this close.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cytj);
        // 初始化 View
        ViewUtils.inject(this);

        // Created before initModels because edit mode adds the existing images to its
        // mCytjHelperList there.
        mGridAdapter = new CytjGridAdapter(this, 5);
        // Runs after ViewUtils.inject, because it sets text and visibility on injected views.
        initModels(getIntent());
        // Builds the category list and its adapter once; showWindow reuses them each time the
        // dropdown opens.
        initShow();
        // 默认只能够添加 5 张图片
        mGridAdapter.setOnAddClickedListener(new OnAddClickedListener() {
            @Override
            public void onAddClicked(int position) {
                // The add cell inside the grid opens the same chooser as dialogDispather, with two
                // differences: the picker receives type "cyty", and the dialog is not dismissed
                // here. It closes when a result is handled or in onResume.
                mDialog = new Dialog(CreativeSubmitActivity.this,
                        R.style.MyDialog);
                mDialog.setContentView(R.layout.dialog_cytj);
                mDialog.show();
                Button btn_camera = (Button) mDialog
                        .findViewById(R.id.btn_cytj_camera);
                Button btn_gray = (Button) mDialog
                        .findViewById(R.id.btn_cytj_gray);
                Button btn_exit = (Button) mDialog
                        .findViewById(R.id.btn_cytj_exit);
                btn_exit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                btn_camera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once five images are in the grid, a tap does nothing.
                        if (mGridAdapter.mCytjHelperList.size() < 5) {
                            // 调用系统相机获取图片
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo goes to an "imag" folder on external storage, created on
                            // first use, and is named by the current second.
                            File dir = new File(
                                    Environment.getExternalStorageDirectory()
                                            + File.separator + "/imag");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File f = new File(dir, sdf.format(new Date())
                                    + ".jpg");
                            uri = Uri.fromFile(f);
                            // 指定拍照所得图片路径位置
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // The result returns under CAMERA_REQUEST_CODE and is handled by
                            // getImageToView only when RESULT_OK.
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                            overridePendingTransition(
                                    R.anim.enter_righttoleft,
                                    R.anim.exit_righttoleft);
                        }
                    }
                });
                btn_gray.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mGridAdapter.mCytjHelperList.size() < 5) {
                            Intent intentFromGallery = new Intent(
                                    CreativeSubmitActivity.this,
                                    PhotoWallActivity.class);
                            // Passes the cap of 5 and the current image count to the picker, e.g.
                            // 3 images already in the grid leaves room for 2.
                            intentFromGallery.putExtra("curMaxSize", 5);
                            intentFromGallery.putExtra("curSize",
                                    mGridAdapter.mCytjHelperList.size());
                            intentFromGallery.putExtra("type", "cyty");
                            // 设置结果，".."为请求标识
                            startActivityForResult(intentFromGallery,
                                    IMAGE_REQUEST_CODE);
                            overridePendingTransition(
                                    R.anim.enter_righttoleft,
                                    R.anim.exit_righttoleft);
                        }
                    }
                });
            }
        });
        // Deleting an image asks for confirmation first. The position given is the grid position
        // at the moment of the tap.
        mGridAdapter.setDeleteClickedListener(new OnDeleteClickedListener() {

            @Override
            public void onDelClicked(final int position) {
                final ATMDialog dialog = new ATMDialog(
                        CreativeSubmitActivity.this, DialogType.TWO_BUTTON);
                dialog.setText(R.string.dialog_del, R.string.dialog_exit);
                dialog.setDesc(R.string.dialog_del_desc);
                dialog.setOnDialogLister(new OnDialogListener() {

                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // In edit mode, type 4 helpers are images already stored on the server.
                        // They are removed through a deletePicture request, and the helper leaves
                        // the list only when RequestHandler sees success. Every other helper is
                        // removed at once.
                        if (editMode
                                && mGridAdapter.mCytjHelperList.get(position)
                                        .getType() == 4) {
                            // For type 4 helpers, getImageInfo holds the image address read from
                            // the "imgKey" extras.
                            delImg((String) mGridAdapter.mCytjHelperList.get(
                                    position).getImageInfo(), position);
                        } else {
                            // treeMap is keyed by helper index, not by grid position, so the
                            // removed helper's index is looked up.
                            int index = mGridAdapter.mCytjHelperList.remove(position).getIndex();
                            // Dropping the queue entry keeps a deleted image from being
                            // compressed, and lets a waiting submit stop polling for it.
                            try {
                                if (treeMap.containsKey(index)) {
                                    treeMap.remove(index);
                                }
                            } catch (Exception e) {
                            }
                            // Recomputes the grid height after the list has shrunk, before the
                            // adapter redraws.
                            CommonTools.setGridViewHeight(mGridView, 4,
                                    ScreenUtils.dp2px(90));
                            mGridAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancle() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The grid and its height are set after initModels, so images added in edit mode are
        // counted in the first height.
        mGridView.setAdapter(mGridAdapter);
        CommonTools.setGridViewHeight(mGridView, 4, ScreenUtils.dp2px(90));
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * 获取获取数据
     * 
     */
    private void initModels(Intent intent) {
        // Reads everything the caller passed in. With no intent or no extras, the screen stays in
        // new-idea mode with empty fields.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getBoolean gives false when "editFlag" is absent, so a missing flag means a new
                // submission.
                editMode = bundle.getBoolean("editFlag");
                cyName = bundle.getString("name");
                cyDec = bundle.getString("dec");
                cyId = bundle.getString("ideaId");
                title = bundle.getInt("titleText");
                // A titleText of 0 shows the intro text. configActionBar later sets its visibility
                // again from editMode.
                if (title == 0)
                    mTitleTextView.setVisibility(View.VISIBLE);
                // ...编辑状态读取提示信息...
                if (editMode) {
                    int index = 0;
                    // Reads consecutive keys "imgKey0", "imgKey1", and so on, stopping at the
                    // first missing one. Keys 0, 1 and 3 load only two images.
                    while (bundle.containsKey("imgKey" + index)) {
                        final CYTJHelper cytjHelper = new CYTJHelper();
                        // These helpers get index -1, which no picked image has, and no treeMap
                        // entry, so they never go through compression.
                        cytjHelper.setType(4);
                        cytjHelper.setIndex(-1);
                        cytjHelper.setImageInfo(bundle.getString("imgKey"
                                + index));
                        // Downloads each existing image's stream off the main thread. The helper
                        // is added to the grid before its stream is set; a submit waits until
                        // every download has finished.
                        downloading.incrementAndGet();
                        // Each existing image gets its own download thread, so several may run at
                        // once. The counter above was raised before the thread starts, so a submit
                        // in the meantime already sees the download as pending.
                        new Thread() {
                            @Override
                            public void run() {
                                cytjHelper
                                        .setImageStream(CommonTools
                                                .getBitmapStream((String) cytjHelper
                                                        .getImageInfo()));
                                // When the count returns to zero, the code 4 poll may send the
                                // request.
                                downloading.decrementAndGet();
                            }
                        }.start();
                        mGridAdapter.mCytjHelperList.add(cytjHelper);
                        // The first image added replaces the empty-state add button with the grid.
                        if (mGridAdapter.mCytjHelperList.size() > 0
                                && mGridView.getVisibility() == View.GONE) {
                            mGridView.setVisibility(View.VISIBLE);
                            mAddImgBtn.setVisibility(View.GONE);
                        }
                        index++;
                    }
                    mGridAdapter.notifyDataSetChanged();
                    mCpTitle.setText(cyName);
                    mCpDesc.setText(cyDec);
                }
            }
        }
    }

    /**
     * 重写事件配置 边框样式
     */
    @Override
    public void configActionBar() {
        // The launch model is fixed by Const.LaunchModel.valueOf(1). AsHome hides the back button;
        // any other model shows it and hides the bar's delete button.
        mLaunchModel = Const.LaunchModel.valueOf(1);
        // 判断模式,是否为主入口
        if (mLaunchModel.ordinal() == Const.LaunchModel.AsHome.ordinal()) {
            mBtnBack.setVisibility(View.GONE);
        } else {
            mBtnBack.setVisibility(View.VISIBLE);
            // mDel and mBtnDelete are injected from the same view id, master_bar_delete, so in
            // edit mode the VISIBLE set below overrides this GONE.
            mDel.setVisibility(View.GONE);
        }
        // 编辑模式下边框管理
        if (editMode) {
            // Edit mode shows the edit title, hides the intro text whatever initModels set, and
            // shows the delete button for the whole idea.
            mMasterTitle.setText(getString(R.string.cygl_edit_title));
            mTitleTextView.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mMasterTitle.setText(getString(R.string.cytj_textview_title));
            mTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 生命周期 返回时,关闭dialog避免错误...
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the camera or the picker, a chooser dialog that was left open is closed
        // here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 下拉选框数据加载与控制
     */
    public void initShow() {
        listshow = new ArrayList<String>();
        // Names come from the cytj_category_item array resource, copied in order so that a list
        // position matches a resource index.
        String[] strList = CreativeSubmitActivity.this.getResources()
                .getStringArray(R.array.cytj_category_item);
        if (strList != null && strList.length > 0) {
            for (int i = 0; i < strList.length; i++) {
                listshow.add(strList[i]);
            }
        }
        mAdapter = new SpinnerAdapter(CreativeSubmitActivity.this, listshow);

    }

    /**
     * 下拉选框窗口显示
     */
    @SuppressLint("InflateParams")
    public void showWindow() {
        // Builds a fresh popup each time it opens. The previous one is dropped either by the item
        // click or by the next toggle in onClick.
        LinearLayout layout = (LinearLayout) LayoutInflater
                .from(CreativeSubmitActivity.this).inflate(
                        R.layout.spinner_down, null);
        ListView listView = (ListView) layout.findViewById(R.id.list_spinner);
        listView.setAdapter(mAdapter);
        mPopupWindow = new PopupWindow();
        // initScreen is called before getScreenW so the width is read from this activity's
        // display.
        ScreenUtils.initScreen(this);
        // The popup spans the screen width minus 40 dp and sits under the type field.
        mPopupWindow.setWidth(ScreenUtils.getScreenW()
                - ScreenUtils.dp2px(40));
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touch lets a tap outside the popup close it,
        // and that close runs the dismiss listener below.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(layout);
        mPopupWindow.showAsDropDown(mEtType);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复按钮资原
                mTypeBtn2
                        .setBackgroundResource(R.drawable.btn_detail_arrow_down);
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The type field receives the chosen name, and that text is what submitCY and
                // editCY send as "type".
                mEtType.setText(listshow.get(position));
                mPopupWindow.dismiss();
                // Clearing the field makes the next tap on the type row open a new popup rather
                // than try to dismiss this one.
                mPopupWindow = null;
                // 恢复按钮资原
                mTypeBtn2
                        .setBackgroundResource(R.drawable.btn_detail_arrow_down);
            }

        });

    }

    /**
     * 图片获取方式选择与控制
     */
    protected void dialogDispather() {
        // Chooser for the two add-image buttons outside the grid. It matches the grid's add-cell
        // chooser, but the picker receives type "order" and this dialog is closed when the picker
        // opens.
        mDialog = new Dialog(CreativeSubmitActivity.this, R.style.MyDialog);
        mDialog.setContentView(R.layout.dialog_cytj);
        mDialog.show();
        Button btn_camera = (Button) mDialog.findViewById(R.id.btn_cytj_camera);
        Button btn_gray = (Button) mDialog.findViewById(R.id.btn_cytj_gray);
        Button btn_exit = (Button) mDialog.findViewById(R.id.btn_cytj_exit);
        btn_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when five images are already in the grid.
                if (mGridAdapter.mCytjHelperList.size() < 5) {
                    // 调用系统相机获取图片
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    File dir = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator + "/imag");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File f = new File(dir, sdf.format(new Date()) + ".jpg");
                    uri = Uri.fromFile(f);
                    // 指定拍照所得图片路径位置
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                }
            }
        });
        btn_gray.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGridAdapter.mCytjHelperList.size() < 5) {
                    Intent intentFromGallery = new Intent(
                            CreativeSubmitActivity.this, PhotoWallActivity.class);
                    intentFromGallery.putExtra("curMaxSize", 5);
                    intentFromGallery.putExtra("curSize",
                            mGridAdapter.mCytjHelperList.size());
                    intentFromGallery.putExtra("type", "order");
                    // 设置结果，".."为请求标识
                    startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                    // Only the picker path closes the dialog here; after the camera path it stays
                    // open until getImageToView or onResume closes it.
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 注解点击事件
     * 
     */
    @OnClick({ R.id.master_bar_back, R.id.cytj_btn_img_add,
            R.id.cytj_btn_img_none_add, R.id.cytj_btn_exit,
            R.id.cytj_btn_typemore, R.id.cytj_linear_type,
            R.id.cytj_btn_submat, R.id.master_bar_delete })
    public void onClick(View v) {
        // 边框管理 返回
        if (v.getId() == R.id.master_bar_back) {
            // One handler serves every id listed in the OnClick annotation and branches on the
            // view id.
            onBackPressed();
            // 图片添加
        } else if (v.getId() == R.id.cytj_btn_img_none_add) {
            dialogDispather();
            // 类型下拉框
        } else if (v.getId() == R.id.cytj_btn_typemore
                || v.getId() == R.id.cytj_linear_type) {
            // 下拉选框显示与关闭
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                // A second tap on the type row closes an open dropdown, and its dismiss listener
                // restores the down arrow.
                mPopupWindow.dismiss();
            } else {
                // The arrow changes to point up only when the popup opens; both close paths set it
                // back to down.
                showWindow();
                mTypeBtn2
                        .setBackgroundResource(R.drawable.btn_detail_arrow_up);
            }
            // 添加图片
        } else if (v.getId() == R.id.cytj_btn_img_add) {
            dialogDispather();
            // 提交创意
        } else if (v.getId() == R.id.cytj_btn_submat) {
            // Title, description and type are checked in that order, and the first empty one stops
            // the submit with its own toast. Text made only of spaces passes.
            String strCPTitle = mCpTitle.getText().toString();
            if (strCPTitle == null || strCPTitle.equals("")) {
                Toast.makeText(CreativeSubmitActivity.this,
                        R.string.cytj_submit_null_title, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            String strCPCon = mCpDesc.getText().toString();
            if (strCPCon == null || strCPCon.equals("")) {
                Toast.makeText(CreativeSubmitActivity.this,
                        R.string.cytj_submit_null_content, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            String strType = mEtType.getText().toString();
            if (strType == null || strType.equals("")) {
                Toast.makeText(CreativeSubmitActivity.this,
                        R.string.cytj_submit_null_type, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // If images are still being compressed or downloaded, the request waits for code 4 to
            // see both done. Sending right away would leave out the streams of those images.
            if (treeMap.size() > 0 || downloading.get() > 0) {
                // The indeterminate dialog blocks the screen until code 0 cancels it. Message 4
                // starts the once-a-second poll.
                progressDialog = ProgressDialog.show(CreativeSubmitActivity.this, null,
                        "加载图片中...", true);
                handler.sendEmptyMessage(4);
                return;
            }
            // No images pending, so the request is built at once from the streams already on the
            // helpers.
            handler.sendEmptyMessage(0);
            // 退出创意提交
        } else if (v.getId() == R.id.cytj_btn_exit) {
            onBackPressed();
            // 删除创意
        } else if (v.getId() == R.id.master_bar_delete) {
            // 删除提示及操作
            final ATMDialog dialog = new ATMDialog(
                    CreativeSubmitActivity.this, DialogType.TWO_BUTTON);
            // Deleting the whole idea also asks for confirmation before any request is sent.
            dialog.setDesc(R.string.dialog_del_desc);
            dialog.setText(R.string.dialog_del, R.string.dialog_exit);
            dialog.setOnDialogLister(new OnDialogListener() {

                @Override
                public void onConfirm() {
                    // Sends deleteIdea. The activity stays open until RequestHandler reports
                    // success.
                    conWebServiceDel();
                    dialog.dismiss();
                }

                @Override
                public void onCancle() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // 删除页面数据
    void conWebServiceDel() {
        // Sends the idea id and the logged-in user's id. flagNum 1 makes a successful reply open
        // the user's idea list and close this screen.
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userIdP = new WebServiceParam("userId", ATMApplication.login.getUserId());
        WebServiceParam IdeaP = new WebServiceParam("ideaId", cyId);
        params.add(IdeaP);
        params.add(userIdP);
        // The handler is given the "ideaManagementService" flag and the loading string as its
        // waiting message.
        new WebServiceConnection(new RequestHandler(CreativeSubmitActivity.this,
                "ideaManagementService", getResources().getString(R.string.loading), 1
                )).send(
                "http://manage.example/", "deleteIdea", "ideaManagementService", params);
    }

    /**
     * 网络请求服务
     * 
     */
    @SuppressLint("HandlerLeak")
    class RequestHandler extends
            AbstractWebServiceHandler<CreativeSubmitActivity> {
        /**
         * Idea title shown in the success dialog after a submit or modify.
         */
        String name = "";
        /**
         * Grid position of the picture being deleted; used only when flagNum is -1.
         */
        int id = 0;
        /**
         * Chooses how onSucceed reacts: -1 for a picture delete, 1 for an idea delete, and 0, left
         * by the name constructor, for a submit or modify.
         */
        int flagNum;

        /**
         * Used for the idea delete, with flagNum 1.
         */
        public RequestHandler(CreativeSubmitActivity activity, String flag,
                String waitingMsg, int flagNum) {
            super(activity, flag, waitingMsg);
            this.flagNum = flagNum;
        }

        /**
         * Used by delImg, with flagNum -1 and the grid position of the picture.
         */
        public RequestHandler(CreativeSubmitActivity activity, String flag,
                String waitingMsg, int flagNum, int id) {
            super(activity, flag, waitingMsg);
            this.flagNum = flagNum;
            this.id = id;
        }

        /**
         * Used by submitCY and editCY. flagNum stays 0, so success shows showSucceedDialog with
         * the given name.
         */
        public RequestHandler(CreativeSubmitActivity activity, String flag,
                String waitingMsg, String name) {
            super(activity, flag, waitingMsg);
            this.name = name;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSucceed(String jsonStr) {
            // The base class handles its own completion work before the reply is parsed.
            super.onSucceed(jsonStr);
            Gson gson = new Gson();
            // Every reply is read as a BaseBean; a result of 1 means success.
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            // A picture delete changes the grid only after the server confirms it, so a failure
            // leaves the image in place.
            if (flagNum == -1) {
                if (bean.getResult() == 1) {
                    Toast toast = Toast
                            .makeText(this.context, "删除图片成功!",
                                    Toast.LENGTH_SHORT);
                    toast.show();
                    // id is the grid position captured when the delete was requested. It is still
                    // correct only if the list has not changed since then. treeMap is keyed by the
                    // helper's index.
                    int index = mGridAdapter.mCytjHelperList.remove(id).getIndex();
                    // Server images have index -1 and never enter the queue, so this lookup
                    // usually finds nothing.
                    if (treeMap.containsKey(index)) {
                        treeMap.remove(index);
                    }
                    // With the last image gone, the grid gives way to the empty-state add button.
                    if (mGridAdapter.mCytjHelperList.size() <= 0) {
                        mGridView.setVisibility(View.GONE);
                        mAddImgBtn.setVisibility(View.VISIBLE);
                    }
                    CommonTools.setGridViewHeight(mGridView, 4,
                            ScreenUtils.dp2px(90));
                    mGridAdapter.notifyDataSetChanged();
                } else {
                    Toast toast = Toast
                            .makeText(this.context, "删除图片失败!",
                                    Toast.LENGTH_SHORT);
                    toast.show();
                }

            } else {
                // For idea delete, submit and modify, success leads on to the next screen or
                // dialog.
                if (bean.getResult() == 1) {
                    if (flagNum == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", ATMApplication.login.getUserId());
                        bundle.putString("whose", "my");
                        CreativeSubmitActivity.this.launchActivity(bundle, CreativeManageActivity.class);
                        CreativeSubmitActivity.this.onBackPressed();
                    } else {
                        // Both submitCY and editCY end here on success, so an edit also offers to
                        // continue or to open the idea list.
                        showSucceedDialog(name);
                    }
                } else if (bean != null && bean.getError() != null) {
                    // Shows the server's error text when the reply carries one; any other failure
                    // reply is silent.
                    Toast toast = Toast.makeText(this.context,
                            bean.getError().getErrorInfo(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * 系统图片获取数据回调(包括摄像与自定)
     * 
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the camera or the picker returns another result code, and that result is
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // 取消拍照或选图时没有图片
        if (resultCode == RESULT_OK)
            reslutDispatcher(requestCode, data);
    }

    /**
     * 自定义
     * 
     * @param intent
     *            图片数据
     */
    void dispather(Intent intent) {
        // Adds every path the picker returned. Each gets a new helper with the next index and a
        // queue entry under that index.
        if (intent != null) {
            // 关闭dialog
            mDialog.dismiss();
            // Paths come back in the "paths" string-list extra.
            ArrayList<String> paths = intent.getStringArrayListExtra("paths");
            // 隐藏添加图片按钮
            mAddImgBtn.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            for (int i = 0; i < paths.size(); i++) {
                CYTJHelper cytjHelper = cytjHelperPro(paths.get(i));
                mGridAdapter.mCytjHelperList.add(cytjHelper);
                // The queue key matches the helper's index, which lets compression find its helper
                // even after deletions move it.
                treeMap.put(cytjHelper.getIndex(), paths.get(i));
            }
            CommonTools.setGridViewHeight(mGridView, 4, ScreenUtils.dp2px(90));
            mGridAdapter.notifyDataSetChanged();// 更新adapter数据
            // The 500 ms delay lets the grid redraw first. If an image is already being
            // compressed, this 2 is ignored, and that image's own completion sends the next one.
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    /**
     * 系统相册|相机数据调度
     * 
     * @param requestCode
     *            返回标识码
     * @param data
     *            数据内容...
     */
    void reslutDispatcher(int requestCode, Intent data) {
        // Routes a successful result by the request code it was started with.
        switch (requestCode) {
        case IMAGE_REQUEST_CODE:
            dispather(data);
            break;
        case CAMERA_REQUEST_CODE:
            // The camera photo was written to external storage, so it is read only when hasSdcard
            // reports a card.
            if (CommonTools.hasSdcard()) {
                getImageToView(data);
            } else {
                Toast.makeText(CreativeSubmitActivity.this, "未找到存储卡！",
                        Toast.LENGTH_LONG).show();
            }
            break;
        // Crop results need no handling.
        case RESULT_REQUEST_CODE:
            break;
        }
    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     *            图片地址
     */
    public void reSizePhoto(Uri uri) {
        // Asks a crop activity for a square 300 by 300 crop of the image at uri, with the bitmap
        // returned in the result intent under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    /**
     * 自定义 CYTJHelper
     * 
     * @param urlImgStr
     *            图片路径
     * @return cytjHelper 封装数据体
     */
    private CYTJHelper cytjHelperPro(String urlImgStr) {
        // Wraps a local image path in a helper of type 2, the type cytjHelperImgPro checks before
        // storing a stream.
        CYTJHelper cytjHelper = new CYTJHelper();
        cytjHelper.setType(2);
        // The counter only grows, so an index is never reused. Picks get 0, 1 and 2; deleting 1
        // and adding another gives 3.
        cytjHelper.setIndex(indexCYTJHelper++);
        cytjHelper.setImageInfo(urlImgStr);
        return cytjHelper;
    }

    /**
     * CYTJHelper 的图片封装实现
     * 
     * @param indexNum
     *            位置索引
     * @param urlImgStr
     *            图片路径
     * */
    private void cytjHelperImgPro(final int indexNum, final String urlImgStr) {
        // The decoding and compression run off the main thread. Only the result is handed back to
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                // fitSizeImg loads the file. A null bitmap leaves the stream null, and that is
                // reported through message 1.
                Bitmap bitmap = CommonTools.fitSizeImg(urlImgStr);
                String stream = null;
                if (bitmap != null) {
                    Bitmap bitmap2 = null;
                    try {
                        // compressImage writes a JPEG file and reads it back at half size; the
                        // original bitmap is no longer needed after that.
                        bitmap2 = compressImage(bitmap);
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // bitmap2 stays null when the compressed file could not be written or read
                    stream = CommonTools.bitMapToString(bitmap2);
                    if (bitmap2 != null) {
                        bitmap2.recycle();
                    }
                }
                // Copied to a final local so the main-thread runnable can use it.
                final String imageStream = stream;
                // The grid list and treeMap are only read and changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so the next 2, sent at the end of every path below, can
                        // start the next image.
                        compressing = false;
                        // An image that could not be read or compressed is reported, and its entry
                        // is dropped below like any other, so the poll on code 4 can still end.
                        if (imageStream == null) {
                            handler.sendEmptyMessage(1);
                        }
                        // The helper is searched by index, not by position, because deletions
                        // during compression shift positions.
                        CYTJHelper cyHelper = null;
                        // Searches by index, not by position, because deletions shift positions
                        // while the image was being compressed.
                        for (int j = 0; j < mGridAdapter.mCytjHelperList.size(); j++) {
                            if (mGridAdapter.mCytjHelperList.get(j).getIndex() == indexNum) {
                                cyHelper = mGridAdapter.mCytjHelperList.get(j);
                                break;
                            }
                        }
                        // The helper was deleted while its image was compressed. The result is
                        // dropped and the queue moves on.
                        if (cyHelper == null) {
                            treeMap.remove(indexNum);
                            handler.sendEmptyMessageDelayed(2, 500);
                            return;
                        }
                        // The stream is stored only on a local image whose path still matches the
                        // queued one.
                        if (cyHelper.getType() == 2
                                && ((String) cyHelper.getImageInfo())
                                        .equals(urlImgStr)) {
                            cyHelper.setImageStream(imageStream);
                        }
                        // Removing the entry shortens the queue that the code 4 poll watches. When
                        // it is empty, the next 2 finds nothing to do.
                        treeMap.remove(indexNum);
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                });
            }
        }.start();
    }

    /**
     * 摄像机图片
     * 
     * @param data
     *            intent 图片数据
     * */
    private void getImageToView(Intent data) {
        // 关闭dialog
        if (mDialog != null && mDialog.isShowing()) {
            // The chooser may still be open after the camera path, so it is closed here.
            mDialog.dismiss();
        }
        // The photo was written to the file named by uri, so its path, not the result intent,
        // identifies the image.
        if (uri != null) {
            // A camera photo takes the same route as a picked image: a helper with the next index,
            // then a queue entry compressed through message 2.
            CYTJHelper cytjHelper = cytjHelperPro(uri.getPath());
            if (cytjHelper != null) {
                // 隐藏添加图片按钮
                mAddImgBtn.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mGridAdapter.mCytjHelperList.add(cytjHelper);
                CommonTools.setGridViewHeight(mGridView, 4,
                        ScreenUtils.dp2px(90));
                mGridAdapter.notifyDataSetChanged();
                treeMap.put(cytjHelper.getIndex(), uri.getPath());
                // Starts compression after the grid redraws; ignored if another image is already
                // being compressed.
                handler.sendEmptyMessageDelayed(2, 500);
            }
        }
    }

    /**
     * 图片压缩
     * 
     * @param image
     *            原图
     * 
     */
    private Bitmap compressImage(Bitmap image) throws FileNotFoundException {
        // Writes the bitmap as a JPEG of at most about 2048 KB into an "imag2" folder, then
        // decodes that file at half size. A failure to open the file is thrown to
        // cytjHelperImgPro.
        Random random = new Random(4);
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/imag2");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name joins the time stamp to the second with a number drawn from this Random.
        File f = new File(dir, sdf.format(new Date()) + random.nextInt()
                + ".jpg");
        // 文件存在,先删除
        if (f.exists()) {
            f.delete();
        }
        // The file must be open before the quality search, because the result is written straight
        // to it.
        FileOutputStream out = new FileOutputStream(f);
        // Sizes are measured in memory, so the file is written only once, at the chosen quality.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality starts at 100 and drops by 1 per pass until the JPEG is no more than 2048 KB. A
        // 2600 KB image at quality 100 is compressed again at 99, 98 and so on until it fits.
        int options = 100;
        // 循环判断如果压缩后图片是否大于2M,大于继续压缩
        while (baos.toByteArray().length / 1024f > 2048) {
            baos.reset();
            // Each pass re-encodes the original bitmap at the lower quality, not the previous
            // JPEG.
            options--;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // 质量压缩到某个范围
        image.compress(Bitmap.CompressFormat.JPEG, options, out);
        // inSampleSize 2 halves both sides on decode, so a 2000 by 1500 image comes back as 1000
        // by 750.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 这里设置为 false ,表示图片数据有效
        newOpts.inJustDecodeBounds = false;
        // 压缩一半
        newOpts.inSampleSize = 2;
        // The source bitmap is recycled before the file is decoded, leaving only the reduced copy
        // in memory.
        image.recycle();
        // 按一半尺寸读回压缩后的文件
        return BitmapFactory.decodeFile(f.getAbsolutePath(), newOpts);
    }

    /**
     * 修改与提交成功后弹出创建dialog
     * 
     * @param name
     *            创意名称
     **/
    void showSucceedDialog(String name) {
        // Dialog 成功弹出
        final ATMDialog dialog = new ATMDialog(
                CreativeSubmitActivity.this, DialogType.TWO_BUTTON);
        // The message places the idea title between two string resources.
        dialog.setDesc(getString(R.string.cytj_submat_desc_1)
                + name + getString(R.string.cytj_submat_desc));
        // 参数 前者为 确定|继续 按钮 后者为 取消|退出 按钮 01,02
        dialog.setText(R.string.cytj_btn_go_on, R.string.cytj_btn_exp);
        // 建立dialog监听,可以根据需求设定监听事件(多数情况下可以写成抽象类)
        dialog.setOnDialogLister(new OnDialogListener() {
            // Confirm clears the form for another idea; cancel opens the user's idea list.
            @Override
            public void onConfirm() {
                // Clears all three fields and the grid, and shows the empty-state add button
                // again.
                dialog.dismiss();
                // 数据清空与显示
                mCpTitle.setText(null);
                mCpDesc.setText(null);
                mEtType.setText(null);
                // Only the grid is emptied. The helper counter keeps counting, so later picks
                // still get new indexes.
                mGridAdapter.clear();
                CommonTools.setGridViewHeight(mGridView, 4, ScreenUtils.dp2px(90));
                mGridView.setVisibility(View.GONE);
                mAddImgBtn.setVisibility(View.VISIBLE);
                mGridAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancle() {
                // The dialog closes before the next screen opens.
                dialog.dismiss();
                // 跳转我的创意界面(传参数 userId,type)
                Bundle bundle = new Bundle();
                // Same extras as after an idea delete: the user's id and "whose" set to "my".
                bundle.putString("userId", ATMApplication.login.getUserId());
                bundle.putString("whose", "my");
                // finish follows the launch, so returning from the idea list does not show this
                // form again.
                launchActivity(bundle, CreativeManageActivity.class);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 创意提交
     * */
    private void submitCY() {
        // Builds a new submission from the form and the image streams, with the logged-in user as
        // author.
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaNameParam = new WebServiceParam("ideaName",
                mCpTitle.getText().toString());
        WebServiceParam descriptionParam = new WebServiceParam("description",
                mCpDesc.getText().toString());
        WebServiceParam typeParam = new WebServiceParam("type", mEtType
                .getText().toString());
        // Streams are joined with commas in grid order. Three images give "s0,s1,s2"; with no
        // images the value is an empty string.
        String mImgStr = "";
        for (int k = 0; k < mGridAdapter.mCytjHelperList.size(); k++) {
            mImgStr += mGridAdapter.mCytjHelperList.get(k).getImageStream();
            if (k != mGridAdapter.mCytjHelperList.size() - 1) {
                mImgStr += ",";
            }
        }
        // Code 0 runs only after the queue and downloads are empty, so each helper's stream is set
        // by then.
        WebServiceParam picturesParam = new WebServiceParam("pictures", mImgStr);
        WebServiceParam autherIdParam = new WebServiceParam("autherId",
                ATMApplication.login.getUserId());
        params.add(ideaNameParam);
        params.add(descriptionParam);
        params.add(typeParam);
        params.add(picturesParam);
        params.add(autherIdParam);
        // The title is passed as the handler's name so the success dialog can show it.
        new WebServiceConnection(new RequestHandler(
                CreativeSubmitActivity.this, "ideaShowService", "努力冲击中...",
                mCpTitle.getText().toString())).send("http://show.example/",
                "submitIdea", "ideaShowService", params);
    }

    /**
     * 创意修改
     * */
    private void editCY() {
        // Sends the changed idea under its existing cyId. The pictures value holds both the
        // downloaded existing images and newly added ones, in grid order.
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaIdParam = new WebServiceParam("ideaId", cyId);
        WebServiceParam ideaNameParam = new WebServiceParam("ideaName",
                mCpTitle.getText().toString());
        WebServiceParam descriptionParam = new WebServiceParam("description",
                mCpDesc.getText().toString());
        WebServiceParam typeParam = new WebServiceParam("type", mEtType
                .getText().toString());
        // Built the same way as in submitCY, from every helper still in the grid.
        String mImgStr = "";
        for (int k = 0; k < mGridAdapter.mCytjHelperList.size(); k++) {
            mImgStr += mGridAdapter.mCytjHelperList.get(k).getImageStream();
            if (k != mGridAdapter.mCytjHelperList.size() - 1) {
                mImgStr += ",";
            }
        }
        WebServiceParam picturesParam = new WebServiceParam("pictures", mImgStr);
        params.add(ideaIdParam);
        params.add(picturesParam);
        params.add(ideaNameParam);
        params.add(descriptionParam);
        params.add(typeParam);
        // The name constructor makes success show the same dialog as a new submission.
        new WebServiceConnection(new RequestHandler(
                CreativeSubmitActivity.this, "ideaManagementService", "努力冲击中...",
                mCpTitle.getText().toString())).send("http://manage.example/",
                "submitModify", "ideaManagementService", params);
    }

    /**
     * Deletes one stored picture of the idea being edited. id is the grid position, handed to
     * RequestHandler so it can remove the helper on success.
     */
    private void delImg(String picture, int id) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam ideaIdParam = new WebServiceParam("ideaId", cyId);
        // Only the last path segment is sent as the picture name, so "a/b/pic.jpg" becomes
        // "pic.jpg".
        String[] str = picture.split("/");
        WebServiceParam pictureParam = new WebServiceParam("picture", str[str.length - 1]);
        params.add(ideaIdParam);
        params.add(pictureParam);
        // flagNum -1 makes onSucceed treat the reply as a picture delete.
        new WebServiceConnection(new RequestHandler(
                CreativeSubmitActivity.this, "ideaManagementService", "努力冲击中...", -1, id)).send(
                "http://manage.example/", "deletePicture", "ideaManagementService", params);
    }
}
