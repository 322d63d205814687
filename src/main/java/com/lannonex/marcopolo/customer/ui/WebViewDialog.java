/*
 * Shows the bundled privacy policy or terms page from the app assets in a title-less dialog with
 * close and agree buttons. The type passed in picks both the page and the title label. Agree sets
 * a flag and dismisses, and callers read it through isAgreed() after the dialog closes. Close
 * leaves the flag false.
 */
package com.lannonex.marcopolo.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.R;

public class WebViewDialog extends Dialog {

	public  enum WebViewDialogType {
		PP,
        TC;
	}
	
    private Context mContext;
    private boolean isAgreed;

    public boolean isAgreed() {
    	return isAgreed;
    }
    
    public WebViewDialog(final Context context, WebViewDialogType type) {
        super(context);

        mContext = context;

        isAgreed = false;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_webview_dialog);
        
        TextView tvTitle = (TextView) findViewById(R.id.tv_web_title);
        tvTitle.setText(type == WebViewDialogType.PP ? R.string.privacy_label : R.string.conditions_label);

        Button btn_close = (Button) findViewById(R.id.btn_web_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        final Button btn_agree = (Button) findViewById(R.id.btn_web_agree);
        btn_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isAgreed = true;
				dismiss();
			}
		});
        
        WebView wv = (WebView) findViewById(R.id.wv_web);
        wv.setWebViewClient(new WebViewClient() {
            @Override  
            public void onPageFinished(WebView view, String url) {
                // show the agree button once the page is loaded
            	btn_agree.setVisibility(View.VISIBLE);
            }  
        });
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Every type other than PP loads the terms page, the same rule that picks the title above.
        wv.loadUrl(type == WebViewDialogType.PP ? "file:///android_asset/PP.html" : "file:///android_asset/TC.html");

        // Clearing the decor view's background leaves no default window background behind the
        // layout's own views.
        getWindow().getDecorView().setBackgroundResource(0);
    }
}
