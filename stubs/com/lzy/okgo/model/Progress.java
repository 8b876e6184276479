/*
 * Stand-in for OkGo's download progress (OkGo is not served here).
 */
package com.lzy.okgo.model;

public class Progress {
    /**
     * 0 to 1
     */
    public float fraction;
}
