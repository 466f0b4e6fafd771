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
            String rest = new String(text);
            int from = 0;
            Map.Entry<String,Integer> entry = iter.next();
            String face =entry.getKey();

            // rest is a shrinking copy used only to find out whether more occurrences remain. from
            // holds the position in the original text. With text "a:)b:)" and key ":)", spans go
            // on 1–3 and then 4–6.
            while (rest.contains(face)) {
                Drawable drawable = context.getResources().getDrawable(entry.getValue());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, text.indexOf(face,from), text.indexOf(face,from) + face.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int start = rest.indexOf(face);
                int end = start + face.length();
                 rest = rest.substring(end);
                from = text.indexOf(face,from) + face.length();
            }
        }

        return ss;


    }
}
