package com.midelix.tutu.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TabHost;

public class TabsUtil {

    /**
     * setting tab bar indicator
     * @param tabSpec TabSpec
     * @param label   String
     * @param icon    Drawable
     * @param view    View
     */
    public static void setTabIndicator(TabHost.TabSpec tabSpec, String label, Drawable icon, View view)
    {
        String version = Build.VERSION.SDK;
        // Build.VERSION.SDK is a String and must parse as an integer. The setIndicator(view) after
        // this block runs on every path.
        if(Integer.valueOf(version) < 4)
        {
            if(icon != null)
                tabSpec.setIndicator(label, icon);
            tabSpec.setIndicator(view);
        }
        tabSpec.setIndicator(view);
    }

}
