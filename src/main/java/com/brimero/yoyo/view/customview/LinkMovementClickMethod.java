/*
 * Makes links in a TextView react to touch. On press, the span under the finger is selected; on
 * release, it is clicked only if the press was shorter than the long-press timeout. Touches that
 * miss every span clear the selection and go on to LinkMovementMethod. One shared instance is
 * handed out by getInstance.
 */
package com.brimero.yoyo.view.customview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod that clicks a span only for a short tap, so that a long press on the
 * TextView (its own long-click listener) does not also click the span under the finger.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod sInstance;

    /**
     * Created on the first call and reused after that, since the class keeps no per-widget state.
     */
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Moves the touch from view coordinates into layout coordinates by taking off padding
            // and adding scroll: a tap at x=50 with 10 px left padding and scrollX 0 lands at
            // layout x=40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        Selection.removeSelection(buffer);
                        // Press duration against the long-press timeout: a 300 ms press under a
                        // 500 ms timeout clicks, while a longer hold leaves the gesture to the
                        // widget's long-click handling.
                        if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                            links[0].onClick(widget);
                        }
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    // Consuming both DOWN and UP on a span keeps the superclass from seeing them
                    // and clicking the span a second time.
                    return true;
                }
            }
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
