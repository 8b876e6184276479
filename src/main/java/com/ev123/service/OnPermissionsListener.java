/*
 * Outcome callback for a permission request: granted or denied.
 */
package com.ev123.service;

public interface OnPermissionsListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
