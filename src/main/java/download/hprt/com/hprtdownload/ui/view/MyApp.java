package download.hprt.com.hprtdownload.ui.view;

import android.support.v7.app.AppCompatActivity;

/**
 * Plain base of Activity_Check, which sets its own layout and data in onCreate.
 */
public class MyApp extends AppCompatActivity {
}
