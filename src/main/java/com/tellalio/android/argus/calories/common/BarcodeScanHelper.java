/*
 * Turns a barcode scan result into the next calorie-entry screen. The host activity forwards its
 * onActivityResult here, and a scan with content is looked up asynchronously through the API. On a
 * match the callbacks open the entry editor; when the lookup fails with a 404 they open the
 * barcode matching screen; any other failure shows an error dialog. Both screens are started with
 * request code 1011, so the host receives their results in its own onActivityResult.
 */
package com.tellalio.android.argus.calories.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesBarCodeMatchRequest;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.MatchBarCodeActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class BarcodeScanHelper {
    private static final String LOG_TAG = "BarcodeScanHelper";
    private final Activity activity;
    /**
     * Chooses between the two 404 branches: when false, the matching screen also receives
     * removeNoMatch set to true.
     */
    private final boolean showReceipe;

    public BarcodeScanHelper(Activity activity) {
        this(activity, false);
    }
    
    public BarcodeScanHelper(Activity activity, boolean showReceipe) {
    	this.activity = activity;
    	this.showReceipe = showReceipe;
    }
    
    /**
     * Only results with the zxing IntentIntegrator request code are handled. A null parsed result
     * or null contents, as when the scan is cancelled, leaves nothing to do.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==  IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                // handle scan result
                final String scannedBarcode = scanResult.getContents();
                if (scannedBarcode != null) {
                	parseBarcodeScanResult(scannedBarcode);
                }
            }
        }
    }

    /**
     * Starts the lookup and returns at once, and the outcome arrives in one of the two callbacks
     * below. The barcode is final because the failure callback captures it for the matching
     * screen.
     */
    void parseBarcodeScanResult(final String scannedBarcode) {
        API.getInstance().asyncCallRequest(new CaloriesBarCodeMatchRequest(scannedBarcode),
                new API.OnAPIAsyncResponse<FoodSearchData>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData response) {
                try {
                    // The response can arrive after the host has begun finishing, and in that case
                    // nothing is launched.
                    if (ContextUtils.isNotFinishing(activity)) {
                        // a new food of the meal and the day that the scan started from
                        Intent intent = new Intent(activity, EditEntryActivity.class).putExtras(activity.getIntent());
                        // The host's extras are copied whole, so "index" is dropped and "type" and
                        // "id" are set to describe the scanned food.
                        intent.removeExtra("index");
                        intent.putExtra("type", "food");
                        intent.putExtra("id", response.getId());
                        activity.startActivityForResult(intent, 1011);
                    }
                } catch (Exception e) {
                	Log.e(LOG_TAG, "Exception while handling success response: ", e);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException exception) {
                com.tellalio.android.argus.utils.Log.e(LOG_TAG, "EXCEPTION COUNTER :", exception);
                try {
                    if (ContextUtils.isNotFinishing(activity)) {
                        // A failure whose text contains "404" is treated as an unknown barcode and
                        // sent to the matching screen. Any other failure falls through to the
                        // generic dialog.
                        if ((exception.toString().contains("404")) && (showReceipe)) {
                            Intent intent = new Intent(activity, MatchBarCodeActivity.class);
                            intent.putExtra("barcode", scannedBarcode);
                            activity.startActivityForResult(intent, 1011);
                        }else if ((exception.toString().contains("404")) && (!showReceipe)) {
                        	Intent intent = new Intent(activity, MatchBarCodeActivity.class);
                            intent.putExtra("barcode", scannedBarcode);
                            intent.putExtra("removeNoMatch", true);
                            activity.startActivityForResult(intent, 1011);
                        } else {
                        	showErrorMessage();
                        }
                    }
                } catch (Exception e) {
                	Log.e(LOG_TAG, "Exception while handling barcode failure response: ", e);
                }
            }
        });
    }
    /**
     * Builds a plain error dialog on the host activity. Its OK button only cancels the dialog.
     */
    private void showErrorMessage() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.error_title))
                .setMessage(activity.getString(R.string.error_message)).setPositiveButton(activity.getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
