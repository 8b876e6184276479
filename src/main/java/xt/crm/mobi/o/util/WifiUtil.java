/*
 * Returns ok when NetworkUtil sees any connected network, otherwise a message saying there is no
 * network connection.
 */
package xt.crm.mobi.o.util;

import android.content.Context;

import com.ev123.util.NetworkUtil;

public class WifiUtil {

    /**
     * 有网络连接时返回 "ok", 否则返回原因
     */
    public static String HttpTest(Context context) {
        return NetworkUtil.getNetWorkState(context) == -1 ? "没有网络连接" : "ok";
    }
}
