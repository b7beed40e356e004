/* Stand-in for the app's ad helper: ads are not rebuilt; the banner is a placeholder and no interstitial is ever shown. */
package com.si.goodmorningvideostatus.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class loadintertialads {

    private static loadintertialads instance;

    public interface MyCallback {
        void callbackCall();
    }

    public static loadintertialads getInstance() {
        if (instance == null) {
            instance = new loadintertialads();
        }
        return instance;
    }

    public View banner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        return banner;
    }

    public void displayInterstitial(Activity activity, MyCallback myCallback) {
        myCallback.callbackCall();
    }
}
