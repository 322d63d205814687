/*
 * Replaces the stock progress dialog with a translucent, title-less one that shows a frame
 * animation and a message. onCreate builds the view and sets animation, and show() and dismiss()
 * start and stop that animation.
 */
package com.lannonex.marcopolo.customer.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.R;

public class CustomProgressDialog extends ProgressDialog {

    private AnimationDrawable animation;

    private String message;

    public CustomProgressDialog(Context context, String msg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        message = msg;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_progress_dialog);

        ImageView ivAnimation = (ImageView) findViewById(R.id.iv_custom_animations);

        ivAnimation.setImageResource(R.drawable.mybackground);

        animation = (AnimationDrawable) ivAnimation.getDrawable();

        TextView tvMessage = (TextView) findViewById(R.id.tv_custom_message);
        tvMessage.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show() because on first display that call triggers onCreate, which
        // is what assigns animation.
        animation.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animation.stop();
    }
}
