package com.youku.player2.plugin.systemui;

class SystemUiView$1 implements Runnable {
    final SystemUiView this$0;

    SystemUiView$1(SystemUiView systemUiView) {
        this.this$0 = systemUiView;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Applies the fixed flag set used while the player is full screen.
        this.this$0.view.setSystemUiVisibility(4102);
    }
}
