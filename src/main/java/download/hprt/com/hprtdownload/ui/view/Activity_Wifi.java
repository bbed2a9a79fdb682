package download.hprt.com.hprtdownload.ui.view;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cncoderx.wheelview.Wheel3DView;

import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.ui.Contant.Contant;

import util.AlertDialogUtil;
import util.OtherUtil;
import util.WifiTool;

public class Activity_Wifi extends AppCompatActivity {
    private Context mContext;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.tv_ethernet)
    TextView tvEthernet;
    @BindView(R.id.rl_etherent)
    RelativeLayout rlEtherent;
    @BindView(R.id.connect)
    TextView connect;
    /**
     * Labels "0" to "255", one per wheel index, so a wheel's index equals the octet value it
     * shows.
     */
    String[] ipArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        ButterKnife.bind(this);
        mContext = this;
        initView();
        initData();
    }

    private void initData() {
        // initData must run before showPopupwindow, which hands this array to each of the four
        // wheels.
        ipArray = new String[256];
        for (int i = 0; i < ipArray.length; i++) {
            ipArray[i] = i + "";
        }
        // Reads the address that saveData stored after the last successful connection; an empty or
        // missing value falls back to the default below.
        String ip = OtherUtil.ReadSharedPreferences(mContext, Contant.ETHERNET_IP);
        if(TextUtils.isEmpty(ip)){
            ip = "192.168.1.1";
        }
        tvEthernet.setText(ip);
    }

    private void initView() {
        ivBack.setVisibility(View.VISIBLE);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Launcher helper so callers need only a Context to open this screen.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, Activity_Wifi.class);
        context.startActivity(intent);
    }

    private void showPopupwindow() {
        String[] ipParts = tvEthernet.getText().toString().split("\\.");

        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContext);
        alertDialogUtil.setPopupWindow(R.layout.item_four_wheelview);
        final Wheel3DView wheelOne = (Wheel3DView) alertDialogUtil.PopupWindowfindView(R.id.wheel_one);
        wheelOne.setEntries(ipArray);
        wheelOne.setSelectedColor(getResources().getColor(R.color.black));
        wheelOne.setUnselectedColor(getResources().getColor(R.color.color_gray));
        wheelOne.setCurrentIndex(Integer.valueOf(ipParts[0]));
        final Wheel3DView wheelTwo = (Wheel3DView) alertDialogUtil
                .PopupWindowfindView(R.id.wheel_two);
        wheelTwo.setEntries(ipArray);
        wheelTwo.setSelectedColor(getResources().getColor(R.color.black));
        wheelTwo.setUnselectedColor(getResources().getColor(R.color.color_gray));
        wheelTwo.setCurrentIndex(Integer.valueOf(ipParts[1]));
        final Wheel3DView wheelThree = (Wheel3DView) alertDialogUtil
                .PopupWindowfindView(R.id.wheel_three);
        wheelThree.setEntries(ipArray);
        wheelThree.setSelectedColor(getResources().getColor(R.color.black));
        wheelThree.setUnselectedColor(getResources().getColor(R.color.color_gray));
        wheelThree.setCurrentIndex(Integer.valueOf(ipParts[2]));
        final Wheel3DView wheelFour = (Wheel3DView) alertDialogUtil
                .PopupWindowfindView(R.id.wheel_four);
        wheelFour.setEntries(ipArray);
        wheelFour.setSelectedColor(getResources().getColor(R.color.black));
        wheelFour.setUnselectedColor(getResources().getColor(R.color.color_gray));
        wheelFour.setCurrentIndex(Integer.valueOf(ipParts[3]));

        Button cancelBtn = (Button) alertDialogUtil
                .PopupWindowfindView(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogUtil.disPopupWindow();
            }
        });

        Button defineBtn = (Button) alertDialogUtil
                .PopupWindowfindView(R.id.btn_define);
        defineBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entries are the labels from ipArray, so each current item is already its
                // octet as text; joining them with dots rebuilds the address, e.g. 10, 0, 0 and 7
                // give 10.0.0.7. Cancel closes the popup and leaves tvEthernet unchanged.
                String oneStr = wheelOne.getCurrentItem().toString();
                String twoStr = wheelTwo.getCurrentItem().toString();
                String threeStr = wheelThree.getCurrentItem().toString();
                String fourStr = wheelFour.getCurrentItem().toString();

                tvEthernet.setText(oneStr + "." + twoStr + "." + threeStr + "."
                        + fourStr);
                alertDialogUtil.disPopupWindow();
            }
        });
        TextView title = (TextView) alertDialogUtil
                .PopupWindowfindView(R.id.tv_title);
        title.setText("IP地址");
        alertDialogUtil.showPopupWindow(rlEtherent);
    }


    /**
     * Both clickable views share this handler; the binding class routes their clicks here through
     * a debouncing listener.
     */
    @OnClick({R.id.connect, R.id.rl_etherent})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.connect:
                connectWIFI();
                break;
            case R.id.rl_etherent:
                showPopupwindow();
                break;
        }
    }

    private void connectWIFI() {
        // Without a WiFi connection no port is opened; the dialog asks the user to join the router
        // in system settings, and confirming opens the system WiFi picker through
        // startActivityWifi.
        if (!WifiTool.isWifi(mContext)) {
            AlertDialogUtil.sureDialog(mContext, "温馨提示", "请在Android系统设置中连接路由器", true, new AlertDialogUtil.setSureListener() {
                @Override
                public void onSure() {
                    startActivityWifi();
                }
            });
        } else {
            final ProgressDialog progressDialog = AlertDialogUtil.progressDialog(mContext, "", "连接中，请稍后");
            // Opening the port can block, so it runs off the UI thread while the progress dialog
            // stays up.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        final String ipport = tvEthernet.getText().toString();
                        if (HPRTPrinterHelper.PortOpen("WiFi," + ipport + ",9100") == 0) {
                            // The address is saved only after the port opened, so initData never
                            // restores an address whose connection failed.
                            saveData(ipport);
                            progressDialog.dismiss();
                            startActivity(new Intent(Activity_Wifi.this, Activity_Check.class));
                            finish();
                        } else {
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogUtil.sureDialog(mContext, "温馨提示", "连接失败", false, null);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void saveData(String ipport) {
        OtherUtil.WriteSharedPreferences(mContext, Contant.ETHERNET_IP, ipport);
    }

    private void startActivityWifi() {
        Intent intent = new Intent();
        // ACTION_PICK_WIFI_NETWORK asks the system to show its list of WiFi networks so the user
        // can join the router.
        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        startActivity(intent);
    }
}
