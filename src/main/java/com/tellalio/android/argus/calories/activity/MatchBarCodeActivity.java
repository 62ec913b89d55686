/*
 * Asks for a food name and calories for a barcode that matched no food. It sends them to the
 * backend as a barcode match request and returns the resulting food's id to the caller. The
 * barcode and a removeNoMatch flag arrive as intent extras. The activity is its own API callback:
 * success sets RESULT_OK with the id and finishes, while failure goes to the shared exception
 * handler and leaves the form open.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesBarCodeMatchRequest;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

/**
 * A barcode that no food has: the user names its food and calories, which the backend keeps for
 * the barcode; the food goes back to the entry.
 */
public class MatchBarCodeActivity extends AppCompatActivity implements API.OnAPIAsyncResponse<FoodSearchData> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_barcode);
        String barcode = getIntent().getStringExtra("barcode");
        TextView noMatch = findViewById(R.id.match_no_match);
        noMatch.setText(getString(R.string.match_no_match, barcode));
        // With removeNoMatch set, the "no match for this barcode" line is hidden, but the form
        // works the same.
        noMatch.setVisibility(getIntent().getBooleanExtra("removeNoMatch", false) ? View.GONE : View.VISIBLE);
        findViewById(R.id.match_save).setOnClickListener(v -> {
            // The name is trimmed, so a name of only spaces counts as empty; the calories text is
            // not trimmed.
            String name = ((EditText) findViewById(R.id.match_name)).getText().toString().trim();
            String calories = ((EditText) findViewById(R.id.match_calories)).getText().toString();
            // Without a name the message view is shown and no request is sent.
            if (name.isEmpty()) {
                findViewById(R.id.match_message).setVisibility(View.VISIBLE);
            } else {
                // Empty calories are sent as 0, and "120" becomes 120.0. Text that does not parse
                // as a number throws here instead of being sent.
                API.getInstance().asyncCallRequest(new CaloriesBarCodeMatchRequest(barcode, name,
                        calories.isEmpty() ? 0 : Double.parseDouble(calories)), this);
            }
        });
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData food) {
        // The caller reads the matched food's id from the result intent under "id".
        setResult(RESULT_OK, new Intent().putExtra("id", food.getId()));
        finish();
    }

    @Override
    public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException exception) {
        // The screen is not finished on failure, so the user can correct the entry and save again.
        ExceptionHandlerResolver.resolveApiFailure(this, request, exception, null);
    }
}
