/*
 * Shows the screen that tells a user they were invited; the close cross and the get-premium area
 * both end the page through the presenter's onPageClosed, and onDestroy is forwarded to the
 * presenter.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity extends BaseCommonActivity implements UserInvitedContract.View {

    private UserInvitedContract.Presenter presenter;
    @BindView(R.id.cross) protected CenteredCustomFontView cross;
    @BindView(R.id.getPremiumView) protected View getPremiumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_invited);
        // Binding must follow setContentView so the annotated views exist before cross is used.
        ButterKnife.bind(this);
        cross.setText(ArgusIconMap.getInstance().get("close"));

        presenter = new UserInvitedPresenter(this, this);

        cross.setOnClickListener(v -> presenter.onPageClosed());
        getPremiumView.setOnClickListener(v -> presenter.onPageClosed());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInvitedActivity.class);
        // NEW_TASK lets this start from a non-activity context, and together with CLEAR_TASK it
        // clears the existing task so this screen becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
