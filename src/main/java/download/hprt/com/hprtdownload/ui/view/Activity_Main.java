/*
 * Start screen with two click handlers: one opens the WiFi screen through its static starter, the
 * other opens the Bluetooth device scan screen through an explicit Intent.
 */
package download.hprt.com.hprtdownload.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import download.hprt.com.hprtdownload.R;

/**
 * Start screen: connect to the printer over WiFi or Bluetooth.
 */
public class Activity_Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * The public method with a single View parameter is the signature a layout's onClick attribute
     * requires.
     */
    public void wifi(View view) {
        Activity_Wifi.startActivity(this);
    }

    public void bluetooth(View view) {
        startActivity(new Intent(this, Activity_Scan_Devices.class));
    }
}
