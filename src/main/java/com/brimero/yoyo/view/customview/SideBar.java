/*
 * Draws the 27 entries of LETTERS evenly down its height and maps a touch's y position to one of
 * them. While a finger is down, the strip gets a translucent tint and the touched letter is drawn
 * highlighted. Each time the letter under the finger changes, the listener is called and the
 * optional TextView shows that letter. Lifting or cancelling clears the highlight and hides the
 * TextView.
 */
package com.brimero.yoyo.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z and # strip beside a sorted list. Touching or sliding over it tells the listener
 * each letter reached and shows that letter in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter, or -1 for none; it also stops the listener from firing
     * twice for the same letter.
     */
    private int mChoose = -1;
    private boolean mTouching;
    private final Paint mPaint = new Paint();
    private final float mMaxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouching) {
            canvas.drawColor(0x33000000);
        }
        int height = getHeight();
        int width = getWidth();
        float singleHeight = (float) height / LETTERS.length;
        // Text is at most 12 sp and shrinks to 80% of a slot on short strips: a 540 px strip gives
        // 20 px slots and text of at most 16 px.
        mPaint.setTextSize(Math.min(mMaxTextSize, singleHeight * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of each slot, so letter i is drawn inside slot i.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Maps y to a slot: on a 540 px strip, y=110 gives 110 / 540 * 27 = 5.5, truncated to 5,
        // the letter F. Touches above or below the strip fall outside 0..26 and are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            // Returning true keeps the whole gesture here, and onTouchEvent is never reached
            // because super is not called.
            return true;
        }
        mTouching = true;
        // Fires only when the finger reaches a new slot, so sliding within one letter calls the
        // listener once.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        return true;
    }
}
