/*
 * Immutable share payload, set once in the constructor: title, text, image path, optional
 * thumbnail and link. ShareUtils sends it to WeChat or Weibo.
 */
package com.ev123.share;

import android.graphics.Bitmap;

public class ShareEntity {
    public final String title;
    public final String content;
    public final String imgPath;
    public final Bitmap thumb;
    public final String url;

    public ShareEntity(String title, String content, String imgPath, Bitmap thumb, String url) {
        this.title = title;
        this.content = content;
        this.imgPath = imgPath;
        this.thumb = thumb;
        this.url = url;
    }
}
