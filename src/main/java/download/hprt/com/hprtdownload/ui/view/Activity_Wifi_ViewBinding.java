/*
 * Connects Activity_Wifi's annotated fields to the views of its layout and routes clicks on the
 * address row and the connect button to onViewClicked. The constructor looks views up in the given
 * root, the window's decor view by default. unbind reverses each assignment and listener, so after
 * it the activity's view fields are null.
 */
package download.hprt.com.hprtdownload.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import download.hprt.com.hprtdownload.R;

public class Activity_Wifi_ViewBinding implements Unbinder {
  private Activity_Wifi target;

  private View rlEtherentView;
  private View connectView;

  @UiThread
  public Activity_Wifi_ViewBinding(Activity_Wifi target) {
    // Uses the whole window so views anywhere in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Wifi_ViewBinding(final Activity_Wifi target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if an id is missing from the layout or has a different view type,
    // so layout ids and field types must stay in step.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
    target.tvEthernet = Utils.findRequiredViewAsType(source, R.id.tv_ethernet, "field 'tvEthernet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_etherent, "field 'rlEtherent' and method 'onViewClicked'");
    target.rlEtherent = Utils.castView(view, R.id.rl_etherent, "field 'rlEtherent'", RelativeLayout.class);
    // The raw view is kept so unbind can remove its click listener later.
    rlEtherentView = view;
    // The debouncing listener filters rapid repeated taps, so one quick double tap does not start
    // two popups or two connection attempts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.connect, "field 'connect' and method 'onViewClicked'");
    target.connect = Utils.castView(view, R.id.connect, "field 'connect'", TextView.class);
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Wifi target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivNext = null;
    target.tvEthernet = null;
    target.rlEtherent = null;
    target.connect = null;

    rlEtherentView.setOnClickListener(null);
    rlEtherentView = null;
    connectView.setOnClickListener(null);
    connectView = null;
  }
}
