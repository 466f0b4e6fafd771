package com.midelix.tutu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.midelix.tutu.Tutu;

import java.util.Iterator;
import java.util.Map;

public class TextUtil {

    /**
     * Overlays an ImageSpan on every occurrence of each Tutu.faces key. The characters of text
     * stay unchanged.
     */
    public static  SpannableString getTextWithImage(Context context, String text) {

        SpannableString ss = new SpannableString(text);

        Iterator<Map.Entry<String, Integer>> iter = Tutu.faces.entrySet().iterator();

        while (iter.hasNext()) {
            String t = new String(text);
            int flag = 0;
            Map.Entry<String,Integer> entry = iter.next();
            String regex =entry.getKey();

            // t is a shrinking copy used only to find out whether more occurrences remain. flag
            // holds the position in the original text. With text "a:)b:)" and key ":)", spans go
            // on 1–3 and then 4–6.
            while (t.contains(regex)) {
                Drawable drawable = context.getResources().getDrawable(entry.getValue());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, text.indexOf(regex,flag), text.indexOf(regex,flag) + regex.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int start = t.indexOf(regex);
                int end = start + regex.length();
                 t = t.substring(end);
                flag = text.indexOf(regex,flag) + regex.length();
            }
        }

        return ss;


    }
}
