/*
 * Holds permission-name constants for phone state and camera and a per-permission result callback;
 * the private constructor blocks instantiation.
 */
package util;

import android.Manifest;

public class PermissionManager {

    static final public String READ_PHONE_STATUS = Manifest.permission.READ_PHONE_STATE;
    static final public String CAMERA = Manifest.permission.CAMERA;

    private PermissionManager() {
    }


    public interface Callback {

        /**
         * @param permissionName 权限名
         */
        void permit(String permissionName);

        void denied(String permissionName);

        void pass();
    }



}
