/*
 * Finds Bluetooth printers for the UI through one process-wide instance tied to the latest
 * Context. getPairedData starts the flow: it lists bonded devices, then registers a broadcast
 * receiver and either switches the adapter on or starts discovery. Unbonded devices of the imaging
 * class are reported once each, as "name\naddress", through the static bluemassage callback. The
 * end of discovery is reported through Scanend. The receiver calls both callbacks directly, so
 * they must be set before discovery runs, and closeBuleScan stops discovery and unregisters the
 * receiver.
 */
package download.hprt.com.hprtdownload.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class bluetooth  {
    //蓝牙工具类
    Context mContext;//上下文
    BluetoothAdapter mBtAdapter;
    /**
     * Static so the listeners outlive the instance that getbluetooth replaces when the context
     * changes.
     */
    public static bluemassage mBlue;
    public static Scanend mSca;
    public static bluetooth mbluetooth;
    /**
     * Null whenever no receiver is registered, so that registration happens at most once per
     * instance.
     */
    BluetoothReceiver bluetoothReceiver;
    /**
     * Addresses already reported in the current scan. It is recreated by each initBlueTooth, so a
     * new scan reports every device again.
     */
    public ArrayList<String> strAddressList;

    private bluetooth(Context context) {
        this.mContext = context;
    }

    /**
     * The helper works for the context of the latest call; a new context takes over from the old
     * one, whose receiver is unregistered.
     */
    public static bluetooth getbluetooth(Context context) {
        // Contexts are compared by reference, so the same Activity keeps its instance and its
        // registered receiver.
        if (mbluetooth == null) {
            //new 对象
            mbluetooth = new bluetooth(context);
        } else if (mbluetooth.mContext != context) {
            // The old receiver is unregistered first so it is not left registered on the context
            // being replaced.
            mbluetooth.unregisterBluetooth();
            mbluetooth = new bluetooth(context);
        }
        return mbluetooth;
    }

    //查询蓝牙配对列表
    public List<String> getPairedData() {
        // Every call also resets the found-address list, registers the receiver and enables
        // Bluetooth or starts discovery.
        initBlueTooth();
        List<String> data = new ArrayList<>();//蓝牙配对列表的名称和地址字符串组
        // A device without Bluetooth has no adapter, and so no paired devices.
        Set<BluetoothDevice> pairedDevices = mBtAdapter == null ? Collections.<BluetoothDevice>emptySet()
                : mBtAdapter.getBondedDevices();//返回配对设备的组集合
        // With no bonded devices the list holds one placeholder entry, so the caller always gets
        // at least one item.
        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {


                data.add(device.getName() + "\n" + device.getAddress());

            }
        } else {
            data.add("无配对打印机");
        }
        return data;
    }

    public void initBlueTooth() {
        //初始化蓝牙连接
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();//获取默认的蓝牙适配器
        strAddressList = new ArrayList<String>();//声明蓝牙存储容器
        //适配6.0的动态权限获取
        checkBluetoothPermission();
        // The receiver is registered before enabling, so the STATE_ON broadcast is received and
        // btStateChanged can start discovery.
        registerBluetooth();//蓝牙注册

        if (mBtAdapter == null) {
            return;
        } else {
            if (!mBtAdapter.isEnabled()) {//如果非打开状态，则打开蓝牙
                // Enabling completes asynchronously, so discovery is not started here but when
                // STATE_ON arrives.
                mBtAdapter.enable();
            } else {
                Log.e("TAG", "开启搜索");
                mBtAdapter.startDiscovery();//自动开始搜索储存到集合中去
            }
        }
    }

    public void registerBluetooth() {
        try {
            if (bluetoothReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);// 蓝牙配对请求的广播
                intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 蓝牙扫描模式改变的广播
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                bluetoothReceiver = new bluetooth.BluetoothReceiver();
                mContext.registerReceiver(bluetoothReceiver, intentFilter);
            } else {

                Log.d("TAG", "蓝牙监听已存在");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes each broadcast by its action string to the matching handler.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                btStateChanged(intent);
            }
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                Log.d("TAG", "蓝牙搜索开启");
                //发现设备广播
                btFound(intent);
            }
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

            }
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d("TAG", "蓝牙扫描结束");
                // Tells the Scanend listener that the scan has finished.
                mSca.getScanend();

            }
        }
    }

    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验是否已具有模糊定位权限
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The grant result is delivered to that Activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            } else {
                //具有权限

            }
        } else {
            //系统不高于6.0直接执行
        }
    }

    private void btStateChanged(Intent intent) {
        // A missing extra yields ERROR, which matches no case and is ignored.
        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (blueState) {
            case BluetoothAdapter.STATE_TURNING_ON://蓝牙正在开启
                Log.d("TAG", "STATE_TURNING_ON 手机蓝牙正在开启");
                break;
            case BluetoothAdapter.STATE_ON://蓝牙已经打开
                // Completes the enable path that initBlueTooth started when the adapter was off.
                mBtAdapter.startDiscovery();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF://蓝牙正在关闭
                Log.d("TAG", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                break;
            case BluetoothAdapter.STATE_OFF://蓝牙已经关闭
                Log.d("TAG", "STATE_OFF 手机蓝牙关闭");
                break;
        }
    }


    private void btFound(Intent intent) {
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Bonded devices are skipped because getPairedData already lists them.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            BluetoothClass cls = bluetoothDevice.getBluetoothClass();
            if (cls.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {//只添加打印机节点
                // ACTION_FOUND can repeat for the same device, and checking the address keeps each
                // device to a single report.
                if (!strAddressList.contains(bluetoothDevice.getAddress())) {
                    strAddressList.add(bluetoothDevice.getAddress());
                    mBlue.getbulename(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                }
            }
        }
    }


    /**
     * Receives each newly found printer as "name\naddress".
     */
    public interface bluemassage {
        void getbulename(String device);
    }

    public static void setbluemassage(bluemassage mBlue) {
        bluetooth.mBlue = mBlue;
    }

    //关闭搜索也可用于再次搜索
    public void closeBuleScan() {
        // Checking for null covers devices with no adapter and calls made before initBlueTooth.
        if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
            Log.d("TAG", "关闭蓝牙搜索");
        }
        // Stops listening as well, and a later getPairedData registers the receiver again.
        unregisterBluetooth();
    }

    public void unregisterBluetooth() {
        try {
            if (bluetoothReceiver != null) {
                mContext.unregisterReceiver(bluetoothReceiver);
                // Cleared so that registerBluetooth can register a fresh receiver later.
                bluetoothReceiver = null;
                Log.e("TAG", "注销蓝牙广播");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called once discovery has finished.
     */
    public interface Scanend {
        void getScanend();
    }

    public static void setScanend(Scanend mSca) {
        bluetooth.mSca = mSca;
    }
}
