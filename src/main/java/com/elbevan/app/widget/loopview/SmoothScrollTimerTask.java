/*
 * Runnable that eases loopView.totalScrollY toward a target offset: each run moves it by a tenth
 * of the remaining distance, never less than one unit, and posts handler message 1000. Once
 * nothing remains, it calls loopView.cancelFuture() and posts message 3000. Each run locks
 * loopView, so it cannot interleave with other code that synchronizes on the view.
 */
package com.elbevan.app.widget.loopview;

final class SmoothScrollTimerTask implements Runnable {
    int realTotalOffset;

    int realOffset;

    int offset;
    final LoopView loopView;

    SmoothScrollTimerTask(LoopView loopview, int offset)
    {
        this.loopView = loopview;
        this.offset = offset;
        // Integer.MAX_VALUE marks "not started"; the first run copies offset in.
        realTotalOffset = Integer.MAX_VALUE;
        realOffset = 0;
    }

    public final void run()
    {
        synchronized (loopView) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if(realTotalOffset == Integer.MAX_VALUE)
            {
                realTotalOffset = offset;
            }
            // For example, 25 gives a step of 2 (2.5 truncated), leaving 23; below 10, truncation
            // yields 0, so the ±1 fallback keeps the scroll moving.
            realOffset = (int)((float)realTotalOffset * 0.1F);
            if(realOffset == 0)
            {
                if(realTotalOffset < 0)
                    realOffset = -1;
                else
                    realOffset = 1;
            }
            if(Math.abs(realTotalOffset) <= 0)
            {
                loopView.cancelFuture();
                loopView.handler.sendEmptyMessage(3000);
            } else
            {
                loopView.totalScrollY = loopView.totalScrollY + realOffset;
                loopView.handler.sendEmptyMessage(1000);
                realTotalOffset = realTotalOffset - realOffset;
            }
        }
    }


}
