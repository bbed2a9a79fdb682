/*
 * On Android 6.0 (M) and up, calls permit when permissionName is granted and otherwise requests
 * permissionList. Below M it calls pass, since permissions are granted at install.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {


    public static void checkPermission(Activity activity, String permissionName, String[] permissionList,Callback callback){
        /*先判断动态权限*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
            switch (hasPermission) {
                case PackageManager.PERMISSION_GRANTED:
                    callback.permit();
                    break;

                default:
                    // The callback is not called on this path; the grant result arrives in the
                    // Activity's onRequestPermissionsResult with request code 100.
                    ActivityCompat.requestPermissions(activity, permissionList, 100);
                    break;
            }
        } else {
            callback.pass();
        }
    }


    /*
    * callback has permission or not;
    * */
    public interface Callback {

        /*权限已开放*/
        void permit();
        /*无需动态申请权限*/
        void pass();
    }
}
