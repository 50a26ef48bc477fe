/*
 * Checks a web service for a newer build of the running app and, depending on install mode and the
 * auto flag, shows a notice, downloads the APK with resume support, and hands it to the system
 * installer. checkAppUpgrade stores the settings in an AppInternalInfo and posts the package name
 * and local version code through WebServiceConnection. CheckUpdateHandler parses the JSON reply
 * with Gson and posts it to mHandler, which runs onPostExecute on the main thread. onPostExecute
 * then shows an up-to-date toast, reuses an already downloaded file, or starts the
 * notice-or-download path. Dialog buttons and a background space check report back through
 * mHandler messages, and DownloadApkFileTask writes into a ".tmp" file under mDownloadPath that is
 * renamed once complete.
 */
package com.midetro.lib.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midetro.lib.R;
import com.midetro.lib.utils.LibConstant;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 应用程序升级实现类
 * 
 */
public class AppUpgrade {
	/** 日志 */
	private static final String TAG = AppUpgrade.class.getSimpleName();
	/** 安装模式 */
	public static final class InstallMode {
		/** 正常更新模式 */
		public static final int NORMAL = 0;

		/** 静默更新模式 */
		public static final int SILENT = 1;
	};

	/** 升级标识 */
	public static final class UpgradeFlag {
		/**
		 * Compared with reply.getUpdateFlag(): NO ends the check at once, and FORCE removes the
		 * cancel buttons and makes the notice, install and progress dialogs non-cancelable; any
		 * other value is handled like NORMAL.
		 */
		public static final int NO = 0; // 无升级
		public static final int NORMAL = 1; // 提示升级
		public static final int FORCE = 2; // 强制升级
	}

	/** 升级操作方式(内部使用) */
	static final class OperationType {
		/**
		 * Only SILENT is read back, in the download task's onPostExecute, where it skips every
		 * dialog; AUTO and MANUAL are set by checkAppUpgrade but are handled alike there.
		 */
		static final int AUTO = 0; // 自动更新
		static final int MANUAL = 1; // 手动更新
		static final int SILENT = 2; // 静默更新
	};

	/** 磁盘类型 */
	static final class DiskType {
		/**
		 * Chooses which filesystem checkStorageSpace measures; when initDownloadPath finds neither
		 * directory, mDiskType keeps its previous value, which is FLASH (0) on first use.
		 */
		static final int FLASH = 0; // 存储在系统分区（data）的/data/data目录下
		static final int SDCARD = 1; // 存储在sdcard目录下
	}

	/** 网络返回数据中的状态码 */
	static final class ReplyStatus {
		static final int SUCCESS = 0;
		static final int FAILED = 1;
	}

	/** 升级结果 */
	static final class UpgradeResult {
		/**
		 * These values share the download task's Integer result with the Error codes, so SUCCESS 0
		 * and FAILED 1 must not collide with 10, 12 or 13.
		 */
		static final int SUCCESS = 0;
		static final int FAILED = 1;
	}

	/** 升级阶段 */
	static final class UpgradeStage {
		/**
		 * Sent as arg1 of SHOWPAGE_DOWNLOADPROCESS: CHECK comes from the notice dialog after its
		 * own space check, while DOWNLOAD comes from the background space check and carries that
		 * check's outcome in arg2.
		 */
		static final int CHECK = 0; // 检查阶段
		static final int DOWNLOAD = 1; // 下载阶段
		static final int INSTALL = 2; // 安装阶段
	}

	/** 升级操作时发送的异常代码 */
	static final class Error {
		/**
		 * UPGRADE_DATA_ERROR has no case in the download task's onPostExecute switch, so in
		 * non-silent mode it only closes the progress dialog.
		 */
		static final int OUTOFSPACE = 10; // 磁盘空间不足
		static final int DOWNLOADING_NETWORK = 12; // 下载阶段网络异常
		static final int UPGRADE_DATA_ERROR = 13; // 数据异常
	}

	// 下载apk文件的相对路径后缀
	private static final String PATH_SUFFIX = "/app_upgrade/";

	// handler消息ID
	private static final int SHOWPAGE_DOWNLOADPROCESS = 1;
	/**
	 * Message ids for mHandler's switch; each message's obj is the AppUpgradeReply, except
	 * SHOWPAGE_INSTALL, whose obj is the APK path string.
	 */
	private static final int SHOWPAGE_DOWNLOADERROR = 2;
	private static final int SHOWPAGE_INSTALL = 3;
	protected static final int SHOW_CHECKSPACE_DIALOG = 4;
	private static final int CHECK_UPDATE_BACK = 5;

	// 软件版本更新提醒设置文件
	private static final String UPGRADE_CONFIG_FILE = "UpgradeConfig";
	// 版本号key值
	private static final String UPGRADE_CONFIG_VERSION_KEY = "version";

	// 无需升级提示Toast的纵向偏移量
	private static final int TOAST_OFFSET_Y = 300;

	// 默认的提醒版本号
	private static final int UPGRADE_CONFIG_VERSION_DEFAULT = -1;

	/**
	 * Must be an Activity: sendRequest and showDialog cast it, so any other Context throws
	 * ClassCastException there.
	 */
	private Context mContext;
	private AppInternalInfo mAppInfo;

	/**
	 * Each dialog is built once on first use and then only re-shown, so its message, flags and
	 * button listeners keep the reply and error code captured when it was created.
	 */
	private UpgradeDialog mNoticeDialog;
	private UpgradeDialog mDnldErrorDialog;
	private UpgradeDialog mInstallDialog;
	private UpgradeDialog mDownLoadingDialog;
	private UpgradeDialog mCheckSpacedialog;

	/**
	 * At most one download runs at a time, because runDownLoadTask replaces this task only when it
	 * is null or FINISHED.
	 */
	private DownloadApkFileTask mDFileTask;
	// 进行软件版本检测的WEBservice的域名
	private String mDomainName;
	// 进行软件版本检测的WEBservice的方法名
	private String mMethodName;
	// apk下载路径
	private String mDownloadPath;
	// 下载磁盘类型（手机存储，SD卡存储）
	private int mDiskType;

	// SharedPreferences
	private SharedPreferences mSPreferences;

	// 信息处理
	private Handler mHandler;
	// 操作类型
	private int mOperationType;
	// 用户空间检查终止
	private boolean mCheckSpaceTermination;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AppUpgrade(Context context) {
		mNoticeDialog = null;
		mDnldErrorDialog = null;
		mInstallDialog = null;
		mDownLoadingDialog = null;
		mCheckSpacedialog = null;
		mDFileTask = null;
		mContext = context;
		// Bound to the main looper so the dialogs it opens are created on the UI thread, even when
		// messages come from the space-check thread or the web service callback.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only the background space check sends stage DOWNLOAD; a CHECK message from the
				// notice dialog skips the block below and goes straight to the progress dialog and
				// the task.
				case SHOWPAGE_DOWNLOADPROCESS:
					// 弹出下载进度框
					if (msg.arg1 == UpgradeStage.DOWNLOAD) {
						// 空间检查完毕才开始动下载
						if (mCheckSpacedialog != null
								&& mCheckSpacedialog.isShowing()) {
							mCheckSpacedialog.dismiss();
						}
						// The user cancelled the space-check dialog: the flag is cleared so a
						// later retry is not blocked, and no download starts.
						if (mCheckSpaceTermination) {
							mCheckSpaceTermination = false;
							break;
						}
						// An arg2 of 0 means checkStorageSpace found too little room; an arg2 of 1
						// falls through to the download.
						if (msg.arg2 == 0) {
							showDownloadErrorDialog(Error.OUTOFSPACE,
									(AppUpgradeReply) msg.obj);
							break;
						}
					}
					// The progress dialog is shown before the task starts, so onProgressUpdate
					// finds it showing.
					showDownloadDialog((AppUpgradeReply) msg.obj);
					runDownLoadTask((AppUpgradeReply) msg.obj);

					break;

				case SHOWPAGE_DOWNLOADERROR:
					showDownloadErrorDialog(msg.arg1, (AppUpgradeReply) msg.obj);
					break;
				case SHOWPAGE_INSTALL:
					// The mode is always NORMAL here, because this message is posted only by the
					// install dialog's button.
					installAPK((String) msg.obj, InstallMode.NORMAL);
					break;
				case SHOW_CHECKSPACE_DIALOG:
					showCheckSpaceDialog((AppUpgradeReply) msg.obj);
					break;
				case CHECK_UPDATE_BACK:
					// Runs on the main thread, so onPostExecute can build and show dialogs
					// directly.
					onPostExecute((AppUpgradeReply) msg.obj);
					break;
				}
			}
		};
	}

	/**
	 * 进行软件版本检测（通过该方法设定升级的方法与WEBservice方法）
	 * <p>
	 * 升级类型说明：
	 * <ul>
	 * <li>0：手动升级</li>
	 * <li>1：静默升级</li>
	 * <li>其他：静默升级</li>
	 * </ul>
	 * 注意：如果升级类型为静默升级，则isAutoUpgrade对其无效，不再显示提示对话框(内部实现，外界无法修改isAutoUpgrade的值)
	 * 
	 * @param installMode
	 *            升级类型（0：手动升级 1：静默升级）
	 * @param isAutoUpgrade
	 *            是否自动更新（仅对手动升级有效，升级类型为1时该参数无效）
	 * @param domainName
	 *            升级时调用webservice的url路径
	 * @param methodName
	 *            升级时调用webservice方法名
	 */
	public void checkAppUpgrade(int installMode, boolean isAutoUpgrade,
			String domainName, String methodName) {
		// Each call replaces the previous endpoint, settings and mAppInfo that onPostExecute and
		// the dialogs read later.
		mDomainName = domainName;
		mMethodName = methodName;
		mAppInfo = new AppInternalInfo();
		mAppInfo.mInstallMod = installMode;
		mAppInfo.mIsAutoUpgrade = isAutoUpgrade;
		mAppInfo.mPkgName = mContext.getPackageName();

		PackageInfo localInfo = getAppLocalVersion(mContext);
		// The local versionCode is sent to the server and then compared with the reply's
		// versionCode in onPostExecute.
		mAppInfo.mLocalVersionCode = localInfo.versionCode;
		mAppInfo.mLocalVersionName = localInfo.versionName;
		if (LibConstant.DEBUG) {
			LogUtils.d("loaclVersionCode " + mAppInfo.mLocalVersionCode
					+ " localVersionName = "
					+ mAppInfo.mLocalVersionName);
		}

		// Only NORMAL (0) takes isAutoUpgrade into account; any other value, such as 1 or 5,
		// becomes SILENT.
		switch (installMode) {
		case InstallMode.NORMAL:
			// 如果是手动自动更新，则通知提示
			mOperationType = isAutoUpgrade ? OperationType.AUTO
					: OperationType.MANUAL;
			break;
		default:
			// 其他模式均为静默更新，直接后台更新
			mOperationType = OperationType.SILENT;
		}

		// The answer arrives asynchronously through CheckUpdateHandler and the CHECK_UPDATE_BACK
		// message, so nothing after this call can rely on the reply.
		sendRequest(mAppInfo);
	}

	/**
	 * 发送Webservice请求
	 * 
	 */
	private void sendRequest(AppInternalInfo appInfo) {
		// The server receives only two parameters, pkgName and versionCode.
		ArrayList<WebServiceParam> param = new ArrayList<WebServiceParam>();
		WebServiceParam nv1 = new WebServiceParam("pkgName", appInfo.mPkgName);
		WebServiceParam nv2 = new WebServiceParam("versionCode",
				Integer.valueOf(appInfo.mLocalVersionCode));
		param.add(nv1);
		param.add(nv2);

		// The cast here is one reason mContext has to be an Activity; TAG serves as the handler's
		// flag.
		CheckUpdateHandler checkUpdateHandler = new CheckUpdateHandler(
				(Activity) mContext, TAG, "数据加载中...");
		// 消息回调
		checkUpdateHandler.setCallbackHandler(mHandler);

		WebServiceConnection webServiceConn = new WebServiceConnection(
				checkUpdateHandler);
		// Uses the method name and domain stored by the latest checkAppUpgrade call.
		webServiceConn.send(mMethodName, mDomainName, param);
	}

	/**
	 * 解析webservice响应
	 * 
	 * @param reply
	 *            : 检查到的升级信息
	 */
	protected void onPostExecute(AppUpgradeReply reply) {
		// Decision order: a null reply means failure; flag NO, or a local code at or above the
		// server's, means up to date; otherwise the versioned file under the download path is
		// reused or downloaded. A notice or install dialog appears whenever the mode is NORMAL,
		// but error and up-to-date notices appear only when the mode is NORMAL and the check is
		// not automatic.
		boolean isNormalMod = false;
		boolean isShowDialog = false;

		if (mAppInfo.mInstallMod == InstallMode.NORMAL) {
			isNormalMod = true;
		}
		// isShowDialog基于两个条件：
		// 1. 是否为正常更新模式（0：正常更新模式，1：静默更新模式）
		// 2. 是否自动更新（自动更新：true，手动更新：false）
		// 两个条件为与的关系（即：正常更新模式并且为手动更新时，弹出提示框，其他情况下不予弹框）
		if (isNormalMod && !mAppInfo.mIsAutoUpgrade) {
			isShowDialog = true;
		}
		if (LibConstant.DEBUG) {
			LogUtils.d("App upgrade,isNormalMod = " + isNormalMod + ", isShowDialog = "
					+ isShowDialog);
		}

		// Gson returns null for an empty body, and this case only shows the network error dialog
		// in manual normal mode; because the code is not OUTOFSPACE, that dialog has no retry
		// button.
		if (reply == null) {
			// 网络异常
			LogUtils.w("Got AppUpgradeReply null, maybe it was network error");
			if (isShowDialog) {
				showDownloadErrorDialog(Error.DOWNLOADING_NETWORK, reply);
			}
		} else if (reply.getUpdateFlag() == UpgradeFlag.NO) {
			// 无升级:升级标识为0
			LogUtils.i("You are in the latest version!");
			if (isShowDialog) {
				// 当前已是最新版本
				showNoNeedUpdateDialog();
			}
		} else {
			// 客户端版本大于等于服务器端版本
			if (mAppInfo.mLocalVersionCode >= reply.getVersionCode()) {
				// Example: local 12 and server 12 with flag NORMAL count as up to date, and stored
				// files, including partial ones, are removed; nothing is removed unless an earlier
				// initDownloadPath on this instance has set mDownloadPath.
				deleteOldApkFile(true); // 删除apk文件(包括临时文件)
				if (isShowDialog) {
					// 当前已是最新版本
					showNoNeedUpdateDialog();
				}

			} else {
				// 客户端版本小于服务器端版本
				// 新版本apk生成本地路径
				initDownloadPath(reply);
				// Example: a URL ending in /dl/app.apk with versionCode 15 gives mDownloadPath +
				// app_15.apk, so a finished file of another version never matches.
				String filePath = mDownloadPath + getFileName(reply);
				if (LibConstant.DEBUG) {
					LogUtils.i("getFileName  = " + getFileName(reply)
							+ " , isFileExists = " + isFileExists(filePath));
				}
				// 升级包不存在，则进行下载
				if (!isFileExists(filePath)) {
					// Removes finished APKs but skips any name containing "tmp", so a partial
					// download can resume from its current length.
					deleteOldApkFile(false); // 删除旧apk文件
					if (LibConstant.DEBUG) {
						LogUtils.d("new version found.");
					}
					// Silent mode starts the download without the space check that the notice
					// dialog performs.
					if (isNormalMod) { // 普通模式弹出提示框
						showNoticeDialog(mAppInfo, reply);
					} else { // 静默模式则直接下载
						runDownLoadTask(reply);
					}
				} else { // 升级包已经下载，则判断是否直接安装该升级包
					if (LibConstant.DEBUG) {
						LogUtils.d("Upgrade package already downloaded, "
								+ "the file information can detect whether upgrading");
					}
					// 获取APK文件的属性
					ApkFileInfo fileInfo = getAPKFileInfo(filePath);
					if (LibConstant.DEBUG) {
						StringBuffer sb = new StringBuffer();
						sb.append("New APK file info : ").append(
								fileInfo.mAppPackageName).append("  ").append(
								fileInfo.mVersionCode);
						LogUtils.d(sb.toString());
					}
					// 获取当前应用的属性
					PackageInfo pInfo = getAppLocalVersion(mContext);
					// getAPKFileInfo never returns null but leaves mAppPackageName null when the
					// archive cannot be parsed, so the empty-name test catches a corrupt or
					// truncated file and forces a fresh download.
					if (fileInfo == null
							|| TextUtils.isEmpty(fileInfo.mAppPackageName)
							|| pInfo == null) {
						if (LibConstant.DEBUG) {
							LogUtils.d("The apk file has error,download again");
						}
						deleteOldApkFile(true); // 此处也要删除临时文件，因为要重新下载
						if (isNormalMod) { // 普通模式弹出提示框
							showNoticeDialog(mAppInfo, reply);
						} else { // 静默模式则直接下载
							runDownLoadTask(reply);
						}
						return;
					}
					// endsWith is used rather than equals, so an archive named a.b.app matches a
					// local a.b.app, and so does any longer name with the same ending.
					if (fileInfo.mAppPackageName.endsWith(pInfo.packageName)) {
						if (isNormalMod) {
							showInstallDialog(filePath, reply);
						} else {
							// SILENT passes through installAPK's default branch, which only
							// changes the file permissions and starts no installer.
							installAPK(filePath, InstallMode.SILENT);
						}
					} else {
						// 包名不符合
						if (LibConstant.DEBUG) {
							LogUtils.d("The apk file has error,download again");
						}
						deleteOldApkFile(true);
						if (isNormalMod) { // 普通模式弹出提示框
							showNoticeDialog(mAppInfo, reply);
						} else { // 静默模式则直接下载
							runDownLoadTask(reply);
						}
					}
				}
			}
		}
	}

	/**
	 * 根据下载文件的URL获取文件名,拼上versionCode
	 * 
	 * @param reply
	 * @return
	 */
	private String getFileName(AppUpgradeReply reply) {
		// 解析文件名
		String url = reply.getDownloadUrl();
		// Takes the text after the last '/'; if the URL ends with '/', the name is empty and the
		// result below becomes "_15" for version 15.
		String fileName = url.substring(url.lastIndexOf("/") + 1);

		String newName;
		// The version code is inserted before the last extension: app.apk becomes app_15.apk,
		// pkg.v2.apk becomes pkg.v2_15.apk, and app becomes app_15.
		// DownloadApkFileTask.getUpgradeFilePath builds the same name, and both must stay in step
		// for an existing download to be found.
		if (fileName.lastIndexOf(".") == -1) {
			newName = fileName + "_" + reply.getVersionCode();
		} else {
			String baseName = fileName.substring(0,
					fileName.lastIndexOf("."));
			String extension = fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length());
			newName = baseName + "_" + reply.getVersionCode() + "."
					+ extension;
		}
		return newName;
	}

	/**
	 * 显示可安装弹出框
	 * 
	 * @param apkFile
	 */
	private void showInstallDialog(final String apkFile,
			final AppUpgradeReply reply) {
		if (LibConstant.DEBUG) {
			LogUtils.d("showInstallDialog : " + apkFile);
		}
		if (mInstallDialog == null) {
			mInstallDialog = new UpgradeDialog(mContext,
					R.style.UpgradeDialog, R.layout.appupg_def_dialog);
			mInstallDialog.setMessage(mContext
					.getString(R.string.upg_readyinstall));
			// With the force flag there is no cancel button, and neither the back key nor an
			// outside touch dismisses the dialog.
			if (UpgradeFlag.FORCE != reply.getUpdateFlag()) {
				mInstallDialog.setNegativeButton(
						mContext.getString(R.string.upg_cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mInstallDialog.dismiss();
							}
						});
			} else { // 强制升级
				mInstallDialog.setCancelable(false);
				mInstallDialog.setCanceledOnTouchOutside(false);
			}
			mInstallDialog.setPositiveButton(
					mContext.getString(R.string.upg_upgrade),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Posting to mHandler defers the install until after this click
							// handler returns, on the main thread.
							mHandler.obtainMessage(SHOWPAGE_INSTALL, apkFile)
									.sendToTarget();
							mInstallDialog.dismiss();
						}
					});

		}
		showDialog(mInstallDialog);
	}

	/**
	 * 运行下载任务
	 * 
	 * @param reply
	 */
	private void runDownLoadTask(AppUpgradeReply reply) {
		String url = reply.getDownloadUrl();
		// An empty URL starts no task and reports nothing.
		if (TextUtils.isEmpty(url)) {
			if (LibConstant.DEBUG) {
				LogUtils.d("Download url is empty");
			}
			return;
		}

		if (mDFileTask == null) {
			if (LibConstant.DEBUG) {
				LogUtils.d("New download task execute");
			}
			mDFileTask = new DownloadApkFileTask(reply);
			mDFileTask.execute();
		} else {
			// A PENDING or RUNNING task is left alone, and the reply passed in this call is
			// ignored.
			if (mDFileTask.getStatus() == AsyncTask.Status.FINISHED) {
				if (LibConstant.DEBUG) {
					LogUtils.d("Old download task execute");
				}
				// 已结束的AsyncTask不能再次执行，需重新创建
				mDFileTask = new DownloadApkFileTask(reply);
				mDFileTask.execute();
			} else {
				if (LibConstant.DEBUG) {
					LogUtils.d("----Download task is running----  "
							+ mDFileTask.getStatus());
				}
				return;
			}
		}
	}

	/**
	 * 执行APK安装操作
	 * 
	 * @param filePath
	 *            apk文件路径
	 * @param installMode
	 *            安装模式，仅正常更新模式下启动安装界面
	 */
	private void installAPK(String filePath, int installMode) {
		// 安装时先修改文件以及目录权限
		modifyAccess(filePath);

		if (LibConstant.DEBUG) {
			LogUtils.d("installAPK " + installMode + " -- " + filePath);
		}
		// NORMAL hands the file to the system package installer through an ACTION_VIEW intent with
		// the APK MIME type; FLAG_ACTIVITY_NEW_TASK lets the start work from any Context. Other
		// modes only get the permission change above.
		switch (installMode) {
		case InstallMode.NORMAL:
			Uri uri = Uri.fromFile(new File(filePath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化下载文件的路径和磁盘类型
	 * 
	 * @param reply
	 */
	private void initDownloadPath(AppUpgradeReply reply) {
		// 文件下载路径
		String flashDir = mContext.getFilesDir().getAbsolutePath();
		String sDCardDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (LibConstant.DEBUG) {
			LogUtils.d("FlashDir : " + flashDir + "\nSDCardDir : " + sDCardDir);
		}
		// getFilesDir creates its directory when absent, so this branch normally wins; for
		// example, a files dir of /data/data/pkg/files gives /data/data/pkg/files/app_upgrade/.
		if (isFileExists(flashDir)) { // 优先存储在手机存储空间
			mDownloadPath = flashDir + PATH_SUFFIX;
			mDiskType = DiskType.FLASH;
		} else if (isFileExists(sDCardDir)) { // 其次存储在SD卡空间
			mDownloadPath = sDCardDir + PATH_SUFFIX + mContext.getPackageName()
					+ "/files/";
			mDiskType = DiskType.SDCARD;
		} else { // 本地存储空间中都找不到才会执行该语句
			// mDiskType is not assigned on this path and keeps its previous value.
			mDownloadPath = mContext.getFilesDir().getAbsolutePath();
		}

		// 创建下载目录
		File downPath = new File(mDownloadPath);
		// mkdir creates only the last path level, and the chmod to 755 runs only when the
		// directory is newly created.
		if (!downPath.exists()) {
			downPath.mkdir();
			modifyAccess(mDownloadPath);
		}
		if (LibConstant.DEBUG) {
			LogUtils.d("DiskType = " + mDiskType + ", DownLoadPath = "
					+ mDownloadPath);
		}
	}

	/**
	 * 判断该磁盘剩余空间
	 * 
	 * @return true：空间足够，false：空间不足
	 */
	private boolean checkStorageSpace(long downloadSize) {
		boolean result = false;
		File root = null;
		// An SD card counts only when mounted; an unmounted card leaves root null and reports too
		// little space. The flash case measures the whole data partition.
		if (DiskType.SDCARD == mDiskType) {
			String status = Environment.getExternalStorageState();
			if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
				root = Environment.getExternalStorageDirectory();
			}
		} else {
			root = Environment.getDataDirectory();
		}

		if (root != null) {
			StatFs stat = new StatFs(root.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Example: 4096-byte blocks times 1000 free blocks gives 4,096,000 bytes; the long
			// product keeps large partitions from overflowing int.
			long totalSize = availableBlocks * blockSize;
			if (totalSize >= downloadSize) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 删除path目录下旧的apk文件
	 * 
	 * @param isContainTmpFile
	 *            是否包含临时文件 true：删除临时文件,false：保留临时文件
	 */
	private void deleteOldApkFile(boolean isContainTmpFile) {
		if (!TextUtils.isEmpty(mDownloadPath)) {
			File path = new File(mDownloadPath);
			File[] files = path.listFiles();
			if (files != null) {
				for (File f : files) {
					// When isContainTmpFile is false, any name containing "tmp" anywhere is
					// spared, not only the .tmp suffix; every other entry in the folder is deleted
					// whatever its name.
					if (f.getName().contains("tmp") && !isContainTmpFile) {
						continue;
					}
					if (LibConstant.DEBUG) {
						LogUtils.d("file[" + f.getName() + "] outdated, deleting...");
					}
					f.delete();
				}
			}
		}
	}

	/**
	 * 普通模式下弹出更新提示框
	 * 
	 * @param appInfo
	 * @param reply
	 */
	private void showNoticeDialog(final AppInternalInfo appInfo,
			final AppUpgradeReply reply) {
		if (mSPreferences == null) {
			mSPreferences = mContext.getSharedPreferences(UPGRADE_CONFIG_FILE,
					Context.MODE_PRIVATE);
		}
		// The stored version marks a release the user chose to ignore; the default of -1 keeps
		// every real version code above it.
		int markVer = mSPreferences.getInt(UPGRADE_CONFIG_VERSION_KEY,
				UPGRADE_CONFIG_VERSION_DEFAULT);
		// 如果需要提醒，则标记版本必定小于最新版本
		boolean prohibitReminder = (markVer >= reply.getVersionCode());

		// Example: a stored 15 with server 15 or 14 returns silently, while server 16 shows the
		// dialog; the check also applies in manual mode, although only auto mode writes the mark.
		if (prohibitReminder) {
			if (LibConstant.DEBUG) {
				LogUtils.d("Prohibit reminder,don't show upgrade notice dialog");
			}
			return;
		}
		if (mNoticeDialog == null) {
			mNoticeDialog = new UpgradeDialog(mContext, R.style.UpgradeDialog,
					R.layout.appupg_notice_dialog);
			// The force flag and the version texts are fixed here when the dialog is first built.
			mNoticeDialog.setForceFlag(reply.getUpdateFlag());
			mNoticeDialog.setVersionInfo(appInfo.mLocalVersionName, reply.getVersionName(),
					reply.getDesc());
			if (UpgradeFlag.FORCE != reply.getUpdateFlag()) {
				if (appInfo.mIsAutoUpgrade) { // 自动更新时才显示下次提醒按钮
					// "Remind next time" resets the mark to -1, so the next check shows the dialog
					// again.
					mNoticeDialog.setExpandButton(
							mContext.getString(R.string.upg_remind_next_time),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mSPreferences
											.edit()
											.putInt(
													UPGRADE_CONFIG_VERSION_KEY,
													UPGRADE_CONFIG_VERSION_DEFAULT)
											.commit();
									mNoticeDialog.dismiss();
								}
							});
				}
				String cancelLabel = appInfo.mIsAutoUpgrade ? mContext
						.getString(R.string.upg_ignore) : mContext
						.getString(R.string.upg_cancel);
				mNoticeDialog.setNegativeButton(cancelLabel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// In auto mode, ignore stores this reply's version code, which
								// suppresses the dialog until a higher version arrives; in manual
								// mode, cancel stores nothing.
								if (appInfo.mIsAutoUpgrade) {
									mSPreferences.edit()
											.putInt(UPGRADE_CONFIG_VERSION_KEY,
													reply.getVersionCode())
											.commit();
								}
								mNoticeDialog.dismiss();
							}
						});
			} else { // 强制更新
				mNoticeDialog.setCancelable(false);
				mNoticeDialog.setCanceledOnTouchOutside(false);
			}
			mNoticeDialog.setPositiveButton(
					mContext.getString(R.string.upg_upgrade),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mNoticeDialog.dismiss();
							// Space is checked synchronously on the click: too little room posts
							// an OUTOFSPACE error that offers retry, and enough room posts stage
							// CHECK so the handler starts the download directly.
							if (!checkStorageSpace(reply.getSize())) {
								if (LibConstant.DEBUG) {
									LogUtils.d("Not enough for download, send DOWNLOADERROR");
								}
								mHandler.obtainMessage(SHOWPAGE_DOWNLOADERROR,
										Error.OUTOFSPACE, 0, reply)
										.sendToTarget();
							} else {
								mHandler.obtainMessage(SHOWPAGE_DOWNLOADPROCESS,
										UpgradeStage.CHECK, 0, reply)
										.sendToTarget();
							}
						}
					});
		}
		showDialog(mNoticeDialog);
	}
	

	/**
	 * 下载失败弹出框
	 * <p>
	 * 仅磁盘空间不足时显示“请重试”按钮
	 * 
	 * @param resultCode
	 *            下载错误码
	 * @param reply
	 *            网络应答数据
	 */
	private void showDownloadErrorDialog(int resultCode,
			final AppUpgradeReply reply) {
		if (mDnldErrorDialog == null) {
			mDnldErrorDialog = new UpgradeDialog(mContext,
					R.style.UpgradeDialog, R.layout.appupg_def_dialog);
			mDnldErrorDialog.setIcon(R.drawable.upg_error);

			// The message depends on the code: 10 for out of space, 12 for a network failure, or
			// 1. Value 1 is UpgradeStage.DOWNLOAD and also UpgradeResult.FAILED, so a failed
			// download shows the termination text; other codes set no message.
			if (resultCode == Error.OUTOFSPACE) {
				mDnldErrorDialog.setMessage(mContext
						.getString(R.string.upg_outofspace_retry));
			} else if (resultCode == Error.DOWNLOADING_NETWORK) {
				mDnldErrorDialog.setMessage(mContext
						.getString(R.string.upg_neterror_download));
			} else if (resultCode == UpgradeStage.DOWNLOAD) {
				mDnldErrorDialog.setMessage(mContext
						.getString(R.string.upg_termination_download));
			}

			// Only out-of-space offers retry, which posts SHOW_CHECKSPACE_DIALOG to rerun the
			// space check on a worker thread before downloading.
			if (resultCode == Error.OUTOFSPACE) {
				// 空间不足，重试提示
				mDnldErrorDialog.setPositiveButton(
						mContext.getString(R.string.upg_retry),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDnldErrorDialog.dismiss();
								mHandler.obtainMessage(SHOW_CHECKSPACE_DIALOG,
										reply).sendToTarget();
							}

						});
			}
			mDnldErrorDialog.setNegativeButton(
					mContext.getString(R.string.upg_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDnldErrorDialog.dismiss();
						}
					});
		}
		showDialog(mDnldErrorDialog);
	}

	/**
	 * 显示下载进度条
	 */
	private void showDownloadDialog(AppUpgradeReply reply) {
		if (mDownLoadingDialog == null) {
			mDownLoadingDialog = new UpgradeDialog(mContext,
					R.style.UpgradeDialog, R.layout.appupg_downloading_dialog);
			// The reply's size goes to the dialog, which receives the downloaded byte counts later
			// through updateDownloadProgress.
			mDownLoadingDialog.setFileSize(reply.getSize());
			mDownLoadingDialog.setMessage(mContext
					.getString(R.string.upg_downloading));
			if (UpgradeFlag.FORCE != reply.getUpdateFlag()) { // 非强制升级
				mDownLoadingDialog.setNegativeButton(
						mContext.getString(R.string.upg_cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LogUtils.d("cancel downloading..." + mDFileTask.getStatus());
								mDownLoadingDialog.dismiss();
								// An unfinished task gets the manual-cancel flag, which the read
								// loop checks on each pass; cancel(true) also interrupts the
								// worker, and AsyncTask then calls onCancelled instead of
								// onPostExecute. The .tmp file stays, so a later download resumes
								// from it.
								if (mDFileTask.getStatus() != AsyncTask.Status.FINISHED) {
									LogUtils.d("cancel downloading...task is running or pendding status " + mDFileTask.getStatus());									
									mDFileTask.setManualCancel(true);
								}
								mDFileTask.cancel(true);
							}
						});
			} else { // 强制升级
				mDownLoadingDialog.setCancelable(false);
				mDownLoadingDialog.setCanceledOnTouchOutside(false);
			}
		}
		showDialog(mDownLoadingDialog);
	}

	/**
	 * 显示空间检查弹窗
	 */
	private void showCheckSpaceDialog(final AppUpgradeReply reply) {
		if (mCheckSpacedialog == null) {
			mCheckSpacedialog = new UpgradeDialog(mContext,
					R.style.UpgradeDialog, R.layout.appupg_def_dialog);
			mCheckSpacedialog.setMessage(mContext
					.getString(R.string.upg_check_space));
			mCheckSpacedialog.setProgressBar(0);
			mCheckSpacedialog.setNegativeButton(
					mContext.getString(R.string.upg_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only raises a flag; a check that is already running still posts its
							// result, and the handler drops it and clears the flag.
							mCheckSpaceTermination = true;
							mCheckSpacedialog.dismiss();
						}
					});

		}
		showDialog(mCheckSpacedialog);

		// The StatFs query runs off the main thread, and its outcome returns as
		// SHOWPAGE_DOWNLOADPROCESS with stage DOWNLOAD so the handler closes this dialog first.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The check is skipped when the user has already cancelled.
				if (!mCheckSpaceTermination) {
					boolean result = checkStorageSpace(reply.getSize());
					// arg2：1表示空间足够，0表示空间不足
					mHandler.obtainMessage(SHOWPAGE_DOWNLOADPROCESS,
							UpgradeStage.DOWNLOAD, result ? 1 : 0, reply)
							.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 显示程序不需要升级
	 */
	private void showNoNeedUpdateDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.appupg_no_need_upgrade, null);
		Toast toast = new Toast(mContext);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		// The toast is centred vertically and pushed 300 pixels down by TOAST_OFFSET_Y, using a
		// custom layout instead of plain toast text.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, TOAST_OFFSET_Y);
		toast.show();
	}

	/**
	 * 显示dialog
	 * 
	 * @param dialog
	 */
	private void showDialog(UpgradeDialog dialog) {
		if (mContext != null) {
			// Nothing is shown while the Activity is finishing, because a dialog window on a
			// finishing Activity can fail to attach.
			if (!((Activity) mContext).isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 异步下载APK文件类
	 */
	private class DownloadApkFileTask extends
			AsyncTask<Void, Long, Integer> {
		// 最大传输数据块
		private static final int MAX_BUFFER_SIZE = 2048;

		private AppUpgradeReply mReply; // 服务器端应答数据汇总
		private URL mUrl; // 文件URL
		/**
		 * The expected length from the reply bounds both the Range header and the read loop, and
		 * success needs an exact match with it.
		 */
		private long mUpgradeApkFileSize; // apk文件的大小
		private String mUpgradeApkFileName; // apk文件的完整路径
		/**
		 * Bytes already in the .tmp file; it starts from that file's length so a download can
		 * resume.
		 */
		private long mDownloadedSize;
		/**
		 * Set from the progress dialog's cancel button on the UI thread and read by the loop on
		 * the worker thread.
		 */
		private boolean mIsManualCancel;

		/**
		 * 构造
		 * 
		 * @param reply
		 *            更新描述信息
		 */
		public DownloadApkFileTask(AppUpgradeReply reply) {
			this.mReply = reply;
			this.mUpgradeApkFileSize = reply.getSize();
		}

		public void setManualCancel(boolean b){
			mIsManualCancel = b;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// 从Json串中获取下载地址
			String url = mReply.getDownloadUrl();
			// The unversioned name, such as app.apk, is checked under the download path; if it
			// exists, the task ends with UPGRADE_DATA_ERROR, while the versioned name is checked
			// further down.
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			if (TextUtils.isEmpty(fileName)) {
				if (LibConstant.DEBUG) {
					LogUtils.d("Error parsing file name");
				}
				return Error.UPGRADE_DATA_ERROR;
			}
			if (isFileExists(mDownloadPath + fileName)) {
				if (LibConstant.DEBUG) {
					LogUtils.d("file would downloaded exists");
				}
				return Error.UPGRADE_DATA_ERROR;
			}

			try {
				this.mUrl = new URL(url);
			} catch (MalformedURLException e) {
				LogUtils.e("MalformedURLException : " + e.getMessage());
				return Error.UPGRADE_DATA_ERROR;
			}

			// 获取apk文件名称
			mUpgradeApkFileName = getUpgradeFilePath(mReply.getVersionCode());
			if (LibConstant.DEBUG) {
				LogUtils.d("upgrade apk file name = " + mUpgradeApkFileName);
			}
			// Finished downloads live under the versioned name, and partial ones under that name
			// plus .tmp, for example app_15.apk.tmp.
			File targetFile = new File(mUpgradeApkFileName);
			String fileUrl = mUpgradeApkFileName + ".tmp";
			File tmpFile = new File(fileUrl);
			// 如果下载完成,则直接返回
			if (targetFile.exists()) {
				if (LibConstant.DEBUG) {
					LogUtils.d("DownloadFile(Path:" + targetFile.getName()
							+ ") From URL(" + mUrl + ") download Finished.");
				}
				return UpgradeResult.SUCCESS;
			} else {
				// 判断tmp文件是否存在,如果存在则是一个断点续传的传输过程
				if (tmpFile.exists()) {
					// The resume point is the tmp file's length: with 300000 of 1000000 bytes
					// written, the request asks for bytes 300000-999999.
					mDownloadedSize = tmpFile.length();
					if (LibConstant.DEBUG) {
						LogUtils.d("Tmp File(Path:" + fileUrl
								+ ") existed, will continue to "
								+ "download from bytes:" + mDownloadedSize);
					}
				} else {
					if (LibConstant.DEBUG) {
						LogUtils.d("Tmp File(Path:" + fileUrl
								+ ") not existed, it is a new download action.");
					}
					mDownloadedSize = 0;
				}
				// 如果文件不存在则开始下载
				return doFileDownload(url, targetFile, fileUrl);
			}
		}

		/**
		 * 执行文件下载操作
		 * 
		 * @param url
		 *            下载地址
		 * @param targetFile
		 *            目标文件
		 * @param fileUrl
		 *            目标文件的下载路径+.tmp
		 * @return 操作结果 {@link UpgradeResult}
		 */
		private Integer doFileDownload(String url, File targetFile,
				String fileUrl) {
			HttpURLConnection connection = null;
			RandomAccessFile accessFile = null;
			InputStream inputStream = null;

			int result = UpgradeResult.FAILED;
			try {
				connection = (HttpURLConnection) mUrl.openConnection();
				// The connect timeout is 6 s and the read timeout 8 s; a read timeout throws, is
				// caught below, and leaves the result FAILED.
				connection.setConnectTimeout(6 * 1000);
				connection.setReadTimeout(8 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Referer", url.toString());
				connection.setRequestProperty("Charset", "UTF-8");
				// The Range header asks for the rest of the file; with 0 bytes done and a size of
				// 1000, it reads bytes=0-999. Status 200 and 206 are both accepted below.
				connection.setRequestProperty("Range", "bytes="
						+ mDownloadedSize + "-" + (mUpgradeApkFileSize - 1));
				connection.connect();
				if (LibConstant.DEBUG) {
					LogUtils.d("responseCode from connect url is:"
							+ connection.getResponseCode());
				}
				// onError always throws, so a bad status jumps to the catch blocks and the task
				// returns FAILED.
				if ((connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						&& (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)) {
					onError("ResponseCode from server connect Error");
				}

				int fileLength = connection.getContentLength();
				if (LibConstant.DEBUG) {
					LogUtils.d("contentLength from connect url is:"
							+ fileLength + ", reply = " + mReply.getSize());
				}
				// getContentLength returns -1 when the length is unknown, so a missing or zero
				// length fails the same way.
				if (fileLength < 1) { // 文件长度错误
					onError("ContentLength from server connect Error");
				}

				// Opening in "rw" mode creates the tmp file if needed and keeps its existing
				// bytes, and the seek puts new data right after them.
				accessFile = new RandomAccessFile(fileUrl, "rw");
				accessFile.seek(mDownloadedSize);
				inputStream = connection.getInputStream();
				// The loop stops on manual cancel, when the expected size is reached, at end of
				// stream, or when free space falls below the full file size.
				while (!mIsManualCancel && mDownloadedSize < mUpgradeApkFileSize) {
					// Each read takes at most 2048 bytes and never goes past the expected size;
					// for example, 100 bytes left gives a 100-byte buffer.
					int bytes = Math.min(MAX_BUFFER_SIZE,
							(int) (mUpgradeApkFileSize - mDownloadedSize));
					byte[] buffer = new byte[bytes];
					int c = inputStream.read(buffer);
					if (c == -1) { // 读取结束
						if (mDownloadedSize < mUpgradeApkFileSize) {
							result = Error.DOWNLOADING_NETWORK;
						}
						break;
					} else { // 写入文件
						accessFile.write(buffer, 0, c);
						mDownloadedSize += c;
						publishProgress(mDownloadedSize);
						if (!checkStorageSpace(mUpgradeApkFileSize)) {
							result = Error.OUTOFSPACE;
							break;
						}
					}
				}
				// 确保下载文件大小等于预期文件大小时才算下载成功
				if (mDownloadedSize == mUpgradeApkFileSize) {
					if (LibConstant.DEBUG) {
						LogUtils.i("...Download Task Finished....." + mUrl.toString());
					}
					// The file is closed before the rename so all the data is on disk; the finally
					// block closes it again, which RandomAccessFile tolerates.
					accessFile.close();
					File tmpFile = new File(fileUrl);
					tmpFile.renameTo(targetFile);
					result = UpgradeResult.SUCCESS;
				} else {
					result = UpgradeResult.FAILED;
				}
			} catch (IOException e) {
				LogUtils.i("Exception Happened in downloading process: "
						+ e.getMessage());
			} catch (Exception e) {
				LogUtils.i("Exception Happened in downloading process: "
						+ e.getMessage());
			} finally {
				// Runs on every path, including the exceptions thrown by onError.
				try {
					if (accessFile != null) {
						accessFile.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					LogUtils.e("An exception occurred while releasing resources : "
							+ e.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// Runs on the UI thread with the running byte total, and updates are dropped while the
			// dialog is hidden.
			if (mDownLoadingDialog != null && mDownLoadingDialog.isShowing()) {
				mDownLoadingDialog.updateDownloadProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (LibConstant.DEBUG) {
				LogUtils.d("load result : " + result);
			}
			// Silent mode shows nothing and passes the path to installAPK with SILENT.
			if (mOperationType == OperationType.SILENT) {
				if (LibConstant.DEBUG) {
					LogUtils.d("silent install mode, don't show dialog");
				}
				installAPK(mUpgradeApkFileName, InstallMode.SILENT);
			} else {
				// 下载后应该关闭提示框
				if (mDownLoadingDialog != null) {
					mDownLoadingDialog.dismiss();
				}
				switch (result) {
				case UpgradeResult.SUCCESS:
					// The install dialog gets the versioned final path, such as app_15.apk, not
					// the .tmp file.
					showInstallDialog(mUpgradeApkFileName, mReply);
					break;
				// Code 1 selects the termination message in showDownloadErrorDialog.
				case UpgradeResult.FAILED:
					if (LibConstant.DEBUG) {
						LogUtils.d("----UpgradeResult.FAILED----");
					}
					showDownloadErrorDialog(result, mReply);
					break;
				case Error.OUTOFSPACE:
				case Error.DOWNLOADING_NETWORK:
					showDownloadErrorDialog(result, mReply);
					break;
				}
			}
		}

		/**
		 * Always throws, so callers never continue past it; doFileDownload catches the exception
		 * in its catch (Exception) block.
		 */
		private void onError(String message) throws Exception {
			if (LibConstant.DEBUG) {
				LogUtils.i("DownloadApkFileTask error:" + message);
			}
			throw new Exception(message);
		}

		private String getUpgradeFilePath(int versionCode) {
			String newFileName = "";
			// Uses the same naming as getFileName but reads mUrl, so doInBackground must set mUrl
			// first, as it does just before; the result joins mDownloadPath with the versioned
			// name.
			String fileName = mUrl.toString().substring(
					mUrl.toString().lastIndexOf("/") + 1, mUrl.toString().length());
			if (LibConstant.DEBUG) {
				LogUtils.d("getUpgradeFilePath  " + fileName);
			}
			// 有的网址不带扩展名
			if (fileName.lastIndexOf(".") == -1) {
				newFileName = fileName + "_" + versionCode;
			} else {
				String baseName = fileName.substring(0,
						fileName.lastIndexOf("."));
				String extension = fileName.substring(
						fileName.lastIndexOf(".") + 1, fileName.length());
				newFileName = baseName + "_" + versionCode + "."
						+ extension;
			}

			return mDownloadPath + newFileName;
		}
	}

	/**
	 * 获取即将被安装apk的文件信息
	 * 
	 * @param apkPath
	 *            本地apk的路径
	 * @return apk文件信息
	 */
	private ApkFileInfo getAPKFileInfo(String apkPath) {
		ApkFileInfo retInfo = new ApkFileInfo();
		try {
			PackageManager pkgMgr = mContext.getPackageManager();
			// Reads the manifest of an archive that is not installed; getPackageArchiveInfo
			// returns null for an unreadable or partial file, which leaves the fields as null and
			// 0.
			PackageInfo pkgInfo = pkgMgr.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				retInfo.mAppPackageName = pkgInfo.packageName;
				retInfo.mVersionCode = pkgInfo.versionCode;
			}
		} catch (Exception e) {
			LogUtils.e("Exception while get package info : " + e.getMessage());
		}
		return retInfo;
	}

	/**
	 * 获取本地应用的包版本信息
	 * 
	 * @return 应用程序包信息
	 */
	private PackageInfo getAppLocalVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package; on NameNotFoundException the method returns null.
			pInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (LibConstant.DEBUG) {
				StringBuffer sb = new StringBuffer();
				sb.append("Local ");
				sb.append("packageName=" + pInfo.packageName).append('\n');
				sb.append("Local ");
				sb.append("versionCode=" + pInfo.versionCode).append('\n');
				sb.append("Local ");
				sb.append("versionName=" + pInfo.versionName);
				LogUtils.i(sb.toString());
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e("NameNotFoundException : " + e.getMessage());
		}
		return pInfo;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return true:存在,false:不存在
	 */
	private boolean isFileExists(String path) {
		boolean result = false;
		if (LibConstant.DEBUG) {
			LogUtils.d("check path = " + path);
		}
		// A null or empty path counts as missing; the check works for both files and directories.
		if (TextUtils.isEmpty(path)) {
			return result;
		}
		File file = new File(path);
		if (file.exists()) {
			result = true;
		}

		return result;
	}

	private int modifyAccess(String filePath) {
		// Returns -999 when chmod could not be run or awaited, and otherwise chmod's exit code,
		// which is 0 on success.
		int flag = -999;
		try {
			if (LibConstant.DEBUG) {
				LogUtils.d("filePath=" + filePath);
			}
			// 目录可被其他应用进入，文件可被其他应用读取，但仅本应用可写
			String mode = new File(String.valueOf(filePath)).isDirectory() ? "755"
					: "644";
			// 以参数数组传递路径，避免路径被拆分成多个参数
			Process process = Runtime.getRuntime().exec(
					new String[] { "chmod", mode, String.valueOf(filePath) });
			// Blocks until chmod exits, so the permission change is in place before the installer
			// is started.
			flag = process.waitFor();
			if (LibConstant.DEBUG) {
				if (flag == 0) {
					LogUtils.d("chmod succeed " + filePath);
				} else {
					LogUtils.d("chmod failed " + filePath);
				}
			}

		} catch (IOException e) {
			if (LibConstant.DEBUG) {
				LogUtils.e("Modify access error : " + e.getMessage());
			}
		} catch (InterruptedException e) {
			if (LibConstant.DEBUG) {
				LogUtils.e("Modify access error : " + e.getMessage());
			}
		}

		return flag;
	}

	/** 内部使用类（仅用于升级设置）--- */
	// 升级设置类
	private class AppInternalInfo {
		private int mInstallMod; // 安装模式（普通、静默）
		/**
		 * Defaults to true, but checkAppUpgrade always overwrites it.
		 */
		private boolean mIsAutoUpgrade = true; // 是否自动更新
		// 包名
		private String mPkgName;
		// 本地版本
		private String mLocalVersionName;
		// 本地版本号
		private int mLocalVersionCode;
	}

	// apk文件属性
	private class ApkFileInfo {
		/**
		 * Filled by getAPKFileInfo; only the package name decides whether a stored file is reused.
		 */
		private String mAppPackageName; // apk应用的包名
		private int mVersionCode; // apk应用的版本号
	}

	/**
	 * Receives the raw web service result, parses it into AppUpgradeReply and forwards it to the
	 * main-thread handler as CHECK_UPDATE_BACK. Being static, it reaches AppUpgrade only through
	 * the Handler given to setCallbackHandler, which sendRequest sets before sending.
	 */
	static class CheckUpdateHandler extends AbstractWebServiceHandler<Activity> {

		private Handler handler;

		public CheckUpdateHandler(Activity activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg, true);
		}

		public void setCallbackHandler(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onSucceed(String result) {
			super.onSucceed(result);
			Gson gson = new Gson();
			// Malformed JSON makes Gson throw JsonSyntaxException here, and no message is posted;
			// an empty string yields null, which onPostExecute treats as a network failure.
			AppUpgradeReply reply = gson
					.fromJson(result, AppUpgradeReply.class);
			// Without a callback handler, the parsed reply is dropped.
			if (handler != null) {
				handler.obtainMessage(CHECK_UPDATE_BACK, reply).sendToTarget();
			}
		}

	}
}
