/*
 * Screen template: onCreate sets the subclass's layout, stores the activity as mContext, and then
 * runs view setup before data setup, so data code can rely on views that are already bound.
 */
package download.hprt.com.hprtdownload.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the layout from setLayoutResourceID(), then calls setUpView() and setUpData().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutResourceID());
        // Set after setContentView but before both hooks, so either hook can use mContext.
        mContext = this;
        setUpView();
        setUpData();
    }

    protected abstract int setLayoutResourceID();

    protected abstract void setUpView();

    protected abstract void setUpData();
}
