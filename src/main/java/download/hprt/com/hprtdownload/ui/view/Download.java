/*
 * Shows the printer's current firmware version next to a target version and runs the upgrade.
 * setUpData picks the bundled asset as the default firmware and reads the printer's version on a
 * background thread. The file button swaps in a picked file through onActivityResult, and in the
 * non-local mode the arrow button downloads one from the server instead. Each source ends in
 * setFirmware, which sets the shared firmware stream and targetVersion that the arrow button's
 * version check and upgrade then read. onDestroy stops a running download thread and closes the
 * printer port.
 */
package download.hprt.com.hprtdownload.ui.view;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenjuly.library.ArrowDownloadButton;

import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.ui.BTmanager;
import download.hprt.com.hprtdownload.ui.Contant.Contant;
import download.hprt.com.hprtdownload.ui.base.BaseActivity;
import download.hprt.com.hprtdownload.ui.widget.WheelProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp.bean.OkError;
import okhttp.callback.IResponseCallback;
import okhttp.manager.OkClient;
import okhttp.manager.ParamManager;
import okhttp.progress.ProgressListener;

import util.AppConfig;
import util.DialogUtils;
import util.OtherUtil;
import util.Utility;
import util.ViewUtil;

/**
 * Firmware upgrade screen. It reads the current version from the printer, compares it with the
 * version in the named firmware's file name (the bundled asset, a picked file or a download), and
 * sends that firmware's bytes through BTmanager.
 */
public class Download extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TAG";
    /**
     * Storage permissions requested before the file picker opens.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    boolean isOK = true;
    private ArrowDownloadButton mArrow_download_button;
    private Button btn_file;
    private Thread mThread;
    private WheelProgressDialog wheelProgressDialog;//Dialog
    /**
     * Stream that upgrade sends; replaced by each setFirmware call and, after an upgrade has read
     * it, by an in-memory copy of its bytes.
     */
    private InputStream firmware;
    /**
     * File name from the launching intent, appended to the server's uploads path when downloading.
     */
    private String filename;
    /**
     * Version string read from the printer; empty when the read throws.
     */
    private String modelCode;
    private String targetVersion;
    /**
     * Path returned by the file picker; cleared before the picker opens.
     */
    private String mFilename = "";//文件名称
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * When false, the arrow button downloads firmware instead of comparing versions and upgrading.
     */
    private boolean isLocal = false;
    @BindView(R.id.tv_current_version)
    TextView tvCurrent;
    @BindView(R.id.tv_target)
    TextView tvTargetVersion;
    /**
     * Original text of the target label, kept so each new firmware rebuilds the label instead of
     * appending to an older version.
     */
    private CharSequence targetLabel;
    /**
     * Default bundled firmware; the part of its name after the underscore carries the target
     * version.
     */
    private String fileName="HMA300E_V1.0.24.bin";
    @Override
    protected int setLayoutResourceID() {
        Log.e(TAG,"activity_download");
        return R.layout.activity_download;
    }

    @Override
    protected void setUpView() {
        ButterKnife.bind(this);
        mArrow_download_button = findViewById(R.id.arrow_download_button);
        mArrow_download_button.setOnClickListener(this);
        btn_file = findViewById(R.id.btn_file);
        btn_file.setOnClickListener(this);
        wheelProgressDialog = new WheelProgressDialog(this);
        targetLabel = tvTargetVersion.getText();
        ViewUtil.viewVisible(ivBack, true);

    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void setUpData() {
        // Opened without extras, as the Bluetooth screen does, the screen is local.
        isLocal = getIntent().getBooleanExtra(Contant.ISLOCAL_TAG, true);
        // Only used in the non-local mode, where postdata builds the download URL from it.
        filename = getIntent().getStringExtra(Contant.FILEURL_TAG);
        try {
            // An asset that cannot be opened leaves firmware and targetVersion unset, and the
            // exception is dropped.
            setFirmware(getResources().getAssets().open(fileName), fileName);
        } catch (Exception e) {

        }
        // getPrintModel talks to the printer, so it runs off the UI thread; both labels are
        // updated back on the UI thread once it returns.
        new Thread() {
            @Override
            public void run() {
                super.run();
                modelCode = getModelCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvCurrent.append(modelCode);
                        tvTargetVersion.append(targetVersion);
                    }
                });

            }
        }.start();
    }

    /**
     * Names the firmware that upgrade sends, and reads the target version from its file name.
     */
    private void setFirmware(InputStream in, String name) {
        // Worked example: HMA300E_V1.0.24.bin splits on underscores into HMA300E and V1.0.24.bin;
        // the last dot of the second part is at index 7, so targetVersion becomes V1.0.24. A name
        // without an underscore keeps the previous targetVersion, and parts after a second
        // underscore are ignored.
        firmware = in;
        String[] split = name.split("_");
        if (split.length > 1) {
            int i = split[1].lastIndexOf('.');
            if (i > -1 && i < split[1].length()) {
                targetVersion = split[1].substring(0, i);
            }
        }
        Log.d("Printer", "targetVersion: " + targetVersion);
    }

    /** Names a picked or downloaded firmware file, and shows its target version. */
    private void setFirmware(File file) {
        try {
            // The label is reset to its saved text before the version is appended, so choosing
            // twice shows only the latest version.
            setFirmware(new FileInputStream(file), file.getName());
            tvTargetVersion.setText(targetLabel);
            tvTargetVersion.append(targetVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_download_button:
                // Non-local mode skips the version check; its path is download, then a prompt that
                // calls upgrade.
                if (!isLocal) {
                    postdata();
                    return;
                }
                // An empty model code comes from getModelCode's catch, meaning the printer's
                // version could not be read.
                if (TextUtils.isEmpty(modelCode)) {
                    Toast.makeText(mContext, "获取不到当前打印机版本号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dotted parts are compared from the left. E.g. target "V1.0.24" and current
                // "V1.0.20" give 24 > 20, so the upgrade runs; equal or lower stops it.
                String[] targetParts = targetVersion.split("\\.");
                String[] currentParts = modelCode.split("\\.");
                if (targetParts.length == 0 || currentParts.length == 0) {
                    Toast.makeText(mContext, "版本解析错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (OtherUtil.compareVersion(targetVersion, modelCode) <= 0) {
                    Toast.makeText(mContext, "已是最新版本，无需升级", Toast.LENGTH_SHORT).show();
                    return;
                }
                upgrade();
                break;
            case R.id.btn_file:
                // Both the already-granted and the just-granted callbacks open the document list
                // with request code 0; the chosen path comes back in onActivityResult.
                Utility.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_STORAGE, new Utility.Callback() {
                    @Override
                    public void permit() {
                        mFilename = "";
                        Intent intent = new Intent(Download.this, Activity_Documentation_List.class);
                        intent.putExtra("FileType", "Text");
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void pass() {
                        mFilename = "";
                        Intent intent = new Intent(Download.this, Activity_Documentation_List.class);
                        intent.putExtra("FileType", "Text");
                        startActivityForResult(intent, 0);
                    }
                });
                break;
        }
    }

    private void upgrade() {

        // The dialog cannot be cancelled, so the user cannot dismiss it while bytes are being
        // sent.
        wheelProgressDialog.message("打印机升级中请勿断电。。。").show();
        wheelProgressDialog.setCancelable(false);
        new Thread() {

            @Override
            public void run() {
                super.run();

                try {
                    // The whole firmware is read into memory before sending, and kept for a
                    // later upgrade from this screen.
                    byte[] bytes = InputStreamToByte(firmware);
                    // InputStreamToByte has read the old stream to its end, so a second send from
                    // it would yield no bytes; the array copy can be read again from the start.
                    firmware = new ByteArrayInputStream(bytes);
                    HPRTPrinterHelper.logcat("文件长度：" + bytes.length);
                    // sendUpdateToBt reports percentages through onProgress and calls failure on
                    // error; both callbacks post to the UI thread before touching views.
                    new BTmanager().sendUpdateToBt(bytes, new BTmanager.setOnProgress() {
                        @Override
                        public void onProgress(final int i) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HPRTPrinterHelper.logcat("进度：" + i + "%");
                                    wheelProgressDialog.progress(i);
                                    // 100 marks completion. 3 s later the screen closes the
                                    // progress dialog and tells the user to wait 10 s and restart
                                    // the printer; confirming closes the screen.
                                    if (i == 100) {//下载成功更新ui
                                        tvCurrent.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                wheelProgressDialog.dismiss();
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                DialogUtils.showDialog(Download.this, "升级", "打印机升级成功，请等待10秒后重启打印机")
                                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        }).show().setCanceledOnTouchOutside(false);
                                            }
                                        }, 3000);
                                    }
                                }
                            });
                        }

                        @Override
                        public void failure() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wheelProgressDialog.dismiss();
                                    DialogUtils.showDialog(Download.this, "升级", "打印机升级失败，请关机重启重新升级")
                                            .setPositiveButton("确定", null)
                                            .show();
                                }
                            });

                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A read error before sending ends the same way as a failed send, with
                            // the dialog closed and the failure message shown.
                            wheelProgressDialog.dismiss();
                            DialogUtils.showDialog(Download.this, "升级", "打印机升级失败，请关机重启重新升级")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });

                }


            }
        }.start();


    }

    /**
     * Copies the stream one byte at a time until read returns -1, so it blocks until the stream
     * ends; the input stream is left open and at its end.
     */
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte data[] = bytestream.toByteArray();
        bytestream.close();
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data is handled regardless of request or result code; an empty path
        // resets the button text to its prompt.
        if (data != null) {
            mFilename = data.getStringExtra("filePath");
            if (!OtherUtil.isEmptyString(mFilename)) {
                File file = new File(mFilename);
                btn_file.setText(file.getName());
                setFirmware(file);
            }else {
                btn_file.setText("请选择固件程序");
            }
        }
    }

    private void postdata() {

        // The thread is kept in mThread so onDestroy can interrupt it if the screen closes
        // mid-download.
        mArrow_download_button.startAnimating();
        mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The URL is the server base, then uploads/, then the file name from the launching
                // intent.
                String url = AppConfig.getServer() + "uploads/" + filename;
                downloadFirmwarever(url);
            }
        };
        mThread.start();
    }

    private void downloadFirmwarever(String url) {
        OkClient.download(ParamManager.download(url), null, new IResponseCallback() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                mArrow_download_button.reset();
                HPRTPrinterHelper.logcat("下载：" + "SUCCESS");
                // The response is taken to be the downloaded File; setFirmware makes it the
                // firmware to send and updates the target label.
                setFirmware((File) response);
                AlertDialog.Builder builder = DialogUtils.showDialog(Download.this, "安装", "下载成功，是否升级固件");
                // When showDialog returns null no prompt is shown and upgrade is not started.
                if (builder == null) {
                    return;
                }
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        upgrade();

                    }
                })
                        .setNegativeButton("否", null)
                        .show();
            }

            @Override
            public void onError(int statusCode, OkError error) {
                HPRTPrinterHelper.logcat("下载：" + "onError");
                // The error dialog is skipped once the activity is finishing, as a dialog needs a
                // live window.
                if (!isFinishing()) {
                    DialogUtils.showDialog(Download.this, "错误", "下载固件失败").setPositiveButton("确定", null).show();
                }
                mArrow_download_button.reset();
            }
        }, new ProgressListener() {

            @Override
            public void onProgress(long bytesWritten, long contentLength, final long percent) {
                // 下载进度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button update is posted to the UI thread, since this progress
                        // callback is not assumed to run there.
                        mArrow_download_button.setProgress(percent);

                    }
                });

                HPRTPrinterHelper.logcat("下载进度：" + percent + "%" + "contentLength:" + contentLength + "bytesWritten:" + bytesWritten);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Interrupting only signals the download thread; the port close below runs whether or
            // not a download was active.
            if (mThread != null && mThread.isAlive()) {
                mThread.interrupt();
                mThread = null;
            }
            // Closes the printer port that an earlier screen, such as Activity_Wifi, may have
            // opened.
            HPRTPrinterHelper.PortClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the printer read yields an empty string, which onClick reports as an
     * unreadable version.
     */
    private String getModelCode() {
        try {
            return HPRTPrinterHelper.getPrintModel();
        } catch (Exception e) {
            return "";
        }
    }
}
