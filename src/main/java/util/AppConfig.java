package util;

import android.os.Environment;

import java.io.File;

/**
 * App settings.
 */
public class AppConfig {
    /**
     * The firmware server's address, ending in "/". A run points it elsewhere with
     * -Dhprt.server=http://127.0.0.1:PORT/
     */
    public static String getServer() {
        return System.getProperty("hprt.server", "http://files.example/");
    }

    /** The folder on external storage that downloads are written to; App creates it. */
    public static String INSIDE_PRODUCT_PATH;

    public static void init() {
        File folder = new File(Environment.getExternalStorageDirectory(), "HPRTDownload");
        folder.mkdirs();
        INSIDE_PRODUCT_PATH = folder.getAbsolutePath() + File.separator;
    }
}
