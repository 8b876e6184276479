/*
 * Loading dialog fragment that shows a tip text; setTips may be called before or after the view
 * exists.
 */
package com.ev123.customview;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dlszywz1875944.R;

/**
 * 加载中弹窗
 */
public class LoadingDialog extends DialogFragment {
    private TextView tvTips;
    /**
     * Starts empty and holds the latest tip, so onCreateView can apply a value set before the view
     * was inflated.
     */
    private String tips = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading, container, false);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
        tvTips.setText(tips);
        return view;
    }

    public void setTips(String tips) {
        this.tips = tips;
        if (tvTips != null) {
            tvTips.setText(tips);
        }
    }
}
