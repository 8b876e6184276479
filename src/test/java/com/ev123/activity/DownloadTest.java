/*
 * Exercises the page's file helpers against a local MockWebServer: downloads are stored under
 * external storage by file type, media files are announced to the media scanner, image saves land
 * in downimg, and the file chooser hands the picked URI back to the page. Downloads finish
 * asynchronously, so helpers wait with await() until a toast or a new alert dialog reports the
 * outcome, then read that text.
 */
package com.ev123.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {

    /**
     * True when any broadcast sent so far asked the media scanner to scan exactly this file's Uri.
     */
    private static boolean scanned(File file) {
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        return broadcasts.stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && Uri.fromFile(file).equals(i.getData()));
    }

    /**
     * Toasts are reset and the dialog count is recorded before the call, so only new outcomes
     * count. It waits until a toast appears or the shown-dialog count grows by more than one, then
     * returns the toast text if there is one, otherwise the latest alert dialog's message.
     */
    private String download(String url) throws InterruptedException {
        ShadowToast.reset();
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        js.downLoadFile(url);
        await(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getShownDialogs().size() > dialogs + 1);
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void downloadsArePlacedByTypeAndMediaFormatsAreScanned() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in order: a.jpg gets "picture", b.pdf gets "document", and
            // c.pdf gets a 404.
            server.enqueue(new MockResponse().setBody("picture"));
            server.enqueue(new MockResponse().setBody("document"));
            server.enqueue(new MockResponse().setResponseCode(404));
            start();
            File sdcard = Environment.getExternalStorageDirectory();
            // A .jpg goes to DCIM/Camera, and the message shows the path relative to external
            // storage after a newline.
            assertEquals("文件下载完成,文件保存在\n/DCIM/Camera/a.jpg", download(server.url("/files/a.jpg").toString()));
            File picture = new File(sdcard, "DCIM/Camera/a.jpg");
            assertTrue(picture.isFile());
            assertTrue(scanned(picture));

            // After "pdf, doc" is added as media formats, the pdf is stored in the app's folder
            // and scanned. Its length of 8 equals the bytes of "document".
            js.addMediaFormat("pdf, doc");
            assertEquals("文件下载完成,文件保存在\n/dlszywz1875944/b.pdf", download(server.url("/files/b.pdf").toString()));
            File document = new File(sdcard, "dlszywz1875944/b.pdf");
            assertEquals(8, document.length());
            assertTrue(scanned(document));

            // The 404 response yields the error text, reported by toast or dialog.
            assertEquals("下载出错,请重试!", download(server.url("/files/c.pdf").toString()));
        }
    }

    @Test
    public void imageDownIsSavedUnderDownimgAndAnEmptyUrlIsIgnored() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            Buffer png = new Buffer();
            // An 8×8 PNG is encoded with ImageIO so the served body is a real decodable image.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png.outputStream());
            server.enqueue(new MockResponse().setBody(png));
            start();
            File downimg = new File(Environment.getExternalStorageDirectory(), "downimg");
            // An empty URL creates no downimg folder and shows no toast.
            js.onImgDown("");
            idle();
            assertFalse(downimg.exists());
            assertNull(ShadowToast.getTextOfLatestToast());

            js.onImgDown(server.url("/img/p.png").toString());
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("图片已保存在相册中", ShadowToast.getTextOfLatestToast());
            // Exactly one file is written for the single image.
            assertEquals(1, downimg.listFiles().length);
        }
    }

    @Test
    public void pageFileChooserGetsThePickedFile() {
        start();
        Uri[][] picked = {null};
        // The callback stores the Uri array it receives. The chooser result's data arrives as a
        // single-element array.
        shadowOf(activity.wv).getWebChromeClient().onShowFileChooser(activity.wv, uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
