/*
 * Scans a QR code from a camera photo. onCreate asks a camera app for a picture. onActivityResult
 * takes the bitmap the camera returns in the data extra, decodes it with ZXing and returns the
 * text under SCAN_RESULT. Any failure ends in RESULT_CANCELED with a toast.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.controller.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码: 相机拍照后识别二维码, 结果放在 SCAN_RESULT
 */
public class CaptureActivity extends Activity {
    private static final int REQ_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after a recreate the earlier camera request is still pending and
        // its result will arrive here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // When no output URI is given, the camera puts a small preview bitmap in the data
            // extra; anything else leaves text null.
            Object bitmap = data.getExtras().get("data");
            if (bitmap instanceof Bitmap) {
                text = decode((Bitmap) bitmap);
            }
        }
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        }
        finish();
    }

    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the ARGB pixels row by row, with a stride of width, into the array that
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Throwable e) {
            // Any decode error, including finding no code, becomes null, which the caller reports
            // as cancelled.
            Log.e(e);
            return null;
        }
    }
}
