/*
 * Connects a BeiKao activity to its views: the constructor finds the list and three clickable
 * views under a root view and routes their clicks to the activity's handler methods, and unbind
 * reverses that. The clickable views are kept in fields only so unbind can detach their listeners
 * later, and the target field records whether binding is still active.
 */
package com.talderio.ksb.bk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;

public class BeiKao_ViewBinding implements Unbinder {
  private BeiKao target;

  /**
   * Each view field holds one bound clickable view until unbind nulls it.
   */
  private View view2131230812;

  private View view2131230822;

  private View view2131230823;

  @UiThread
  public BeiKao_ViewBinding(BeiKao target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups below will throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BeiKao_ViewBinding(final BeiKao target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, with this description in its message, if the id is absent or the
    // view is not a LikeNeteasePull2RefreshListView.
    target.lv = Utils.findRequiredViewAsType(source, R.id.list, "field 'lv'", LikeNeteasePull2RefreshListView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'goback'");
    view2131230812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goback();
      }
    });
    view = Utils.findRequiredView(source, R.id.bk_beikao, "method 'clickBeikao'");
    view2131230822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBeikao();
      }
    });
    view = Utils.findRequiredView(source, R.id.bk_wangke, "method 'clickWangke'");
    view2131230823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWangke();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeiKao target = this.target;
    // A null target means unbind already ran, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;

    // The listeners capture target, so detaching them stops the views from holding the activity.
    view2131230812.setOnClickListener(null);
    view2131230812 = null;
    view2131230822.setOnClickListener(null);
    view2131230822 = null;
    view2131230823.setOnClickListener(null);
    view2131230823 = null;
  }
}
