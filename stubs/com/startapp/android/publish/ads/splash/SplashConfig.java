// Stand-in for StartApp's splash settings (an ad service, not rebuilt).
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Theme { BLAZE }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }
}
