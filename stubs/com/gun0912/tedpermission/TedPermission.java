/*
 * Stand-in for TedPermission 2.x, whose API the app calls and which is not served in that form: a
 * small working replacement with the called members only. See the README.
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String deniedTitle;
        private String deniedMessage;
        private String settingButtonText;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** The rationale goes with a system request, which this stand-in does not make. */
        public Builder setRationaleTitle(String title) {
            return this;
        }

        public Builder setRationaleMessage(String message) {
            return this;
        }

        public Builder setDeniedTitle(String title) {
            deniedTitle = title;
            return this;
        }

        public Builder setDeniedMessage(String message) {
            deniedMessage = message;
            return this;
        }

        public Builder setGotoSettingButtonText(String text) {
            settingButtonText = text;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Granted when every permission is held; else the denied message, and the missing ones. */
        public void check() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            new AlertDialog.Builder(context)
                    .setTitle(deniedTitle)
                    .setMessage(deniedMessage)
                    .setPositiveButton(settingButtonText, (dialog, which) -> context.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            listener.onPermissionDenied(denied);
        }
    }
}
