/*
 * Shows the definition's icon, title and unit, sets the input field up for its entry kind and, on
 * Next, turns the typed text into a new check-in. TEXT entries keep the trimmed text; DURATION
 * entries are read as minutes and stored multiplied by 60 under "duration"; other entries are
 * stored as a number under "value". An empty or unparseable input shows the message view and stays
 * on the screen, while a valid one opens CompletionActivity and finishes.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

import java.text.DecimalFormat;

/**
 * The entry screen of a check-in: asks for what its definition needs (a number in its unit, a
 * duration in minutes or a text), then opens the completion step with the new check-in.
 */
public class UserActivityResolverActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SUBTYPE = "subtype";
    private static final String EXTRA_VALUE = "value";

    private ActivityDefinition mDefinition;
    private EditText mValueView;
    private TextView mMessageView;

    /**
     * Opens the entry of the definition, starting from the value when there is one.
     */
    public static void start(Context context, ActivityDefinition definition, Double value) {
        Intent intent = new Intent(context, UserActivityResolverActivity.class)
                .putExtra(EXTRA_TYPE, definition.getType())
                .putExtra(EXTRA_SUBTYPE, definition.getSubtype());
        // The extra is added only for a non-null value, so onCreate can use hasExtra to tell "no
        // value" from zero.
        if (value != null) {
            intent.putExtra(EXTRA_VALUE, value.doubleValue());
        }
        context.startActivity(intent);
    }

    /**
     * Opens the entry from a settings row, starting from the profile's value.
     */
    public static void start(Activity activity, ActivityDefinition definition, OptionsFragment fragment, UserProfile profile) {
        // Starts the entry from the profile's weight.
        start(activity, definition, profile.getWeight());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_activity_resolver);
        mDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(
                getIntent().getStringExtra(EXTRA_TYPE), getIntent().getStringExtra(EXTRA_SUBTYPE));
        setTitle(mDefinition.getTitle());
        TextView icon = findViewById(R.id.resolver_icon);
        icon.setText(ArgusIconMap.getInstance().get(mDefinition.getIcon()));
        icon.setTextColor(mDefinition.getIconColor());
        mValueView = findViewById(R.id.resolver_value);
        mMessageView = findViewById(R.id.resolver_message);
        ((TextView) findViewById(R.id.resolver_unit)).setText(mDefinition.getUnit());
        if (mDefinition.getEntry() == ActivityDefinition.Entry.TEXT) {
            mValueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            mValueView.setHint(R.string.resolver_hint_text);
        } else {
            mValueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mValueView.setHint(mDefinition.getEntry() == ActivityDefinition.Entry.DURATION
                    ? R.string.resolver_hint_duration : R.string.resolver_hint_number);
        }
        // Prefilled only on first creation, so text the EditText restores itself after a rotation
        // is not overwritten. The pattern "0.##" keeps at most two decimals and drops trailing
        // zeros: 70.0 shows as "70" and 72.456 as "72.46".
        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_VALUE)) {
            mValueView.setText(new DecimalFormat("0.##").format(getIntent().getDoubleExtra(EXTRA_VALUE, 0)));
        }
        findViewById(R.id.resolver_next).setOnClickListener(v -> onNext());
    }

    /**
     * Makes the check-in of the value entered, or shows why it can't.
     */
    private void onNext() {
        String entered = mValueView.getText().toString().trim();
        CheckIn checkIn = CheckIn.create(mDefinition.getType(), mDefinition.getSubtype());
        try {
            // Empty input is routed into the same catch as an unparseable number, so both cases
            // show the message.
            if (entered.isEmpty()) {
                throw new NumberFormatException();
            } else if (mDefinition.getEntry() == ActivityDefinition.Entry.TEXT) {
                checkIn.setProperty("text", entered);
            } else {
                // A comma is accepted as the decimal sign, so "72,5" parses to 72.5. The prefilled
                // text follows the device locale and may contain a comma.
                double value = Double.parseDouble(entered.replace(',', '.'));
                // Durations are entered in minutes and multiplied by 60, so an entry of 1.5 is
                // stored as 90.0 under "duration". Every other numeric entry is stored unchanged
                // under "value".
                checkIn.setProperty(mDefinition.getEntry() == ActivityDefinition.Entry.DURATION ? "duration" : "value",
                        mDefinition.getEntry() == ActivityDefinition.Entry.DURATION ? value * 60 : value);
            }
        } catch (NumberFormatException e) {
            mMessageView.setVisibility(View.VISIBLE);
            return;
        }
        // The check-in travels as JSON to the completion step, and finishing here keeps Back from
        // returning to this entry.
        CompletionActivity.start(this, checkIn);
        finish();
    }
}
