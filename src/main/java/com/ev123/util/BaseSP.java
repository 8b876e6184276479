/*
 * Wraps a Ctrler given at construction and keeps it in a private final field.
 */
package com.ev123.util;

import xt.crm.mobi.c.base.Ctrler;

public class BaseSP {
    private final Ctrler ctrler;

    public BaseSP(Ctrler ctrler) {
        this.ctrler = ctrler;
    }
}
