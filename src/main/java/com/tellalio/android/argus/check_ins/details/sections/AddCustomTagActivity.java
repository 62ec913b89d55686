/*
 * Lets the user type a tag and returns it, trimmed, to the fragment that started this screen for a
 * result.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.tellalio.android.argus.R;

/**
 * Asks for the text of a new tag of the user's own and hands it back under CUSTOM_TAG_KEY.
 */
public class AddCustomTagActivity extends AppCompatActivity {

    public static final String CUSTOM_TAG_KEY = "CUSTOM_TAG_KEY";
    /**
     * The starting fragment receives the result in onActivityResult under this request code.
     */
    private static final int REQUEST_CODE = 5981;

    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddCustomTagActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_tag);
        EditText text = findViewById(R.id.custom_tag_text);
        findViewById(R.id.custom_tag_ok).setOnClickListener(v -> {
            // The trimmed text is returned even when it is empty. Leaving by Back instead gives
            // RESULT_CANCELED with no data.
            setResult(RESULT_OK, new Intent().putExtra(CUSTOM_TAG_KEY, text.getText().toString().trim()));
            finish();
        });
    }
}
