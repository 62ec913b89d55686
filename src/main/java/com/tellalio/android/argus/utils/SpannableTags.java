/*
 * Returns a SpannableString of the text with a bold span, plus an underline span when asked, over
 * each occurrence of each tag.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.Collection;

/**
 * Marks each tag where it stands in a text: in bold, and underlined too when asked.
 */
public final class SpannableTags {

    private SpannableTags() {
    }

    public static CharSequence build(String text, Collection<String> tags, boolean underline) {
        SpannableString spannable = new SpannableString(text);
        for (String tag : tags) {
            // An empty tag is skipped, else indexOf would keep finding it at the same spot; the
            // search resumes past each match, so aa in aaaa matches at 0 and 2 only.
            for (int at = text.indexOf(tag); tag.length() > 0 && at >= 0; at = text.indexOf(tag, at + tag.length())) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), at, at + tag.length(), 0);
                if (underline) {
                    spannable.setSpan(new UnderlineSpan(), at, at + tag.length(), 0);
                }
            }
        }
        return spannable;
    }
}
