/*
 * Stand-in for TedPermission 2.x, whose API the app calls and which is not served in that form: a
 * small working replacement with the called members only. See the README.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
