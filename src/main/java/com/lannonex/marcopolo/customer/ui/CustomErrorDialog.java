/*
 * Shows a themed dialog with a title, an HTML-formatted message, a close control and an OK button.
 * All views are bound in the constructor, so the setters work before show(). Only OK reports back,
 * calling the optional listener and then dismissing; the close control dismisses without notifying
 * it.
 */
package com.lannonex.marcopolo.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.R;

public class CustomErrorDialog extends Dialog{
	
	private OnOkListener mListener;
	private final TextView mMessageView;
	private final TextView mTitleView;
	
	public CustomErrorDialog(Context context) {
		super(context, R.style.CustomDlgTheme);
		setContentView(R.layout.custom_dialog);
		mMessageView = ((TextView)findViewById(R.id.message));
		mTitleView = ((TextView)findViewById(R.id.title));
		findViewById(R.id.custom_dlg_close)
			.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		findViewById(R.id.ok)
	    	.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					if(mListener!=null)
						mListener.onOk();
					dismiss();
				}
			
			});
		
	}
	
	public interface OnOkListener {
		void onOk();
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	/**
	 * The text is parsed as HTML, so tags such as <b> render as formatting and literal angle
	 * brackets in plain text must be escaped.
	 */
	public void setMessage(String message) {
		mMessageView.setText(Html.fromHtml(message));
	}
	
	public void setOnOkListener(OnOkListener listener) {
		mListener = listener;
	}
	
}
