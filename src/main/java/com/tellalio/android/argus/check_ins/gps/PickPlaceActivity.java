/*
 * Reads the last known location once, prefills a name field with any place passed in, and asks the
 * backend for named places near that location to list. Tapping a list entry returns that place;
 * the name button returns a new place built from the trimmed name and the same location. Either
 * way, the chosen place goes back as the result under the same key used for the input.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.PlacesRequest;
import com.tellalio.android.argus.utils.LocationHelper;
import com.tellalio.android.argus.utils.Log;

import java.util.List;

/**
 * Picks the place of a check-in: one of the named places near the last known location, or a
 * name the user types for that location. It is handed back under TAGGED_LOCATION_KEY.
 */
public class PickPlaceActivity extends AppCompatActivity {

    public static final String TAGGED_LOCATION_KEY = "TAGGED_LOCATION_KEY";
    /**
     * The calling fragment receives the result in onActivityResult with this code.
     */
    private static final int REQUEST_CODE = 1;
    private static final String LOG_TAG = "PickPlaceActivity";

    private LatLng mLocation;

    /**
     * Opens the picker, with the name of the place tagged so far, if any.
     */
    public static void start(Fragment fragment, TaggablePlace tagged) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PickPlaceActivity.class)
                .putExtra(TAGGED_LOCATION_KEY, tagged), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_place);
        // The typed place and the nearby request both use this one reading, so they share a
        // location.
        mLocation = LocationHelper.getLatestLocation(this);
        EditText name = findViewById(R.id.place_name);
        TaggablePlace tagged = getIntent().getParcelableExtra(TAGGED_LOCATION_KEY);
        if (tagged != null) {
            name.setText(tagged.getName());
        }
        findViewById(R.id.place_use_name).setOnClickListener(v -> {
            // A blank or whitespace-only name is ignored and the screen stays open.
            if (name.getText().toString().trim().length() > 0) {
                pick(new TaggablePlace(name.getText().toString().trim(), mLocation));
            }
        });
        ListView places = findViewById(R.id.place_list);
        // Items are the TaggablePlace objects held by the adapter, so the chosen place is returned
        // exactly as the backend sent it.
        places.setOnItemClickListener((parent, view, position, id) -> pick((TaggablePlace) parent.getItemAtPosition(position)));
        API.getInstance().asyncCallRequest(new PlacesRequest(mLocation), new API.OnAPIAsyncResponse<List<TaggablePlace>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<TaggablePlace>> request, List<TaggablePlace> nearby) {
                // The list stays empty until this answer arrives, and ArrayAdapter shows each
                // place through its toString.
                places.setAdapter(new ArrayAdapter<>(PickPlaceActivity.this, android.R.layout.simple_list_item_1, nearby));
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<TaggablePlace>> request, APIException exception) {
                // On failure only a warning is logged, and typing a name still works.
                Log.w(LOG_TAG, "Could not read the places nearby", exception);
            }
        });
    }

    private void pick(TaggablePlace place) {
        setResult(RESULT_OK, new Intent().putExtra(TAGGED_LOCATION_KEY, place));
        finish();
    }
}
