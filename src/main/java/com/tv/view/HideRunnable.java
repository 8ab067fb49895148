/*
 * A Runnable that only calls hide() on the ChannelInfoBar it was given.
 */
package com.tv.view;

class HideRunnable implements Runnable {
    final ChannelInfoBar infoBar;

    HideRunnable(final ChannelInfoBar infoBar) {
        this.infoBar = infoBar;
    }

    @Override
    public void run() {
        infoBar.hide();
    }
}
