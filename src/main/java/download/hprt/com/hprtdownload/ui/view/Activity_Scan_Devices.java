/*
 * Lists Bluetooth imaging-class devices, both already paired and newly discovered, and connects to
 * the one the user taps. setUpView fills the paired list, creates the adapters and registers
 * mReceiver, which adds discovered devices and stops the scan animation when discovery ends. Every
 * row has a matching "name|address," entry in strDeviceResultList or strPairedResultList, and a
 * tap looks up that entry by row index. ConnectDivice runs on a worker thread, parses the entry,
 * opens the port and posts the result to handler. On the main thread, handler closes the waiting
 * popup and then either opens Download or shows a failure dialog.
 */
package download.hprt.com.hprtdownload.ui.view;

import HPRTAndroidSDK.BTOperator;
import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;

import download.hprt.com.hprtdownload.R;
import download.hprt.com.hprtdownload.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * ClassName: Activity_Scan_Devices
 * Description : Scan for device operations
 */
@Route(path = "/app/bt")
public class Activity_Scan_Devices extends BaseActivity {

	// Array adapters for paired and newly discovered devices,
	// Objects for connecting to data receivers,
	// List of newly discovered devices, and devices that have been paired
	public ArrayAdapter<String> mPairedDevicesArrayAdapter;
	/**
	 * Rows here line up by index with the entries in strDeviceResultList; the two are only ever
	 * cleared and extended together.
	 */
	public ArrayAdapter<String> mNewDevicesArrayAdapter;
	// ListView for paired and newly discovered devices
	public static ListView lstScanPrinter;
	public static ListView lstPairedPrinter;
	public static BluetoothAdapter mBtAdapter;
	// Connection type, name, address
	public String strConnectType = "";
	/**
	 * Static, so the last chosen printer's name and address outlive this screen's instance;
	 * ConnectDivice sets both before opening the port.
	 */
	public static String DeviceName = "";
	public static String DeviceAddress = "";
	public Context thisCon = null;
	private Button btnScan = null;
	private TextView txtScanTitle = null;
	private TextView txtPairedTitle = null;
	private LinearLayout layScanTitle = null;
	private ImageView scan_image = null;
	public String ACTION_PAIRING_REQUEST = BluetoothDevice.ACTION_PAIRING_REQUEST;
	private int intDeviceCount = 0;
	/**
	 * Used only to detect devices already listed during the current scan, holding the same
	 * "name|address," entries as strDeviceResultList.
	 */
	private String strDeviceList = "";
	private String strDeviceResultList = "";
	/**
	 * Filled once by getPairedData with "name|address," entries matching the paired rows; it stays
	 * empty when no imaging device is paired.
	 */
	private String strPairedResultList = "";
	/**
	 * Nothing in this class assigns it, so paired rows always show both name and address.
	 */
	private String strDisplayMAC = "";
	private ProgressDialog dialog = null;
	private PopupWindow popupWindow;
	private View layout_background;

	@Override
	protected int setLayoutResourceID() {
		return R.layout.activity_scan_devices;
	}

	@Override
	protected void setUpView() {
		layout_background=findViewById(R.id.layout_background);
		btnScan = this.findViewById(R.id.btnScanDevices);
		txtScanTitle = this.findViewById(R.id.findDevicesCount);
		txtScanTitle.setText("找到 0 台打印机");
		lstScanPrinter = this.findViewById(R.id.listDevices);
		txtPairedTitle = this.findViewById(R.id.PairedDevicesCount);
		txtPairedTitle.setText("已配对 0 台打印机");
		lstPairedPrinter = this.findViewById(R.id.PairedDevices);
		layScanTitle = this.findViewById(R.id.lay_find_devices_title);
		scan_image = this.findViewById(R.id.scan_image);
		scan_image.setVisibility(View.GONE);
		ImageView ivBack = findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		thisCon = this.getApplicationContext();
		this.setTitle("已找到 " + strConnectType + " 台打印机");
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the strings, the count and the adapter together keeps row indexes and
				// entries aligned for the new scan.
				try {
					strDeviceList = "";
					strDeviceResultList = "";
					intDeviceCount = 0;
					mNewDevicesArrayAdapter.clear();
					txtScanTitle.setText("已找到 0 台打印机");
					doDiscovery();
				} catch (Exception e) {
					Toast.makeText(thisCon, "没有扫描到蓝牙打印机，请检查打印机是否正常！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Initialize the array adapters for paired and newly discovered devices
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getPairedData());
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		// Find and set up the ListView for paired devices
		lstPairedPrinter.setAdapter(mPairedDevicesArrayAdapter);
		lstScanPrinter.setAdapter(mNewDevicesArrayAdapter);

		// Registered broadcast listeners to receive when devices are found
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter();

		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(ACTION_PAIRING_REQUEST);// Pairing request
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Register for broadcast when discovery is complete
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered here and unregistered in onDestroy; mReceiver acts only on found, bond-state
		// and discovery-finished events, and the other actions pass through unhandled.
		this.registerReceiver(mReceiver, filter);

		try {
			lstScanPrinter.setOnItemClickListener(mDeviceClickListener);
			lstPairedPrinter.setOnItemClickListener(mPairedDeviceClickListener);
		} catch (Exception e) {
			Toast.makeText(this, "蓝牙设备列表读取异常：" + e, Toast.LENGTH_LONG).show();
		}
		// The paired list starts hidden; closedown toggles it.
		lstPairedPrinter.setVisibility(View.GONE);
	}

	@Override
	protected void setUpData() {

	}

	public void back(View view) {
		finish();
	}

	public void closedown(View view) {
		if (lstPairedPrinter.getVisibility() == View.VISIBLE) {
			lstPairedPrinter.setVisibility(View.GONE);
		} else {
			lstPairedPrinter.setVisibility(View.VISIBLE);
		}
	}

	public AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Cancel discovery because it's costly and we're about to connect
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}

			// Entries are "name|address" separated by commas
			String[] strDeviceInfo;
			// split drops the trailing empty piece, so
			// "P1|00:11:22:33:44:55,P2|66:77:88:99:AA:BB," gives two entries and row 1 maps to the
			// P2 entry.
			strDeviceInfo = strDeviceResultList.split(",");
			// Stored in a field so the worker thread below can read the chosen entry.
			info = strDeviceInfo[position];
			if (strDeviceInfo[0].length() == 0) {
				return;
			}
			showPopupWindow(layout_background);
			// Connecting runs on a worker. Looper.prepare gives it a message queue, and
			// Looper.loop runs that queue until it is empty.
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						try {
							ConnectDivice(info);
						} catch (Exception e) {
							popupWindow.dismiss();
						}
						// Quitting first lets loop() run what ConnectDivice posted, then end the thread.
						Looper.myLooper().quitSafely();
						Looper.loop();// Enter the loop
					} catch (Exception e) {
						popupWindow.dismiss();
					}
				}
			}.start();


		}
	};
	public String info = "";
	public AdapterView.OnItemClickListener mPairedDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Cancel discovery because it's costly and we're about to connect
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}

			// Entries are "name|address" separated by commas
			String[] strDeviceInfo;
			// With no paired imaging device the only row is the placeholder text and this string
			// is empty, so the split gives [""] and the tap returns here without connecting.
			strDeviceInfo = strPairedResultList.split(",");
			info = strDeviceInfo[position];
			if (strDeviceInfo[0].length() == 0) {
				return;
			}
			showPopupWindow(layout_background);
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						try {
							ConnectDivice(info);
						} catch (Exception e) {
							popupWindow.dismiss();
						}
						Looper.myLooper().quitSafely();
						Looper.loop();// Enter the loop
					} catch (Exception e) {
						popupWindow.dismiss();
					}
				}
			}.start();
		}
	};
	private String TAG = "Activity_Scan_Devices";

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			// Discovery is adapter-wide and keeps running after the screen closes unless
			// cancelled.
			mBtAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	public void doDiscovery() {
		// Runs on the main thread, including the retry sleeps below.
		setProgressBarIndeterminateVisibility(true);
		setTitle("设备扫描中......");

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		scan_image.setVisibility(View.VISIBLE);
		Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		operatingAnim.setInterpolator(new LinearInterpolator());
		// Five repeats give six turns of four seconds, so the icon spins for up to 24 seconds
		// unless the discovery-finished broadcast clears it earlier.
		operatingAnim.setRepeatCount(5);
		operatingAnim.setFillAfter(true);
		operatingAnim.setDuration(4000);
		scan_image.startAnimation(operatingAnim);

		// startDiscovery is called up to six times: each of the first five failures logs and waits
		// 100 ms, and the sixth failure ends the loop without an error to the caller.
		for (int i = 0; !mBtAdapter.startDiscovery(); i++) {
			if (i >= 5) {
				break;
			}
			Log.e("BlueTooth", "扫描尝试失败");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The BroadcastReceiver that listens for discovered devices and
	 * changes the title when discovery is finished
	 */
	public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// When discovery finds a device
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					BluetoothClass mBluetoothClass = device.getBluetoothClass();
					// Only devices whose major class is imaging, the class printers report, are
					// listed.
					if (mBluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
						String Info = device.getName() + "|" + device.getAddress() + ",";
						// Dedup is on the exact "name|address," text, so a device reported twice
						// in one scan adds a single row; a null name becomes "null" in both
						// strings.
						if (strDeviceList.indexOf(Info) == -1) {
							strDeviceList = strDeviceList + device.getName() + "|" + device.getAddress() + ",";
							mNewDevicesArrayAdapter
									.add(device.getName() + "\n" + device.getAddress());
							strDeviceResultList = strDeviceResultList + Info;
							intDeviceCount++;
							txtScanTitle.setText("已找到 " + intDeviceCount + " 台打印机");
						}
					}
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Bond changes are only logged; they do not update either list.
					switch (device.getBondState()) {
						case BluetoothDevice.BOND_BONDING:
							Log.d("BlueToothTestActivity", "正在配对......");
							break;
						case BluetoothDevice.BOND_BONDED:
							Log.d("BlueToothTestActivity", "完成配对");
							break;
						case BluetoothDevice.BOND_NONE:
							Log.d("BlueToothTestActivity", "取消配对");
						default:
							break;
					}
				} else
					// When discovery is finished, change the Activity title
					if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						setProgressBarIndeterminateVisibility(false);
						setTitle("设备列表");
						scan_image.clearAnimation();
						scan_image.setVisibility(View.GONE);
					}
			} catch (Exception ex) {
				// Any failure in one broadcast is logged and the receiver keeps handling later
				// ones.
				Log.e(TAG, "蓝牙广播处理异常", ex);
			}
		}
	};

	/**
	 * Connection to the Bluetooth printer
	 *
	 * @param :Printer name, address
	 */
	private void ConnectDivice(String strInfo) {
		try {
			// Name is the text before the first "|", and the address is the last 17 characters,
			// the length of a colon-separated MAC; "P1|00:11:22:33:44:55" gives "P1" and
			// "00:11:22:33:44:55".
			String strName = strInfo.substring(0, strInfo.indexOf("|"));
			String strAddress = strInfo.substring(strInfo.length() - 17);
			int iResult;
			DeviceName = strName;
			DeviceAddress = strAddress;
			// An address without colons is treated as a failed connection, posting -1.
			if (strAddress.contains(":")) {
				HPRTPrinterHelper ptp = new HPRTPrinterHelper(thisCon, "");
				BTOperator.isShake = false;
				iResult = HPRTPrinterHelper.PortOpen("Bluetooth," + strAddress);

				Message message = new Message();
				message.arg1 = iResult;
				// handler was created on the main thread, so the result is processed there even
				// though this runs on the worker.
				handler.sendMessage(message);

			} else {
				Message message = new Message();
				message.arg1 = -1;
				handler.sendMessage(message);
			}
		} catch (Exception ex) {
			// A connection that threw is a failed one.
			Message message = new Message();
			message.arg1 = -1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Opens the download screen after connecting
	 */
	private void Result() {
		// finish removes this screen, so going back from Download does not return to the device
		// list.
		Intent intent = new Intent();
		intent.setClass(this, Download.class);
		startActivity(intent);
		finish();
	}

	public void ShowMessageDialog(String strTitle, String strContent) {
		try {
			new AlertDialog.Builder(this)
					.setTitle(strTitle)
					.setMessage(strContent)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Return to the paired devices
	 * 
	 * @return List<String>
	 */
	public List<String> getPairedData() {
		// Entries are appended to strPairedResultList without resetting it; setUpView is its only
		// caller here.
		List<String> strPairedDevices = new ArrayList<String>();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBtAdapter = mBluetoothAdapter;
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
			int intCount = 0;
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				// Add the name and address to an array adapter to show in a
				// ListView
				BluetoothClass mBluetoothClass = device.getBluetoothClass();
				if (mBluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
					String Info = device.getName() + "|" + device.getAddress() + ",";
					if (strDisplayMAC.equals("是")) {
						strPairedDevices.add(device.getName());
						strPairedResultList = strPairedResultList + Info;
					} else {
						strPairedDevices.add(device.getName() + "\n" + device.getAddress());
						strPairedResultList = strPairedResultList + Info;
					}

					intCount++;
				}
			}

			// A placeholder row is shown when no paired device is an imaging device, and the
			// paired title keeps its "0" text.
			if (strPairedDevices.size() == 0) {
				strPairedDevices.add("没有已配对打印机信息");
			} else {
				txtPairedTitle.setText("已配对 " + intCount + " 台打印机");
			}

		} else {
			String noDevices = "没有已配对打印机信息";
			strPairedDevices.add(noDevices);
		}
		return strPairedDevices;
	}

	/**
	 * Any result closes the popup; 0 opens Download, -1 shows the failure dialog, and other
	 * PortOpen codes only close the popup.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closePopupWindow();
			switch (msg.arg1) {
				case -1:
					ShowMessageDialog("提示","连接失败");
					break;
				case 0:
					Result();
					break;
			}
		}
	};

	private void showPopupWindow(View mainView) {  

		// 加载popupWindow的布局文件  

		View contentView=LayoutInflater.from(thisCon).inflate(R.layout.pop_window, null);
		// The popup fills the screen and is focusable, so it takes touches until a connection
		// result closes it.
		popupWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);

		ImageView waitImage = contentView.findViewById(R.id.pop_wart_image);  

		//动画效果.  
		Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  
				0.5f);
		operatingAnim.setInterpolator(new LinearInterpolator());
		// Ten repeats give eleven four-second turns, about 44 seconds of spinning.
		operatingAnim.setRepeatCount(10);
		operatingAnim.setFillAfter(true);
		operatingAnim.setDuration(4000);
		waitImage.startAnimation(operatingAnim);  

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.update();	
		popupWindow.showAsDropDown(mainView);  
	}  

	private void closePopupWindow() {
		// The null and showing checks let handler call this even when the popup never opened or a
		// worker catch already dismissed it.
		if (popupWindow != null && popupWindow.isShowing()) {  
			popupWindow.dismiss();  
		}
	}  
}
