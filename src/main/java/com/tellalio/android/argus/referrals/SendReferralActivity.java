/*
 * Shows a referral invite, with an image, title, subtitle, background colour and invite button,
 * all filled in by SendReferralPresenter through the View methods. onCreate inflates and binds the
 * views before it creates the presenter and calls the presenter's onCreate, so any View call made
 * from there finds bound views. The close icon finishes the activity, the invite button forwards
 * to presenter.onSendInvitation, and onDestroy passes the destroy on to the presenter.
 */
package com.tellalio.android.argus.referrals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SendReferralActivity extends BaseCommonActivity implements SendReferralContract.View {
    @BindView(R.id.full_screen_progress)
    protected View progress;
    @BindView(R.id.imageview)
    protected ImageView imageView;
    @BindView(R.id.title)
    protected TextView titleText;
    @BindView(R.id.subtitle)
    protected TextView subTitleText;
    @BindView(R.id.getpremiumtext)
    protected TextView getpremiumtext;
    @BindView(R.id.mainView)
    protected LinearLayout mainView;
    @BindView(R.id.getPremiumView)
    protected RelativeLayout getPremiumView;
    @BindView(R.id.cross)
    protected CenteredCustomFontView crossView;

    private SendReferralContract.Presenter presenter;

    /**
     * Launches this screen with an explicit intent from the caller activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SendReferralActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_referral);
        ButterKnife.bind(this);
        presenter = new SendReferralPresenter(this, this);
        presenter.onCreate();
        // The close glyph comes from the icon map and is drawn by the custom font view.
        crossView.setText(ArgusIconMap.getInstance().get("close"));
        crossView.setOnClickListener(view -> finish());
        Globals.changeDrawableBackground(getPremiumView, this, R.color.white);
        getPremiumView.setOnClickListener(view -> presenter.onSendInvitation());

    }

    @Override
    public void showProgress(boolean show) {
        // GONE removes the overlay from layout entirely while hidden.
        progress.setVisibility(show? View.VISIBLE : View.GONE);
    }

    @Override
    public void showInviteData(String imageUrl, String title, String subtitle) {
        PicassoHttps.getInstance().load(imageUrl).into(imageView);
        titleText.setText(title);
        subTitleText.setText(subtitle);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mainView.setBackgroundColor(color);
    }

    @Override
    public void setInviteButtonVisible(boolean visible) {
        if(visible) {
            getPremiumView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the button's space so the layout around it does not
            // shift.
            getPremiumView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the activity's own teardown, so it can clear its pending
        // work.
        presenter.onDestroy();
    }
}
