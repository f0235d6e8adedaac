/*
 * Keeps one app-wide scheduled executor of two threads behind a lazily created singleton. The
 * executor is built on first use and again after scheduledShutDown, so tasks can be submitted at
 * any time. Shutting down is the only way to stop repeating tasks, since scheduledRate returns no
 * handle.
 */
package com.elbevan.app.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 共用的定时任务线程池。scheduledShutDown 停掉当前所有任务，之后再提交任务时会新建线程池
 */
public class ThreadPoolUtils {

    private static ThreadPoolUtils sInstance;

    /**
     * Guarded by this object's lock in getScheduled and scheduledShutDown.
     */
    private ScheduledExecutorService mScheduled;

    private ThreadPoolUtils() {
    }

    public static synchronized ThreadPoolUtils getInstache() {
        if (sInstance == null) {
            sInstance = new ThreadPoolUtils();
        }
        return sInstance;
    }

    private synchronized ScheduledExecutorService getScheduled() {
        // A shut-down pool cannot take new tasks, so it is replaced.
        if (mScheduled == null || mScheduled.isShutdown()) {
            mScheduled = Executors.newScheduledThreadPool(2);
        }
        return mScheduled;
    }

    /**
     * 延迟 delay 后执行一次；返回的 ScheduledFuture 可在执行前取消
     */
    public ScheduledFuture<?> scheduled(Runnable runnable, long delay, TimeUnit unit) {
        return getScheduled().schedule(runnable, delay, unit);
    }

    /**
     * 延迟 initialDelay 后，每隔 period 执行一次
     */
    public void scheduledRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        getScheduled().scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    /**
     * 停止共用线程池中的所有任务，最多等待 timeout 秒
     */
    public synchronized void scheduledShutDown(int timeout) {
        // The caller blocks for up to timeout seconds while running tasks finish.
        setShutDown(mScheduled, timeout);
        mScheduled = null;
    }

    /**
     * 关闭线程池：不再接收新任务，等待运行中的任务最多 timeout 秒，到时仍未结束则中断。service 可为null
     */
    public void setShutDown(ScheduledExecutorService service, int timeout) {
        if (service == null || service.isShutdown()) {
            return;
        }
        service.shutdown();
        try {
            if (!service.awaitTermination(timeout, TimeUnit.SECONDS)) {
                service.shutdownNow();
            }
        } catch (InterruptedException e) {
            service.shutdownNow();
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
