/*
 * Arranges visible children in rows of three: the first child of each row at the left edge, the
 * second centred and the third at the right edge. An optional gap from the rowGap attribute goes
 * between rows. onMeasure and onLayout walk the children the same way, skipping GONE ones and
 * counting only visible positions, so a hidden child moves later children into its slot. Each row
 * is as tall as its tallest child, and the view's height is the sum of the rows and the gaps
 * between them.
 */
package com.lannonex.marcopolo.customer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lannonex.marcopolo.customer.R;

public class ThreeColumnGridLayout extends LinearLayout {

    private static final String TAG = ThreeColumnGridLayout.class.getSimpleName();

    /**
     * The gap in pixels is added after each row. The compound assignments cast the sum back to
     * int, so a fractional part is dropped at each row: a 10.5 px gap after a 100 px row gives
     * 110.
     */
    private float mRowGapHeight;

    public ThreeColumnGridLayout(Context context) {
        super(context);
    }

    public ThreeColumnGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public ThreeColumnGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ThreeColumnGridLayout, 0, 0);

        try {
            // Defaults to no gap. The context-only constructor never reads it, so its gap stays 0.
            mRowGapHeight = typedArray.getDimension(R.styleable.ThreeColumnGridLayout_rowGap, 0.0f);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.d(TAG, "onMeasure() start, size = [" + widthSize + ", " + heightSize + "], mode = [" + modeToString(widthMode) + ", " + modeToString(heightMode) + "]");

        int topPosition = 0;
        int rowHeight = 0;


        int visibleItemPosition = 0;     // visual position(for wrapping)
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) continue;


            // Each child is measured UNSPECIFIED with the parent's size only as a hint, so
            // children choose their own width and height without being limited by the parent's
            // spec.
            measureChildInternal(visibleItemPosition, child, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                                                             MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
            // Cases 0 and 1 only raise the running row height. Case 2 closes the row: it adds that
            // height plus the gap to topPosition and resets the height.
            switch (visibleItemPosition % 3) {
                case 0:
                case 1:
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                    break;
                case 2:
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                    topPosition += (rowHeight + mRowGapHeight);

                    rowHeight = 0;
                    break;
            }
            visibleItemPosition++;
        }

        // A partial row of one or two items is closed after the last visible child.
        if (visibleItemPosition % 3 != 0) {
            topPosition += rowHeight + mRowGapHeight;
        }

        //reduce the last row_gap
        topPosition -= mRowGapHeight;

        // Example: five visible children with heights 100, 120, 90 then 80, 60 and a 10 px gap.
        // The first row ends at 130, the partial row adds 90 for 220, and removing the trailing
        // gap leaves 210 = 120 + 10 + 80.
        setMeasuredDimensionInternal(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                                     MeasureSpec.makeMeasureSpec(topPosition, MeasureSpec.EXACTLY));
    }


    private void setMeasuredDimensionInternal(int widthMeasure, int heightMeasure) {
        int widthMode = MeasureSpec.getMode(widthMeasure);
        int heightMode = MeasureSpec.getMode(heightMeasure);

        int widthSize = MeasureSpec.getSize(widthMeasure);
        int heightSize = MeasureSpec.getSize(heightMeasure);

        Log.d(TAG, "setMeasuredDimensionInternal(), size = [" + widthSize + ", " + heightSize + "], mode = [" + modeToString(widthMode) + ", " + modeToString(heightMode) + "]");

        setMeasuredDimension(widthMeasure, heightMeasure);
    }

    /**
     * Logs the spec and then measures the child; pos is used only in the log line.
     */
    private static void measureChildInternal(int pos, View child, int widthMeasure, int heightMeasure) {
        int widthMode = MeasureSpec.getMode(widthMeasure);
        int heightMode = MeasureSpec.getMode(heightMeasure);

        int widthSize = MeasureSpec.getSize(widthMeasure);
        int heightSize = MeasureSpec.getSize(heightMeasure);

        Log.d(TAG, "measureChildInternal(" + pos + "), size = [" + widthSize + ", " + heightSize + "], mode = [" + modeToString(widthMode) + ", " + modeToString(heightMode) + "]");


        child.measure(widthMeasure, heightMeasure);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int topPosition = 0;
        int rowHeight = 0;

        int frameX = 0;

        int visibleItemPos = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;


            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Example for a 300 px wide layout and an 80 px child: column 0 at x = 0, column 1 at
            // round(150 - 40) = 110, column 2 at 300 - 80 = 220.
            switch (visibleItemPos % 3) {
                case 0:
                    frameX = 0;
                    break;
                case 1:
                    frameX = Math.round(getMeasuredWidth() / 2.0f - childWidth / 2.0f);
                    break;
                case 2:
                    frameX = getMeasuredWidth() - childWidth;
                    break;
            }

            // Positions are relative to this view and ignore padding and the l, t, r, b arguments.
            // Each child keeps its measured size.
            setChildFrame(child, frameX, topPosition, childWidth, childHeight);

            // Rows advance exactly as in onMeasure, so child tops match the measured height. A
            // change to one loop needs the same change in the other.
            switch (visibleItemPos % 3) {
                case 0:
                case 1:
                    rowHeight = Math.max(rowHeight, childHeight);
                    break;
                case 2:
                    rowHeight = Math.max(rowHeight, childHeight);

                    topPosition += rowHeight + mRowGapHeight;
                    rowHeight = 0;
                    break;
            }

            visibleItemPos++;
        }
    }

    private static void setChildFrame(View child, int left, int top, int width, int height) {
        Log.d(TAG, "setChildFrame(), [" + left + ", " + top + ", " + width + ", " + height + "]");

        child.layout(left, top, left + width, top + height);
    }


    /**
     * Returns NONE for any value that is not one of the three MeasureSpec modes. It is used only
     * to build log text.
     */
    private static String modeToString(int mode) {
        String modeName = "NONE";
        switch(mode) {
            case MeasureSpec.AT_MOST:
                modeName = "AT_MOST";
                break;
            case MeasureSpec.EXACTLY:
                modeName = "EXACTLY";
                break;
            case MeasureSpec.UNSPECIFIED:
                modeName = "UNSPECIFIED";
                break;
        }
        return modeName;
    }
}
