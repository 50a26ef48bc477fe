/*
 * Runs submitted tasks on new daemon threads. It caps how many run at once and queues the rest in
 * FIFO order. push and didComplete share the waiting and running lists under the instance lock,
 * and both call startNext to fill free slots. Each task must pass itself to didComplete when it
 * finishes, or its slot is never freed.
 */
package com.midetro.lib.webservice;

import com.midetro.lib.utils.LibConstant;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：网络请求的线程管理。push 进来的任务在工作线程上执行，同时最多
 * LibConstant.MAX_REQUEST_CONNECT_NUMBER 个，其余排队；任务结束时调用 didComplete，再开始下一个。
 */
public class ConnectManager {
    private static ConnectManager sInstance;

    private final LinkedList<Runnable> mWaiting = new LinkedList<Runnable>();
    private final List<Runnable> mRunning = new ArrayList<Runnable>();

    private ConnectManager() {
    }

    public static synchronized ConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectManager();
        }
        return sInstance;
    }

    public synchronized void push(Runnable runnable) {
        mWaiting.add(runnable);
        startNext();
    }

    public synchronized void didComplete(Runnable runnable) {
        // remove matches by equals, so the same Runnable given to push has to be passed here.
        mRunning.remove(runnable);
        startNext();
    }

    private void startNext() {
        // With a limit of 3, three tasks running and two waiting, one didComplete starts exactly
        // one waiting task.
        while (mRunning.size() < LibConstant.MAX_REQUEST_CONNECT_NUMBER && !mWaiting.isEmpty()) {
            Runnable runnable = mWaiting.removeFirst();
            mRunning.add(runnable);
            Thread thread = new Thread(runnable, "ConnectManager");
            // Daemon threads do not keep the process alive if a request is still running at exit.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
