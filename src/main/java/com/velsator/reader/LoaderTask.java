/*
 * Fetches a value from a ValueSource on the running thread, stores it in the view's result and
 * asks PageView to refresh; the finally block refreshes again, so a failed fetch still repaints.
 */
package com.velsator.reader;

import com.velsator.events.ValueSource;

final class LoaderTask implements Runnable {
    private final ValueSource loader;
    private PageView view;

    LoaderTask(PageView view, ValueSource source) {
        this.view = view;
        loader = source;
    }

    @Override
    public final void run() {
        try {
            view.result = loader.getValue();
            PageView.refreshView(view);
        } catch (Exception e) {
        } finally {
            PageView.refreshView(view);
        }
    }
}
