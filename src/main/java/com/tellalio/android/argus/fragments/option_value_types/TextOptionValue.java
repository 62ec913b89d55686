/*
 * Describes a text option row: its value, an optional link, and whether the text can be edited in
 * place. It also holds whether edits are reported continuously, plus the hint, input type and IME
 * action for the editor.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import android.net.Uri;

/**
 * A text option: shown, with a link that a tap opens, or edited in place (each change reported
 * at once when continuous, else when the edit is done).
 */
public class TextOptionValue extends OptionValue<CharSequence> {

    private final Uri mLaunchUri;
    private final boolean mEditable;
    private final boolean mContinuous;
    private final CharSequence mHint;
    private final int mInputType;
    private final int mImeAction;

    public TextOptionValue(int id, boolean enabled, CharSequence title, CharSequence value, Uri launchUri) {
        // Builds a read-only, non-continuous option with no hint and zero for both input type and
        // IME action, so the row shows plain text or a link.
        this(id, enabled, title, value, launchUri, false, false, null, 0, 0);
    }

    public TextOptionValue(int id, boolean enabled, CharSequence title, CharSequence value, Uri launchUri, boolean editable,
                           boolean continuous, CharSequence hint, int inputType, int imeAction) {
        super(id, enabled, title, value);
        mLaunchUri = launchUri;
        mEditable = editable;
        mContinuous = continuous;
        mHint = hint;
        mInputType = inputType;
        mImeAction = imeAction;
    }

    public Uri getLaunchUri() {
        return mLaunchUri;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public boolean isContinuous() {
        return mContinuous;
    }

    public CharSequence getHint() {
        return mHint;
    }

    public int getInputType() {
        return mInputType;
    }

    public int getImeAction() {
        return mImeAction;
    }
}
