/*
 * Manage-invites screen; ManageInvitiesPresenter drives it. onCreate finds the reward and history
 * lists, connects the redeem and send buttons to the presenter and then calls presenter.onCreate.
 * The lifecycle callbacks are passed on to the matching presenter methods. The view methods
 * rebuild the lists, toggle sections and show the expiry date or the already-premium dialog.
 */
package com.tellalio.android.argus.referrals;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ReferralHistory;
import com.tellalio.android.argus.common.BaseCommonActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The months of premium that the user's invites earned, to redeem, the friends who came, and
 * more invites to send.
 */
public class ManageInvitiesActivity extends BaseCommonActivity implements ManageInvitiesContract.View {

    private ManageInvitiesContract.Presenter mPresenter;
    /**
     * Holds one text row per reward that can be redeemed; showCurrentRewards rebuilds it.
     */
    private LinearLayout mRewards;
    /**
     * Holds one text row per past referral; showRewardHistory rebuilds it.
     */
    private LinearLayout mHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invites);
        mRewards = findViewById(R.id.manage_invites_rewards);
        mHistory = findViewById(R.id.manage_invites_history);
        // Created after the lists are found, since the presenter's callbacks may write into them.
        mPresenter = new ManageInvitiesPresenter(this, this);
        findViewById(R.id.manage_invites_redeem).setOnClickListener(v -> mPresenter.onActivateEarnedPremium());
        findViewById(R.id.manage_invites_send).setOnClickListener(v -> mPresenter.onSendInvites());
        // Called last, so the views and click listeners already exist when the presenter starts.
        mPresenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the activity's own onPause and destroyed before its
        // onDestroy, so it stops while the activity is still valid.
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    private void show(LinearLayout list, CharSequence text) {
        // Inflated with attachToRoot false and added next, so the row takes the list's layout
        // params without being added twice.
        TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
        row.setText(text);
        list.addView(row);
    }

    @Override
    public void setPremiumExpirationVisible(boolean visible) {
        findViewById(R.id.manage_invites_expiration).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSendInvitesVisible(boolean visible) {
        findViewById(R.id.manage_invites_send).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressVisible(boolean visible) {
        findViewById(R.id.manage_invites_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRewardHistory(List<ReferralHistory.Referral> history) {
        // Clearing first means each call replaces the rows instead of adding to them.
        mHistory.removeAllViews();
        for (ReferralHistory.Referral referral : history) {
            // Each row reads the email, a comma, then the date in the default locale's date
            // format.
            show(mHistory, referral.email + ", " + DateFormat.getDateInstance().format(referral.date));
        }
    }

    @Override
    public void showCurrentRewards(List<String> rewards) {
        mRewards.removeAllViews();
        for (String reward : rewards) {
            show(mRewards, reward);
        }
        // Redeem shows only when there are rewards; an empty list hides it.
        findViewById(R.id.manage_invites_redeem).setVisibility(rewards.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showAlreadyPremiumMessage() {
        // The dialog's OK button has no listener of its own and just closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.manage_invites_already_premium)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Sets the text only; setPremiumExpirationVisible controls whether the line shows.
     */
    @Override
    public void showPremiumExpirationDate(Date expirationDate) {
        ((TextView) findViewById(R.id.manage_invites_expiration)).setText(
                getString(R.string.manage_invites_premium_until, DateFormat.getDateInstance().format(expirationDate)));
    }
}
