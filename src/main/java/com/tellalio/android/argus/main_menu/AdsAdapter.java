/*
 * Pages a list of in-house banner units through a ViewPager and chooses which unit each page shows
 * from a stack of unit indexes. That stack is mirrored in the "IHR_Preferences" shared
 * preferences, so the order carries over between adapter instances. The six-argument constructor
 * builds the stack at once, in order or shuffled; otherwise instantiateItem builds it the first
 * time it is needed. With rotationalRule above zero, each page pops its own index. With zero,
 * every page peeks at the same top index and onDestroy pops it, so the next adapter shows the next
 * unit. Each page is inflated, filled from the unit's map keys, and wired so that clicks lead to
 * purchase, referral or premium screens through the listener.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.AdsListener;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.referrals.SendReferralActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AZBConstants;
import com.tellalio.android.argus.utils.AdUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class AdsAdapter extends PagerAdapter {
    private static final String STACK_SIZE = "Stack_size";
    private static final String LOG_TAG = "AdsAdapter";
    private static final String AD_TYPE_HOUSE = "house";
    private static final String AD_TYPE_NATIVE = "native";
    private static final String PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String SELECTION_SCREEN = "Selection Screen";
    private static final String KEY_PRODUCT_ID = "productIdentifier";
    /**
     * Maps each unit's "id" to its inflated page; a later page with the same id replaces the
     * earlier entry, and a unit with no id is stored under a null key.
     */
    private Map<String, View> viewMap = new HashMap<>();
    private Context mContext;
    private ArrayList<HashMap<String, Object>> mAdUnits;
    private UserProfile mProfile;
    private AdsListener listener;
    /**
     * A value of 1 fills the stack in random order; any other value fills it 0, 1, 2 and so on,
     * which leaves the last unit on top.
     */
    private int randomize;
    /**
     * Above zero, each instantiated page pops its index off the stack; at zero, pages only peek
     * and onDestroy does the pop.
     */
    private int rotationalRule;
    /**
     * Holds unit indexes, and its size and entries are mirrored in preferences under Stack_size
     * and Stack_0, Stack_1 and so on, with Stack_0 as the bottom entry.
     */
    private Stack<Integer> stack;
    private SharedPreferences prefs;
    private HashMap<String, Object> bannerAnalyticsData;

    /**
     * Leaves randomize and rotationalRule at zero and the stack empty, so the first
     * instantiateItem builds a sequential stack and every page then peeks at the same unit.
     */
    public AdsAdapter(Context context, ArrayList<HashMap<String, Object>> adUnits, UserProfile profile, AdsListener listener) {
        mContext = context;
        mAdUnits = adUnits;
        mProfile = profile;
        // A null listener is replaced by AdsListener.NULL so the click handlers can call it
        // without null checks.
        this.listener = listener == null ? AdsListener.NULL : listener;
        stack = new Stack<>();
        prefs = mContext.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE);
    }

    public AdsAdapter(Context context, ArrayList<HashMap<String, Object>> adUnits, UserProfile profile, AdsListener listener, int randomize, int rotationalRule) {
        mContext = context;
        mAdUnits = adUnits;
        mProfile = profile;
        this.listener = listener == null ? AdsListener.NULL : listener;
        this.randomize = randomize;
        this.rotationalRule = rotationalRule;
        stack = new Stack<>();
        prefs = mContext.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE);
        generateRandom();
    }

    public void generateRandom() {
        int stackSize = prefs.getInt(STACK_SIZE, 0);
        // A saved stack is reloaded only when the in-memory stack is empty; a partly filled stack
        // is topped up by the loop below instead.
        if (stackSize > 0 && stack.size() < 1) {
            loadStack();
        } else {
            int i = 0;
            // In sequential mode with three units this pushes 0, 1, 2 and leaves 2 on top; in
            // random mode a repeated draw pushes nothing, so each index appears at most once.
            while (stack.size() < getCount()) {
                if (randomize == 1) {
                    Random randomno = new Random();
                    // With 3 units, nextInt gives 0..2, so every unit can be drawn.
                    int n = randomno.nextInt(getCount());
                    if (n == -1) {
                        n = 0;
                    }
                    if (!(stack.contains(n))) {
                        stack.push(n);
                    }
                } else {
                    stack.push(i);
                }
                // Caps the loop at 102 passes, so random mode cannot keep drawing indexes that are
                // already stacked without end; in that case the stack can end up shorter than
                // getCount().
                if (i > 100) {
                    break;
                }
                i++;
            }
            saveStack();
        }
    }


    @Override
    public int getCount() {
        return mAdUnits.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Writes the size first and then each entry by its position from the bottom, so loadStack
     * rebuilds the same order with the same top.
     */
    private boolean saveStack() {
        prefs.edit().putInt(STACK_SIZE, stack.size()).apply();
        for (int i = 0; i < stack.size(); i++) {
            prefs.edit().putInt("Stack_" + i, stack.get(i)).apply();
        }
        return prefs.edit().commit();
    }

    /**
     * Clears the stack first so a reload never doubles its entries; an entry that is missing from
     * preferences reads as index 0.
     */
    private void loadStack() {
        stack.clear();
        int size = prefs.getInt(STACK_SIZE, 0);
        for (int i = 0; i < size; i++) {
            stack.add(prefs.getInt("Stack_" + i, 0));
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HashMap<String, Object> data = null;
        // An empty stack, for example after onDestroy has popped the last saved index, is rebuilt
        // here before a unit is chosen.
        if (stack.size() < 1) {
            generateRandom();
        }
        if (stack.size() > 0) {
            // The popped index picks the unit shown; one past the unit count falls back to the
            // unit at position.
            if (rotationalRule > 0) {
                int b = stack.pop();
                if (b < mAdUnits.size()) {
                    data = mAdUnits.get(b);
                } else {
                    data = mAdUnits.get(position);
                }
            } else {
                // Without rotation every position shows the top unit: with a stack of 0, 1, 2,
                // each page shows unit 2.
                data = mAdUnits.get(stack.peek());
            }
            // Only the size is rewritten, because pop removes the highest stored position and the
            // saved entries below it still match the remaining stack.
            prefs.edit().putInt(STACK_SIZE, stack.size()).apply();

        } else {
            data = mAdUnits.get(position);
        }
        String adUnit = null;
        if (data != null && data.containsKey("id")) {
            adUnit = (String) data.get("id");
        }
        // Every page is built as an in-house view, whatever the unit holds.
        return setupInHouseAdView(container, data, adUnit);
    }

    @NonNull
    private Object setupNativeAd(ViewGroup container, String adUnit) {
        View v = (View) LayoutInflater.from(mContext).inflate(R.layout.ihr_measurement_ad_cell, null);
        RelativeLayout ll = v.findViewById(R.id.ad_view_banner_container);
        ll.setBackgroundColor(Color.LTGRAY);
        NativeExpressAdView adView = new NativeExpressAdView(mContext);
        adView.setAdUnitId(adUnit);
        // Requests a native express ad of a fixed 320 by 80 dp for the given unit id.
        adView.setAdSize(new AdSize(320, 80));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load is only logged with its error code, and the grey container stays
                // on the page.
                Log.wtf(LOG_TAG, "Native Ad load errorCode" + i);
            }
        });

        AdRequest request = AdUtils.buildAdRequestForCurrentUser(mProfile);
        adView.loadAd(request);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The value -1 is RelativeLayout.TRUE, which turns on the top-alignment and
        // horizontal-centre rules.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        adView.setLayoutParams(layoutParams);
        ll.addView(adView);
        container.addView(v);
        viewMap.put(adUnit, v);
        ImageButton close = v.findViewById(R.id.ad_view_banner_close);
        close.setOnClickListener(view -> {
            PremiumPurchaseActivity.start(mContext);
            listener.logPremiumEvent();
        });
        return v;
    }

    /**
     * Setup Custom (in-house) ad view.
     *
     * @return Custom ad view.
     */
    @NonNull
    private Object setupInHouseAdView(ViewGroup container, HashMap<String, Object> data, String adUnit) {
        View v = (View) LayoutInflater.from(mContext).inflate(R.layout.view_ihr_azb_ad, null);

        // Tapping anywhere on the banner opens bannerURLString when it is present; otherwise it
        // buys the product id from AZB, or an empty id when that is null.
        v.setOnClickListener(view -> {
            if (data.containsKey("bannerURLString")) {
                String url = (String) data.get("bannerURLString");
                openButtonURL(url);
            } else {
                String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                listener.purchaseProduct(productId);
            }
            // Analytics are logged only when the banner's analytics map has a Selection Screen
            // entry. The event name comes from its "event" key and defaults to PREMIUM_SELECT, and
            // the bundle carries the Selection Screen value.
            if (data.containsKey(AZBConstants.BANNER_ANALYTICS)) {
                Bundle bundle = new Bundle();
                bannerAnalyticsData = (HashMap<String, Object>) data.get(AZBConstants.BANNER_ANALYTICS);
                if (bannerAnalyticsData != null && bannerAnalyticsData.containsKey(SELECTION_SCREEN)) {
                    bundle.putString(SELECTION_SCREEN, bannerAnalyticsData.get(SELECTION_SCREEN).toString());
                    if (bannerAnalyticsData.containsKey("event")) {
                        listener.logEvent(bannerAnalyticsData.get("event").toString(), bundle);
                    } else {
                        listener.logEvent(PREMIUM_SELECT, bundle);
                    }
                }
            }
        });
        // Get Custom Views
        TextView title = (TextView) v.findViewById(R.id.ad_title);
        TextView body = (TextView) v.findViewById(R.id.ad_text);
        TextView cta = (TextView) v.findViewById(R.id.housead_calltoaction);
        ImageView media = (ImageView) v.findViewById(R.id.ad_imageView);
        TextView btnText = (TextView) v.findViewById(R.id.btntext);
        RelativeLayout btnView = v.findViewById(R.id.btnView);

        // A colour is applied only together with its text, so a titleColor without a title is
        // ignored.
        if (data.containsKey("title")) {
            title.setText((String) data.get("title"));
            if (data.containsKey("titleColor")) {
                setTextColorFromAZB(data, "titleColor", title);
            }
        }
        if (data.containsKey("text")) {
            body.setText((String) data.get("text"));
            if (data.containsKey("textColor")) {
                setTextColorFromAZB(data, "textColor", body);
            }
        }
        if (data.containsKey("callToAction")) {
            cta.setText((String) data.get("callToAction"));
        }
        if (data.containsKey(AZBConstants.BANNER_BUTTON_TEXT)) {
            btnText.setText((String) data.get(AZBConstants.BANNER_BUTTON_TEXT));
            if (data.containsKey("buttonTextColor")) {
                setTextColorFromAZB(data, "buttonTextColor", btnText);
            }
            if (data.containsKey("buttonColor")) {
                // Follows the same rule as setTextColorFromAZB: a value without "#" gets one
                // prefixed before parsing.
                if (data.get("buttonColor").toString().contains("#")) {
                    Globals.changeDrawableBackgroundFromAZB(btnView, Color.parseColor(data.get("buttonColor").toString()));
                } else {
                    Globals.changeDrawableBackgroundFromAZB(btnView, Color.parseColor("#" + data.get("buttonColor").toString()));
                }
            }

        }
        if (data.containsKey("backgroundURLString")) {
            Uri iconUri = Uri.parse((String) data.get("backgroundURLString"));
            if (iconUri != null) {
                // Picasso shows the rounded-corner placeholder while the image loads, then scales
                // the image to fill the view and crops the overflow.
                PicassoHttps.getInstance().load(iconUri)
                        .priority(Picasso.Priority.HIGH)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ads_rounded_corner)
                        .into(media);
            }
        }
        // The button handles its own clicks, so it opens only buttonURLString and does nothing
        // when that key is absent.
        btnView.setOnClickListener(view -> {
            if (data.containsKey("buttonURLString")) {
                String url = (String) data.get("buttonURLString");
                openButtonURL(url);
            }
        });
        container.addView(v);
        viewMap.put(adUnit, v);
        ImageButton close = v.findViewById(R.id.ad_view_banner_close);
        // The close button does not remove the banner; it opens the premium purchase screen and
        // reports that through the listener.
        close.setOnClickListener(view -> {
            PremiumPurchaseActivity.start(mContext);
            listener.logPremiumEvent();
        });
        return v;
    }

    /**
     * Accepts colours with or without a leading "#", so "FF0000" becomes "#FF0000"; any value
     * Color.parseColor cannot read throws IllegalArgumentException.
     */
    private void setTextColorFromAZB(HashMap<String, Object> data, String value, TextView textView) {
        if (data.get(value).toString().contains("#")) {
            textView.setTextColor(Color.parseColor(data.get(value).toString()));
        } else {
            textView.setTextColor(Color.parseColor("#" + data.get(value).toString()));
        }
    }

    private void openButtonURL(String url) {
        // Only the exact string //branchInvite opens the referral screen, and the cast requires
        // mContext to be an Activity.
        if (url.equals("//branchInvite")) {
            SendReferralActivity.start((Activity) mContext);
        } else {
            // Any other URL buys the product named in its productIdentifier query parameter: for
            // premium?productIdentifier=gold that is gold, and a URL without the parameter passes
            // null.
            String productID = Uri.parse(url).getQueryParameter(KEY_PRODUCT_ID);
            Bundle b = new Bundle();
            b.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productID);
            listener.purchaseProduct(productID);

        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root view of each page to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public void onDestroy() {
        mContext = null;
        // This also clears the caller's list, because the constructor keeps that reference rather
        // than a copy.
        mAdUnits.clear();
        viewMap.clear();
        // Resets the listener to AdsListener.NULL so clicks on pages still on screen no longer
        // reach the old listener.
        listener = AdsListener.NULL;
        // Advances the rotation: with a saved stack of 0, 1, 2 this adapter showed unit 2, the
        // next one loads 0, 1 and shows unit 1, and once the size reaches zero generateRandom
        // builds a new stack.
        if (rotationalRule == 0 && stack.size() > 0) {
            stack.pop();
            prefs.edit().putInt(STACK_SIZE, stack.size()).apply();
        }
    }

}
