// Stand-in for the game platform SDK (com.zeus): a recommended game; its show and click are
// reported to the log, and a click opens its market page.
package com.zeus.gamecenter.data.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class RecommendGame {
    private final String packageName;
    private final String iconPath;

    public RecommendGame(String packageName, String iconPath) {
        this.packageName = packageName;
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void onGameShow() {
        Log.i("ZeusGameService", "show " + packageName);
    }

    public void onGameClick(Context context) {
        Log.i("ZeusGameService", "click " + packageName);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
