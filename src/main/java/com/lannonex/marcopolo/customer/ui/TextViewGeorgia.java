/*
 * Supplies Georgia font files to TextViewWithFont: the italic file for exactly Typeface.ITALIC and
 * the regular file for every other style, including BOLD and BOLD_ITALIC.
 */
package com.lannonex.marcopolo.customer.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewGeorgia extends TextViewWithFont {

	public TextViewGeorgia(Context context) {
		super(context);
	}

	public TextViewGeorgia(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewGeorgia(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getTypefaceAssetPathByStyle(int style) {
		switch (style) {
		case Typeface.ITALIC:
			return "fonts/Georgia Italic.ttf";
		}
		
		return "fonts/Georgia.ttf";
	}

}
