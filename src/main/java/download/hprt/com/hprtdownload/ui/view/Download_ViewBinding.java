/*
 * Assigns Download's three annotated views from its layout and clears them in unbind. Unlike
 * Activity_Wifi_ViewBinding it wires no click handlers, since Download sets its own listeners in
 * setUpView.
 */
package download.hprt.com.hprtdownload.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import download.hprt.com.hprtdownload.R;

public class Download_ViewBinding implements Unbinder {
  private Download target;

  @UiThread
  public Download_ViewBinding(Download target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Download_ViewBinding(Download target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout change
    // must keep these ids and types.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTargetVersion = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTargetVersion'", TextView.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Download target = this.target;
    // A second unbind fails because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTargetVersion = null;
    target.tvCurrent = null;
  }
}
