/*
 * Waits 350 ms on whatever thread runs it, then calls the view's onLongPressTimeout with the
 * timestamp it stored in pendingToken just before waiting; anything that call throws is dropped.
 */
package com.velsator.reader;

final class DelayedRedrawTask implements Runnable {
    private PageView view;

    DelayedRedrawTask(PageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.pendingToken = System.currentTimeMillis();
        long t = view.pendingToken;
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            view.onLongPressTimeout(t);
        } catch (Exception ex) {
        }
    }
}
