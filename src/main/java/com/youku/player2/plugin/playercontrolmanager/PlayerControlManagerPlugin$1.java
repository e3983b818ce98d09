package com.youku.player2.plugin.playercontrolmanager;

class PlayerControlManagerPlugin$1 implements Runnable {
    final PlayerControlManagerPlugin this$0;

    PlayerControlManagerPlugin$1(PlayerControlManagerPlugin playerControlManagerPlugin) {
        this.this$0 = playerControlManagerPlugin;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The runnable can outlive the player context, so refresh is skipped once the context is
        // null.
        if (this.this$0.mPlayerContext != null) {
            this.this$0.refresh();
        }
    }
}
