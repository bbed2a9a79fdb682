/*
 * Checks whether the connected printer has newer firmware on the server and, if so, lets the user
 * start a download. On creation a background thread reads the printer's name, firmware version and
 * client ID through HPRTPrinterHelper, then posts name plus ID with a timestamp through OkClient
 * and parses the reply into Data. A failure at any step stops the spinner on the UI thread and
 * shows an error dialog whose OK button reveals the refresh button, which reruns the whole check.
 * A good reply goes to Myhandler, which compares the server version with the printer's and shows
 * the download button only when the server's is newer.
 */
package download.hprt.com.hprtdownload.ui.view;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.ui.Contant.Contant;
import download.hprt.com.hprtdownload.ui.Data;

import okhttp.bean.OkError;
import okhttp.callback.IResponseCallback;
import okhttp.manager.OkClient;
import okhttp.manager.ParamManager;

import util.AlertDialogUtil;
import util.DialogUtils;
import util.OtherUtil;
import util.Utility;
import util.ViewUtil;

public class Activity_Check extends MyApp implements PopupMenu.OnMenuItemClickListener {
    // Storage Permissions
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds the running check thread so onDestroy can interrupt it if the activity closes
     * mid-check.
     */
    private Thread thread;
    @BindView(R.id.tv_printName)
    TextView tvPrintName;
    @BindView(R.id.tv_modelCode)
    TextView tvModelCode;
    @BindView(R.id.btn_check)
    Button btnCheck;
    @BindView(R.id.im_progress)
    ImageView imProgress;
    @BindView(R.id.tv_newmodelCode)
    TextView tvNewmodelCode;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.btn_refish)
    Button btnRefish;


    private Context mContext;
    /**
     * The printer values below are written on the check thread and read later on the main thread
     * by Myhandler.
     */
    private String mPrintName;
    private String mModelCode;
    private String mClientID;
    private String mFirmwarever;
    private Myhandler mMyhandler;
    private Thread mUpdataThread;
    /**
     * Last parsed server reply; setCheck reads its download path and Myhandler reads its remark,
     * so both need a successful check first.
     */
    private Data data;

    /**
     * Starts the spinner, launches the check thread and creates the handler; the refresh button
     * calls this again, giving a fresh thread and handler each time.
     */
    protected void setUpData() {
        startProgress();
        chackPrint();
        // The no-argument Handler binds to the calling thread's looper, so messages sent from the
        // network callback are handled on the main thread.
        mMyhandler = new Myhandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        ButterKnife.bind(this);
        mContext = getApplicationContext();
        setUpData();
    }


    @OnClick({R.id.btn_check, R.id.iv_menu,R.id.btn_refish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_check:
                // Either callback from the permission check leads to the same confirmation dialog.
                Utility.checkPermission(Activity_Check.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSIONS_STORAGE, new Utility.Callback() {
                            @Override
                            public void permit() {
                                setCheck();
                            }

                            @Override
                            public void pass() {
                                setCheck();
                            }
                        });
                break;
            case R.id.iv_menu:
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_main, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
            case R.id.btn_refish:
                // Hides itself so the button only comes back if the new check also fails.
                btnRefish.setVisibility(View.GONE);
                setUpData();
                break;
        }

    }

    /**
     * Asks for confirmation, then opens Download in remote mode with the server's file path and
     * closes this screen, so Back does not return here.
     */
    private void setCheck() {
        AlertDialog.Builder dialog = DialogUtils.showDialog(Activity_Check.this, "下载", "是否下载固件");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Activity_Check.this, Download.class);
                intent.putExtra(Contant.ISLOCAL_TAG, false);
                // Uses the path from the last successful reply in data.
                intent.putExtra(Contant.FILEURL_TAG, data.getData().getPath());
                startActivity(intent);
                finish();
            }
        }).setNegativeButton("否", null).show();
    }

    private void startProgress() {
        // Rotates the image about its own center, from 0 to 360 degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF
                , 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Ten repeats plus the first run give 11 turns of 4000 ms each, so the spinner stops by
        // itself after about 44 seconds if no result arrives.
        rotateAnimation.setRepeatCount(10);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(4000);
        ViewUtil.viewVisible(imProgress, true);
        imProgress.startAnimation(rotateAnimation);
    }

    private void endProgress() {
        imProgress.clearAnimation();
        imProgress.setVisibility(View.GONE);
    }

    /**
     * Runs the whole check off the main thread because the printer reads and the request block;
     * every UI change goes back through runOnUiThread or the handler.
     */
    private void chackPrint() {
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // An empty string means the read failed or threw; each value is read a second time
                // before the check gives up.
                mPrintName = getPrintName();
                if ("".equals(mPrintName)) {
                    mPrintName = getPrintName();
                    if ("".equals(mPrintName)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endProgress();
                                // The dialog is shown only if DialogUtils returned a builder.
                                AlertDialog.Builder dialog = DialogUtils.showDialog(Activity_Check.this,
                                        "错误", "获取打印机型号失败,该版固件不支持升级");
                                if (dialog != null) {
                                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Showing the refresh button is the only way to retry
                                            // after this error.
                                            btnRefish.setVisibility(View.VISIBLE);
                                        }
                                    }).show();
                                }
                            }
                        });
                        return;
                    }
                }
                HPRTPrinterHelper.logcat("printName:" + mPrintName);

                // Read only after the name succeeded, so an error dialog names the first value
                // that could not be read.
                mModelCode = getModelCode();
                if ("".equals(mModelCode)) {
                    mModelCode = getModelCode();
                    if ("".equals(mModelCode)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endProgress();
                                AlertDialog.Builder dialog = DialogUtils.showDialog(Activity_Check.this,
                                        "错误", "获取固件版本号失败,该版固件不支持升级");
                                if (dialog != null) {
                                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            btnRefish.setVisibility(View.VISIBLE);
                                        }
                                    }).show();
                                }
                            }
                        });
                        return;
                    }
                }
                HPRTPrinterHelper.logcat("modelCode:" + mModelCode);

                // The client ID is the last value needed to build the request key.
                mClientID = getClientID();
                if ("".equals(mClientID)) {
                    mClientID = getClientID();
                    if ("".equals(mClientID)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endProgress();
                                AlertDialog.Builder dialog = DialogUtils.showDialog(Activity_Check.this,
                                        "错误", "获取客户ID失败,该版固件不支持升级");
                                if (dialog != null) {
                                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            btnRefish.setVisibility(View.VISIBLE);
                                        }
                                    }).show();
                                }
                            }
                        });
                        return;
                    }
                }
                HPRTPrinterHelper.logcat("clientID:" + mClientID);

                // The key is the printer name followed by the decimal client ID, e.g. name "P1"
                // and ID "05" give "P1" + "05" = "P105"; the timestamp is in whole seconds since
                // the epoch.
                OkClient.request(ParamManager.getPost(mPrintName + mClientID,
                        System.currentTimeMillis() / 1000), null, new IResponseCallback() {
                    @Override
                    public void onSuccess(int i, Object o) {
                        if (o != null) {
                            Gson gson = new Gson();
                            try {
                                // A parse exception clears data, so it is reported below as a
                                // server data error rather than showing an earlier result.
                                data = gson.fromJson((String) o, Data.class);
                            } catch (Exception e) {
                                // A null data also covers a reply that Gson turned into null, so
                                // both cases reach the same error dialog below.
                                data = null;
                            }
                            if (data == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        endProgress();
                                        AlertDialog.Builder alertDialog = DialogUtils.showDialog(Activity_Check.this,
                                                "错误", "服务器数据解析错误");
                                        if (alertDialog != null) {
                                            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    btnRefish.setVisibility(View.VISIBLE);
                                                }
                                            }).show();
                                        }
                                    }
                                });
                                return;
                            }
                            // Code 0 is the success case; any other code shows the server's own
                            // message from getMsg.
                            if (data.getCode() == 0) {
                                HPRTPrinterHelper.logcat("data:" + data.toString());
                                HPRTPrinterHelper.logcat("DataBean:" + data.getData().toString());

                                mFirmwarever = data.getData().getFirmwarever();
                                // TextUtils.isEmpty treats both null and "" as a missing version,
                                // which would otherwise break the split in Myhandler.
                                if (TextUtils.isEmpty(mFirmwarever)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            endProgress();
                                            AlertDialog.Builder alertDialog = DialogUtils.showDialog(Activity_Check.this,
                                                    "错误", "Firmwarever==null");
                                            if (alertDialog != null) {
                                                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        btnRefish.setVisibility(View.VISIBLE);
                                                    }
                                                }).show();
                                            }
                                        }
                                    });
                                    return;
                                }
                                // Hands the result to the main thread: the server returned a
                                // non-empty firmware version.
                                mMyhandler.sendEmptyMessage(Contant.HANDLER_CHACK_UPDATA);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        endProgress();
                                        AlertDialog.Builder alertDialog = DialogUtils.showDialog(Activity_Check.this,
                                                "错误", data.getMsg());
                                        if (alertDialog != null) {
                                            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    btnRefish.setVisibility(View.VISIBLE);
                                                }
                                            }).show();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int i, OkError okError) {
                        // Network failure; the activity may already be closing, hence the
                        // isFinishing check before building a dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endProgress();
                                if (!Activity_Check.this.isFinishing()) {
                                    DialogUtils.showDialog(Activity_Check.this,
                                            "错误", "请求网络数据失败").setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    btnRefish.setVisibility(View.VISIBLE);
                                                }
                                            }).show();
                                }
                            }
                        });

                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Returns "" when HPRTPrinterHelper throws, which chackPrint treats as a failed read.
     */
    private String getPrintName() {
        String printName = "";
        try {
            printName = HPRTPrinterHelper.getPrintName();
        } catch (Exception e) {
        }
        return printName;
    }

    /**
     * Gives the firmware version on the printer, later compared with the server's; "" on an
     * exception.
     */
    private String getModelCode() {
        String modelCode = "";
        try {
            modelCode = HPRTPrinterHelper.getPrintModel();
        } catch (Exception e) {
        }
        return modelCode;
    }

    // The printer reports its ID in hex; it is sent as a decimal string of at least two digits.
    private String getClientID() {
        String clientID = "";
        try {
            clientID = HPRTPrinterHelper.getPrintID();
            // Parses the hex ID into an int, e.g. "1F" gives 31 and "5" gives "5", which is then
            // padded to "05". If the parse throws, the raw string from the printer is returned as
            // is; if the read throws, "" is returned.
            int i = Integer.parseInt(clientID, 16);
            clientID = "" + i;
            if (clientID.length() == 1) {
                clientID = "0" + clientID;
            }
        } catch (Exception e) {
        }
        return clientID;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the local update item does anything: it opens Download in local mode, with no file
     * path, and closes this screen. Returning true marks every click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.local_updata) {
            Intent intent = new Intent(this, Download.class);
            intent.putExtra(Contant.ISLOCAL_TAG, true);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * Shows the check result. Any message stops the progress spinner, but only
     * HANDLER_CHACK_UPDATA fills in the views.
     */
    class Myhandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            endProgress();
            if (msg.what == Contant.HANDLER_CHACK_UPDATA) {
                // Splitting on a literal dot gives e.g. "1.2.3" -> ["1","2","3"]; only a string
                // made of nothing but dots yields zero parts and takes the error path below.
                String[] firmwarever = mFirmwarever.split("\\.");
                String[] modelCode = mModelCode.split("\\.");
                if (firmwarever.length != 0 && modelCode.length != 0) {
                    ViewUtil.viewVisible(tvPrintName, true);
                    tvPrintName.setText("当前打印机型号：" + mPrintName);
                    ViewUtil.viewVisible(tvModelCode, true);
                    tvModelCode.setText("当前版本号：" + mModelCode);
                    // The versions are compared part by part, from the left
                    if (OtherUtil.compareVersion(mFirmwarever, mModelCode) <= 0) {
                        ViewUtil.viewVisible(tvNewmodelCode, true);
                        tvNewmodelCode.setText("服务器最新版本号：" + mFirmwarever + "\r\n当前已是最新版本");
                    } else {
                        ViewUtil.viewVisible(tvNewmodelCode, true);
                        tvNewmodelCode.setText("服务器最新版本号：" + mFirmwarever);
                        // When the server is newer, the server's remark text and the download
                        // button appear; btnCheck then leads to setCheck.
                        ViewUtil.viewVisible(tvRemark, true);
                        tvRemark.setText(data.getData().getRemark());
                        ViewUtil.viewVisible(btnCheck, true);
                    }
                } else {
                    // The refresh button is shown here as well, so the user can run the check
                    // again.
                    new AlertDialogUtil(Activity_Check.this).showDialog("获取数据出错");
                    btnRefish.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
