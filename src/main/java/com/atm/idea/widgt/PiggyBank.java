/*
 * Displays a small overlay window at the bottom of the screen once for each submitted number, one
 * after another, for about three seconds each. The show methods wrap each number in a ShowTask on
 * a single-thread executor. Each task posts a show message to a main-thread Handler, sleeps, and
 * posts a hide only if no other task is waiting in the queue, so a burst of numbers keeps the
 * window up. handleShow and handleHide add or remove the inflated view through the WindowManager,
 * and cancel drops queued work and hides the window at once.
 */
package com.atm.idea.widgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.atm.idea.R;
import com.atm.idea.util.ALog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PiggyBank {

    private static final int MSG_TYPE_TEXT = 1;
    /**
     * Milliseconds each ShowTask waits between posting its show and deciding whether to hide.
     */
    private static final long SHOW_TIME = 3000;

    private static final String TAG = "PiggyBank";
    private static final int MSG_SHOW = 0;
    private static final int MSG_HIDE = 1;
    public static PiggyBank sInstance;

    private final Context mContext;
    private View mView;
    private ExecutorService executorService;
    private final WindowManager mWM;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    /**
     * Bound to the main looper so window changes happen on the UI thread whatever thread calls
     * show; MSG_SHOW carries the number in arg1.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    handleShow(msg.arg1);
                    break;
                case MSG_HIDE:
                    handleHide();
                    break;
            }
        }
    };

    private PiggyBank(Context context) {
        mContext = context;
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay takes neither focus nor touches, so input goes to the window underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.AnimationPaggyBank;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.gravity = Gravity.BOTTOM;
        // With core size 0, at most one thread and an unbounded queue, tasks run one at a time in
        // submission order, and the idle thread exits after 5 seconds; ShowTask and cancel both
        // work on this queue.
        executorService = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mView = init(context);
    }

    @SuppressLint("InflateParams")
    private View init(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.view_piggy_bank, null);
    }

    /**
     * Double-checked lazy creation; the first caller's context is kept for the life of the
     * instance and later contexts are ignored.
     */
    public static PiggyBank getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PiggyBank.class) {
                if (sInstance == null) {
                    sInstance = new PiggyBank(context);
                }
            }
        }
        return sInstance;
    }

    public void show(int num) {
        addToShowQueue(MSG_TYPE_TEXT, num);
    }

    /**
     * Queues one task per entry, so [5, 3] shows for 5, then about 3 seconds later for 3, and
     * hides about 6 seconds after the call.
     */
    public void show(List<Integer> info) {
        if (info == null || info.size() == 0) {
            return;
        }
        for (int num : info) {
            show(num);
        }
    }

    private void addToShowQueue(int showType, int num) {
        ShowTask showTask = new ShowTask(num);
        executorService.submit(showTask);
    }

    /**
     * Clearing the queue stops tasks not yet started; a task already sleeping still posts its hide
     * later, which handleHide ignores when no view is attached.
     */
    public void cancel() {
        ALog.i(TAG, "Toast is canceled");
        ((ThreadPoolExecutor) executorService).getQueue().clear();
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_HIDE);
        handleHide();
    }

    private synchronized void handleShow(int num) {
        // The view is dropped on hide, so inflate it again
        if (mView == null) {
            mView = init(mContext);
        }
        setMsgText("+" + String.valueOf(num));
        // Adding only when detached lets consecutive shows reuse the visible window; if the add
        // fails, the error is printed and the view stays detached, so the next show tries again.
        if (mView.getParent() == null) {
            try {
                mWM.addView(mView, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing and nulling the view together makes the next handleShow inflate a fresh one; a view
     * that is not attached is left as it is.
     */
    private synchronized void handleHide() {
        if (mView != null) {
            if (mView.getParent() != null) {
                mWM.removeView(mView);
                mView = null;
            }
        }
    }

    private void setMsgText(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    private class ShowTask implements Runnable {
        int num;

        public ShowTask(int num) {
            super();
            this.num = num;
        }

        @Override
        public void run() {
            mHandler.obtainMessage(MSG_SHOW, num, 0).sendToTarget();
            try {
                Thread.sleep(SHOW_TIME);
            } catch (InterruptedException e) {
            }
            // Hides only when no later task is waiting; otherwise the next task's show follows and
            // the window stays up.
            if (((ThreadPoolExecutor) executorService).getQueue().size() == 0) {
                mHandler.sendEmptyMessage(MSG_HIDE);
            }
        }
    }
}
