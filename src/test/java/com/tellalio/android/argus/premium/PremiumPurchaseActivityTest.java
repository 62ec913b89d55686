/*
 * Robolectric tests run PremiumPurchaseActivity against a started backend. The private
 * PaymentManager is pulled out by reflection so that tests can feed it the callbacks the store
 * would send. onProductPurchased uploads a receipt, and a receipt that cannot be uploaded stays in
 * the activity's preferences under pendingReceipt until a later onActivityResult call uploads it.
 * Premium status is then read through UserProfile and through PremiumStatusHandler observers.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentManager;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseActivityTest {

    private static final String MONTH = "com.fitnessbuddy.premium.sleeptimeplus.1m";
    private PremiumPurchaseActivity mScreen;
    private PaymentManager mPaymentManager;

    @Before
    public void openTheOffer() throws Exception {
        AppHost.startBackend();
        mScreen = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        AppHost.settle();
        // The field is private, so reflection with setAccessible reaches the same PaymentManager
        // instance that the activity uses.
        Field paymentManager = PremiumPurchaseActivity.class.getDeclaredField("mPaymentManager");
        paymentManager.setAccessible(true);
        mPaymentManager = (PaymentManager) paymentManager.get(mScreen);
    }

    private static Session signUp() throws Exception {
        // A random e-mail makes each sign-up a new account; the returned session becomes the
        // default one that later requests use.
        Session session = API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null));
        SessionController.setDefaultSession(session);
        return session;
    }

    /**
     * What the store would hand the billing handler for a bought month.
     */
    private void completePurchase() {
        // The purchase JSON carries purchaseToken token-1, which the pendingReceipt checks look
        // for.
        mPaymentManager.onProductPurchased(MONTH, new TransactionDetails(new PurchaseInfo("{\"orderId\":\"GPA.1\","
                + "\"packageName\":\"com.tellalio.android.sleeptime.paid\",\"productId\":\"" + MONTH
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature")));
        AppHost.settle();
    }

    private static String pendingReceipt() {
        // Mode 0 is Context.MODE_PRIVATE; null means no receipt is waiting.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PremiumPurchaseActivity", 0).getString("pendingReceipt", null);
    }

    @Test
    public void offersTheProductsAndBuysNothingWithoutTheStore() throws Exception {
        signUp();
        LinearLayout products = mScreen.findViewById(R.id.premium_products);
        // The product buttons sit in premium_products: there are four children, and the month
        // offer is at index 2.
        Button month = (Button) products.getChildAt(2);
        assertEquals("Buy 30 days", month.getText().toString());
        assertEquals(4, products.getChildCount());
        month.performClick();
        AppHost.settle();
        // Without the store, the click starts no activity and the user stays non-premium.
        assertNull(shadowOf(mScreen).getNextStartedActivity());
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    @Test
    public void registersACompletedPurchaseAndMakesTheUserPremium() throws Exception {
        signUp();
        List<Boolean> heard = new ArrayList<>();
        // The observer records every status it hears; the last one heard after the purchase must
        // be premium.
        PremiumStatusHandler.addPremiumObserver((observable, status) -> heard.add(PremiumStatus.isPremium(status)));
        completePurchase();
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertEquals(Boolean.TRUE, heard.get(heard.size() - 1));
        assertNull(pendingReceipt());
        // A fully registered purchase clears the kept receipt and closes the screen.
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void keepsARefusedReceiptUntilItIsUploadedAgain() throws Exception {
        Session session = signUp();
        Session expired = new Session();
        expired.setUserId(session.getUserId());
        expired.setToken("expired");
        // The expired session has the same user id but a token the backend refuses, so the receipt
        // upload fails and an error dialog stays up.
        SessionController.setDefaultSession(expired);
        completePurchase();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mScreen.getString(R.string.errorMessage), shadowOf(error).getMessage().toString());
        assertFalse(mScreen.isFinishing());
        assertTrue(pendingReceipt().contains("token-1"));
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));

        SessionController.setDefaultSession(session);
        // With the valid session back, this call uploads the kept receipt; the error dialog is
        // still open, and its negative button is what finally closes the screen.
        mPaymentManager.onActivityResult(0, 1002, null);
        AppHost.settle();
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertNull(pendingReceipt());

        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void sendsALoggedOutBuyerToLogInThenUploadsTheKeptReceipt() throws Exception {
        // No sign-up happens first, so the purchase shows an activation dialog instead of
        // registering the receipt.
        completePurchase();
        android.support.v7.app.AlertDialog activate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(activate.isShowing());
        activate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with the ShowDialog extra set to true, and the receipt waits
        // in preferences in the meantime.
        assertTrue(login.getBooleanExtra("ShowDialog", false));
        assertTrue(pendingReceipt().contains("token-1"));

        signUp();
        // After signing up, openTheOffer builds a new screen and re-reads its PaymentManager,
        // whose onActivityResult call then uploads the kept receipt.
        openTheOffer();
        mPaymentManager.onActivityResult(0, 1002, null);
        AppHost.settle();
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertNull(pendingReceipt());
    }
}
