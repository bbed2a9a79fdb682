/*
 * Connects Activity_Check's annotated fields to the views in its layout and sends clicks on the
 * check button, menu icon and refresh button to onViewClicked. The constructor looks up each view
 * under the given root, failing if a required one is missing, and keeps the three clickable views
 * so unbind can detach their listeners. unbind clears every field it set and may run only once.
 */
package download.hprt.com.hprtdownload.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import download.hprt.com.hprtdownload.R;

public class Activity_Check_ViewBinding implements Unbinder {
  private Activity_Check target;

  private View btnCheckView;

  private View ivMenuView;

  private View btnRefishView;

  @UiThread
  public Activity_Check_ViewBinding(Activity_Check target) {
    // Uses the activity window's decor view as the root, so the layout must already be set, as
    // onCreate does with setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Check_ViewBinding(final Activity_Check target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type.
    target.tvPrintName = Utils.findRequiredViewAsType(source, R.id.tv_printName, "field 'tvPrintName'", TextView.class);
    target.tvModelCode = Utils.findRequiredViewAsType(source, R.id.tv_modelCode, "field 'tvModelCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_check, "field 'btnCheck' and method 'onViewClicked'");
    target.btnCheck = Utils.castView(view, R.id.btn_check, "field 'btnCheck'", Button.class);
    btnCheckView = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap runs
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.imProgress = Utils.findRequiredViewAsType(source, R.id.im_progress, "field 'imProgress'", ImageView.class);
    target.tvNewmodelCode = Utils.findRequiredViewAsType(source, R.id.tv_newmodelCode, "field 'tvNewmodelCode'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onViewClicked'");
    target.ivMenu = Utils.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_refish, "field 'btnRefish' and method 'onViewClicked'");
    target.btnRefish = Utils.castView(view, R.id.btn_refish, "field 'btnRefish'", Button.class);
    btnRefishView = view;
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
    Activity_Check target = this.target;
    // Clearing target first makes a second call fail here instead of touching views that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrintName = null;
    target.tvModelCode = null;
    target.btnCheck = null;
    target.imProgress = null;
    target.tvNewmodelCode = null;
    target.tvRemark = null;
    target.ivMenu = null;
    target.btnRefish = null;

    // Listeners are removed through the kept views because the activity's fields were nulled just
    // above.
    btnCheckView.setOnClickListener(null);
    btnCheckView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    btnRefishView.setOnClickListener(null);
    btnRefishView = null;
  }
}
