package com.youku.player2.plugin.systemui;

class SystemUiView$2 implements Runnable {
    final SystemUiView this$0;

    SystemUiView$2(SystemUiView systemUiView) {
        this.this$0 = systemUiView;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Clearing all flags lets the system bars show again.
        this.this$0.view.setSystemUiVisibility(0);
    }
}
