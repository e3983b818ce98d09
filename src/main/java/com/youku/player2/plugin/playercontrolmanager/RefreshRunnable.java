/*
 * A posted task that calls the plugin's refresh and reads mPlayerContext at run time. It keeps a
 * strong reference to the plugin until it runs.
 */
package com.youku.player2.plugin.playercontrolmanager;

class RefreshRunnable implements Runnable {
    final PlayerControlManagerPlugin plugin;

    RefreshRunnable(PlayerControlManagerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // The runnable can outlive the player context, so refresh is skipped once the context is
        // null.
        if (this.plugin.mPlayerContext != null) {
            this.plugin.refresh();
        }
    }
}
