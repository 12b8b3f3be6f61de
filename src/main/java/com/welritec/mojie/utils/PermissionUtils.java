/*
 * Each public helper passes its permissions, request code and denial text to checkPermission,
 * which returns true only when every permission is already granted. Otherwise it either asks the
 * system, whose answer comes later in the Activity's onRequestPermissionsResult under the matching
 * request code, or, when StrUtils.canApplyPermission refuses for the first permission's name, only
 * shows the toast. A false return therefore means the caller must wait for that callback or give
 * up, not that the user said no.
 */
package com.welritec.mojie.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限申请。已授权返回 true；未授权时申请权限并返回 false。
 * 用户拒绝后（拒绝时间以权限名为 key 记在 SPUtil 中）两天内不再弹出申请，只提示。
 * 请求码：1001 相机，1002 存储，1003 电话状态，1041 定位
 */
public class PermissionUtils {

    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_STORAGE = 1002;
    public static final int REQUEST_PHONE_STATE = 1003;
    public static final int REQUEST_LOCATION = 1041;

    /**
     * 电话状态权限
     */
    public static boolean phoneStatePermission(Activity activity) {
        return checkPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_PHONE_STATE, StrUtils.getLanguage("apply_phone_state_permission"));
    }

    /**
     * 存储权限
     */
    public static boolean storagePermission(Activity activity) {
        return storagePermission(activity, StrUtils.getLanguage("apply_file_permission"));
    }

    /**
     * 存储权限，deniedMsg 为两天内被拒绝时的提示
     */
    public static boolean storagePermission(Activity activity, String deniedMsg) {
        // Both storage permissions share one request and one denial record, keyed by
        // READ_EXTERNAL_STORAGE.
        return checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE, deniedMsg);
    }

    /**
     * 定位权限
     */
    public static boolean locationPermission(Activity activity) {
        // Both location permissions share one request and one denial record, keyed by
        // ACCESS_FINE_LOCATION.
        return checkPermission(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION, StrUtils.getLanguage("apply_location_permission"));
    }

    /**
     * 相机权限
     */
    public static boolean cameraPermission(Activity activity) {
        return checkPermission(activity, new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA, StrUtils.getLanguage("apply_camera_permission"));
    }

    /**
     * permissions[0] 是记录拒绝时间的 key（与 onRequestPermissionsResult 中写入的一致）
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode, String deniedMsg) {
        boolean granted = true;
        // Stops at the first missing permission, but the whole array is requested below, including
        // any already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            return true;
        }
        // permissions[0] always exists here, because an empty array leaves granted true and has
        // already returned.
        if (StrUtils.canApplyPermission(permissions[0])) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // No request is made on this path, so no result callback follows.
            Toast.makeText(activity, deniedMsg, Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
