package com.midelix.tutu.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TabHost;

public class TabsUtil {

    /**
     * setting tab bar indicator
     * @param tabSpec TabSpec
     * @param str     String
     * @param resId   Drawable
     * @param view    View
     */
    public static void setTabIndicator(TabHost.TabSpec tabSpec, String str, Drawable resId, View view)
    {
        String version = Build.VERSION.SDK;
        // Build.VERSION.SDK is a String and must parse as an integer. The setIndicator(view) after
        // this block runs on every path.
        if(Integer.valueOf(version) < 4)
        {
            if(resId != null)
                tabSpec.setIndicator(str, resId);
            tabSpec.setIndicator(view);
        }
        tabSpec.setIndicator(view);
    }

}
