/*
 * Text view that centres its content and draws it in the app's icon font, loaded from assets at
 * the path held in a string resource.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Shows one glyph of the app's icon font, centred.
 */
public class CenteredCustomFontView extends AppCompatTextView {

    public CenteredCustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Skipped when the view is rendered in the layout editor, which then shows the default
        // typeface.
        if (!isInEditMode()) {
            setTypeface(TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_argus_set)));
        }
    }
}
