/*
 * Wires the activity's header, list and three tappable views to its fields, and routes taps on
 * those views to the activity's click methods. The constructor looks up each view in the given
 * source by id, casting it where a field needs a specific type, and keeps the three clickable
 * views so unbind can detach their listeners. unbind then nulls every field and listener, and it
 * may run only once per binding.
 */
package com.tellalio.android.instantheartrate.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class UpgradeStarterKitActivity_ViewBinding<T extends UpgradeStarterKitActivity> implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null, which is how a second unbind
   * is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View view2131755691;

  private View view2131755678;

  private View view2131755679;

  @UiThread
  public UpgradeStarterKitActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.headerSubtitle, "field 'subTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'title'", TextView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImage'", ImageView.class);
    // One lookup serves both the field and the click method, and the message names both, so a
    // missing view reports which binding needed it.
    view = Utils.findRequiredView(source, R.id.startFree, "field 'startFree' and method 'startFreeClick'");
    target.startFree = Utils.castView(view, R.id.startFree, "field 'startFree'", TextView.class);
    view2131755691 = view;
    // DebouncingOnClickListener drops rapid repeat taps before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.learnPremium, "field 'learnPremium' and method 'learnPremiumClick'");
    target.learnPremium = Utils.castView(view, R.id.learnPremium, "field 'learnPremium'", Button.class);
    view2131755678 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnPremiumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.premiumbtnView, "field 'premiumbtnView' and method 'premiumBtnViewClick'");
    target.premiumbtnView = Utils.castView(view, R.id.premiumbtnView, "field 'premiumbtnView'", LinearLayout.class);
    view2131755679 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premiumBtnViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and fails here instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.subTitle = null;
    target.title = null;
    target.headerImage = null;
    target.startFree = null;
    target.learnPremium = null;
    target.premiumbtnView = null;

    // Removing the listeners also drops the anonymous listeners' references to the activity, which
    // each captured through target.
    view2131755691.setOnClickListener(null);
    view2131755691 = null;
    view2131755678.setOnClickListener(null);
    view2131755678 = null;
    view2131755679.setOnClickListener(null);
    view2131755679 = null;

    this.target = null;
  }
}
