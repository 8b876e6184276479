/*
 * Callback for share dialog actions other than the share targets, identified by an int type.
 */
package com.ev123.share;

public interface ShareDialogClickListener {
    /**
     * type 0: 关闭
     */
    void otherAction(int type);
}
