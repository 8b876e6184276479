/*
 * Read-only holder for a multi-image share whose fields match the JSON keys imgurls and desc; it
 * has no setters.
 */
package com.ev123.bean;

import java.util.List;

/**
 * 多图分享: {"imgurls":[...],"desc":"..."}
 */
public class ShareImageBean {
    private List<String> imgurls;
    private String desc;

    public List<String> getImgurls() {
        return imgurls;
    }

    public String getDesc() {
        return desc;
    }
}
