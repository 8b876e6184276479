/*
 * Scans QR codes and uploads camera pictures through the page's ev123: links. CaptureActivity is
 * run for real, and its camera result is a bitmap holding a ZXing-encoded code. Camera pictures
 * are compressed to compress.jpg and posted to upFileURL on a MockWebServer, whose JSON url is
 * then loaded. A stub media provider lets the camera path get a content Uri.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dlszywz1875944.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

public class ScanUploadTest extends AppTest {
    /**
     * Granting all of these lets scan and camera links skip the permission request.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};

    /**
     * Renders text as a 200×200 QR bitmap pixel by pixel, black where ZXing's matrix is set and
     * white elsewhere.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The page's scan, answered by CaptureActivity with a camera picture of the given QR code. */
    private void scan(String text) throws Exception {
        // The ev123:qrcode link must start CaptureActivity for a result.
        shadowOf(activity.wv).getWebViewClient().shouldOverrideUrlLoading(activity.wv, "ev123:qrcode");
        Intent captureIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), captureIntent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup().get();
        // CaptureActivity starts the camera. Its result holds the QR bitmap in "data", and
        // CaptureActivity finishes and passes its own result back to the browsing activity.
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", qr(text)));
        assertTrue(capture.isFinishing());
        shadowOf(activity).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannedPortalAddressLoadsAndOtherTextIsRefused() throws Exception {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        start();
        // Scanned URL text is loaded as is.
        scan("http://portal-one.example/shop/1");
        assertEquals("http://portal-one.example/shop/1", loaded());
        // Text that is not a URL shows a toast and keeps the previous page.
        scan("hello");
        assertEquals("二维码无效", toast());
        assertEquals("http://portal-one.example/shop/1", loaded());
    }

    @Test
    public void missingPermissionsAreAskedAndRefusalToasts() {
        start();
        // Without permissions, the tips toast shows and a request with code 8 is made.
        shadowOf(activity.wv).getWebViewClient().shouldOverrideUrlLoading(activity.wv, "ev123:qrcode");
        assertEquals(activity.getString(R.string.tips_permission), toast());
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial toasts the permission message. A grant starts CaptureActivity.
        activity.onRequestPermissionsResult(8, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission), toast());
        activity.onRequestPermissionsResult(8, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPictureIsCompressedUploadedAndItsPageLoads() throws Exception {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // Storage is marked mounted so the camera path can write its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (MockWebServer server = new MockWebServer()) {
            // One upload response per camera round, each giving the URL to load.
            server.enqueue(new MockResponse().setBody("{\"res\":1,\"url\":\"http://www.client-site.example/mx/photo\"}"));
            server.enqueue(new MockResponse().setBody("{\"res\":1,\"url\":\"http://www.client-site.example/mx/photo2\"}"));
            // Robolectric's media provider refuses the file path that the camera is given (a legacy-storage app's right)
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
                // insert returns id 1 on the given Uri so the camera intent gets a content Uri.
                // The other methods do nothing.
                public boolean onCreate() { return true; }
                public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
                public String getType(Uri uri) { return null; }
                public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
                public int delete(Uri uri, String s, String[] a) { return 0; }
                public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            });
            start();
            // Set after start() and still reached by the upload, as the request taken from the
            // server shows.
            settings().configProperties.setProperty("upFileURL", server.url("/upfile").toString());
            shadowOf(activity.wv).getWebViewClient().shouldOverrideUrlLoading(activity.wv, "ev123:camera");
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)));
            await(() -> "http://www.client-site.example/mx/photo".equals(loaded()));
            String upload = server.takeRequest().getBody().readUtf8();
            assertTrue(upload, upload.contains("filename=\"compress.jpg\""));
            assertEquals(1280, BitmapFactory.decodeFile(activity.compressPath + "/compress.jpg").getWidth());

            // a camera that writes the photo to the file it is given returns no data
            shadowOf(activity.wv).getWebViewClient().shouldOverrideUrlLoading(activity.wv, "ev123:camera");
            camera = shadowOf(activity).getNextStartedActivityForResult();
            // An 800×600 JPEG is written to imagePaths with no result data. Its compressed copy
            // keeps width 800, since it is already narrower than 1280.
            try (FileOutputStream photo = new FileOutputStream(activity.imagePaths)) {
                Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
            }
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
            await(() -> "http://www.client-site.example/mx/photo2".equals(loaded()));
            // The second request is taken only to drain the server queue.
            server.takeRequest();
            assertEquals(800, BitmapFactory.decodeFile(activity.compressPath + "/compress.jpg").getWidth());
        }
    }
}
