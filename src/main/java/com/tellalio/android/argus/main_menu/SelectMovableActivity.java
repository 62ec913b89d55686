/*
 * Shows the activity definitions marked movable in a selectable list and, when one is tapped,
 * opens a check-in-add deep link for it. The definitions come from ActivityDefinitionsProvider and
 * are filtered into the view group in onCreate. The shared click listener may first show a
 * keyguard alert, then builds the link URI, carries the launching intent's "addway" extra into it,
 * starts ParseDeepLinkActivity and finishes this screen. Keyguard window flags are added when the
 * window attaches and cleared when it detaches, and every finish ends with a fade transition.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SelectMovableActivity extends AppCompatActivity {

    @BindView(R.id.content)
    protected ActivityDefinitionViewGroup content;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    protected TextView toolbarText;

    private Comparator<ActivityDefinition> popularActivityComparator = new ActivityDefinitionByPriorityComparator();
    /**
     * One listener serves every row; the cast assumes each clicked view carries its
     * ActivityDefinition as its tag.
     */
    private final View.OnClickListener activityClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ActivityDefinition activityDefinition = (ActivityDefinition) view.getTag();
            // When an alert is required, the link opens only from the dialog button's callback;
            // otherwise it opens at once.
            if (KeyguardUtils.displayKeyguardAlert(activityDefinition)){
                KeyguardUtils.buildAlertDialog(SelectMovableActivity.this,
                        (dialog, which) -> openParseDeepLinkActivity(activityDefinition))
                        .show();
            } else {
                openParseDeepLinkActivity(activityDefinition);
            }

        }

        private void openParseDeepLinkActivity(ActivityDefinition activityDefinition) {
            Uri uri = DeepLinkUtils.newCheckInAddUri(activityDefinition);
            // If no URI can be built for the definition, nothing is launched and this screen stays
            // open.
            if (uri != null) {
                // Pass the 'addway' extra through to the deep link
                final Intent intent = getIntent();
                // Copies the extra as a query parameter, so an extra of "x" turns the link into
                // one ending in "addway=x"; without the extra the URI is left as built.
                if (intent != null && intent.hasExtra("addway")) {
                    final String addWay = intent.getStringExtra("addway");
                    final Uri.Builder builder = uri.buildUpon();
                    builder.appendQueryParameter("addway", addWay);
                    uri = builder.build();
                }

                ParseDeepLinkActivity.launchDeepLinkActivity(SelectMovableActivity.this, uri);
                // Finishing after the launch keeps this selection screen off the back stack; the
                // overridden finish adds the fade.
                finish();
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flags are applied only once a window exists and are removed again on detach, before the
        // superclass call.
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_full_user_activity);
        ButterKnife.bind(this);

        // Works on a new list copied from the provider's activities; with no schedulers set, the
        // filter and subscribe run synchronously, so the rows are inserted before onCreate
        // continues.
        final List<ActivityDefinition> allActivities = new ArrayList<>(ActivityDefinitionsProvider.getInstance().getActivities());
        Observable.fromIterable(allActivities)
                .filter(activityDefinition -> activityDefinition.isMovable())
                .toList()
                .subscribe(list -> content.insertDataIntoLayout(list, activityClick));
        content.setHeaderVisibility(View.GONE);

        ColorUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.default_status_bar_color));

        initToolbar();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbarText.setText("GPS");
        ColorUtils.setToolbarTextAndIconColors(toolbar, Color.WHITE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the screen the same way as the back arrow.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade applies to every exit, including the one after a
        // deep link launch.
        overridePendingTransition(R.anim.abc_fade_in,
                R.anim.abc_fade_out);
    }
}
