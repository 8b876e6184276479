/*
 * Screen shown while the network is down. The retry button checks connectivity again and finishes
 * with RESULT_OK once any connection exists; otherwise it shows a toast and stays.
 */
package com.ev123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dlszywz1875944.R;
import com.ev123.util.NetworkUtil;

/**
 * 网络不可用页面
 */
public class NetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is NetworkUtil's value for no connected network; mobile (0) and Wi-Fi (1)
                // both count as back online.
                if (NetworkUtil.getNetWorkState(NetActivity.this) != -1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(NetActivity.this, "网络仍不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
