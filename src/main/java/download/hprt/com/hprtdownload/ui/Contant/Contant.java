/*
 * Shared constants: two handler message codes, key strings, and the external storage root path,
 * which is read once when the class loads.
 */
package download.hprt.com.hprtdownload.ui.Contant;

import android.os.Environment;

public class Contant {
    public static final int HANDLER_CHACK_PRINT = 0;
    public static final int HANDLER_CHACK_UPDATA = 1;
    public static String FILEURL = Environment.getExternalStorageDirectory().getAbsolutePath();//文件路径
    public static String FILEURL_TAG = "fileurl";//文件路径
    public static String ISLOCAL_TAG = "localTag";
    public static final String ETHERNET_IP = "ETHERNET_IP";//以太网连接IP
}
