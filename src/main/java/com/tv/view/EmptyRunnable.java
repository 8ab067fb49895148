/*
 * A Runnable whose run does nothing; it only holds its CategoryLoadTask.
 */
package com.tv.view;

class EmptyRunnable implements Runnable {
    final CategoryLoadTask owner;

    EmptyRunnable(final CategoryLoadTask categoryLoadTask) {
        owner = categoryLoadTask;
    }

    @Override
    public void run() { }
}
