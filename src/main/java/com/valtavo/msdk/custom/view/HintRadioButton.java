/*
 * Radio button that can paint a red badge dot near its top-right corner, on top of the normal
 * button drawing. isShowBadge only stores a flag, which onDraw reads each time it paints.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HintRadioButton extends RadioButton {
    private Paint mPaint;//画笔
    private float mRadius = 12;//半径
    private float pointX = mRadius;
    private float pointY = mRadius;
    private boolean mIsShowBadge = false; //是否显示小红点

    public HintRadioButton(Context context) {
        super(context);
        init();
    }

    public HintRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HintRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the badge is off the circle is still drawn, but with transparent paint, so it
        // leaves no visible mark.
        if (mIsShowBadge) {
            mPaint.setColor(Color.RED);
        } else {
            mPaint.setColor(Color.TRANSPARENT);
        }
        mPaint.setAntiAlias(true);    // 消除锯齿
        // The center sits mRadius + 5 px in from the right edge and pointY + 5 px down: with width
        // 100 and radius 12 the dot is centered at (83, 17).
        canvas.drawCircle(getWidth() - mRadius - 5, pointY + 5, mRadius, mPaint);
        invalidate();
    }

    public void isShowBadge(boolean isNeed) {
        mIsShowBadge = isNeed;
    }
}
