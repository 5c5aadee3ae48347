/*
 * A touch-driven 3×3 dot grid on which the user drags across dots to draw an unlock pattern.
 * initView sets sizes from density and styled attributes, and onSizeChanged lays out dot and hit
 * rectangles from the view size. onTouchEvent grows a list of selected dot indices and reports it
 * to a PatternListener. onDraw renders connecting lines, the live line to the finger and the dots
 * from that same state. After each release the view disables itself for 700 ms, then clears the
 * selection and the error state.
 */
package com.app.aplication.locker.customComponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

public class ConnectPatternView extends View {
    /**
     * The callbacks run on the UI thread. Started fires when a press lands on a dot, detected
     * fires on release with indices in touch order, and cleared fires 700 ms later or on cancel.
     */
    public interface PatternListener {

        void onPatternStarted();

        void onPatternDetected(ArrayList<Integer> pattern);

        void onPatternCleared();
    }

    /**
     * Grid indices (row-major, 0 = top-left, 8 = bottom-right) that are drawn and can be hit;
     * chosen from dotCount in initView.
     */
    private int[] activeDots;
    private PatternListener listener;
    private boolean showPatternLine = true;

    private final int minConnected = 1;


    private int contentTop;
    private int contentLeft;
    private int contentRight;
    private int contentBottom;
    private int centerX;
    private int centerY;


    private int dotCount = 9;

    private int dotColor = Color.BLACK;

    private int lineColor = Color.LTGRAY;

    private int lineErrorColor = Color.LTGRAY;

    private int lineWidth = 7;

    private int dotRadius = 14;

    private int dotDiameter = dotRadius * 2;

    private int touchTolerance = 48;

    private int lineStyle = 1;

    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF touchRect = new RectF(); // (0,0,0,0) - empty rect, rect of last touch
    /**
     * Row-major 3×3 layout rectangles, built by computeDotRects once the size is known; the touch
     * and draw code index them by dot number.
     */
    private RectF[] dotRects = new RectF[9];

    private RectF[] hitRects = new RectF[9];
    /**
     * Fraction cut from each side of a dot rect to make its hit rect, so only the central 40% of
     * width and height registers: a 100 px dot gives a 40 px hit square.
     */
    float hitScale = 0.3f;

    /**
     * Dot indices in the order they were touched, each at most once; drawn as a polyline and
     * passed to the listener.
     */
    private ArrayList<Integer> selectedDots = new ArrayList<>();
    /**
     * Set from outside through setError, and reset by the delayed clear after release.
     */
    private boolean inError = false;


    private Drawable dotDrawable, selectedDrawable, errorDrawable;


    public ConnectPatternView(Context context) {
        super(context);
        initView(context, null);
    }


    public ConnectPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ConnectPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConnectPatternView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scaleFactor = metrics.density;

        // The base sizes are in dp. Compound assignment multiplies by density and truncates to
        // int, e.g. lineWidth 7 at density 2.0 becomes 14 px. These scaled values are the defaults
        // that the styled attributes below may override.
        lineWidth *= scaleFactor;
        dotRadius *= scaleFactor;
        dotDiameter *= scaleFactor;
        touchTolerance *= scaleFactor;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConnectPatternView);

        // attributes of the ConnectPatternView styleable
        try {

            dotCount = a.getInt(R.styleable.ConnectPatternView_cpv_numberOfDots, dotCount);
            dotColor = a.getColor(R.styleable.ConnectPatternView_cpv_dotColor, dotColor);
            dotRadius = (int) a.getDimension(R.styleable.ConnectPatternView_cpv_dotRadius, dotRadius);
            // Rederived so the diameter matches a radius supplied by an attribute.
            dotDiameter = dotRadius * 2;
            lineColor = a.getColor(R.styleable.ConnectPatternView_cpv_lineColor,
                    lineColor);

            lineErrorColor = a.getColor(R.styleable.ConnectPatternView_cpv_lineErrorColor,
                    lineErrorColor);

            lineWidth = (int) a.getDimension(R.styleable.ConnectPatternView_cpv_lineWidth,
                    lineWidth);
            dotDrawable = a.getDrawable(R.styleable.ConnectPatternView_cpv_drawable);
            selectedDrawable = a.getDrawable(R.styleable.ConnectPatternView_cpv_selectDrawable);
            lineStyle = a.getInt(R.styleable.ConnectPatternView_cpv_connectionStyle,
                    lineStyle);
            errorDrawable = a.getDrawable(R.styleable.ConnectPatternView_cpv_errorDrawable);

        } finally {
            a.recycle();
        }

        // Maps dotCount to grid positions: 2 uses the top corners (0, 2), 3 adds the centre (4), 5
        // uses the four corners plus the centre, and 9 uses the full grid.
        switch (dotCount) {
            case 2:
                activeDots = new int[]{0, 2};
                break;
            case 3:
                activeDots = new int[]{0, 2, 4};
                break;
            case 5:
                activeDots = new int[]{0, 2, 4, 6, 8};
                break;
            case 9:
                activeDots = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
                break;
        }

        dotPaint.setColor(dotColor);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentLeft = getPaddingLeft();
        contentTop = getPaddingTop();
        contentRight = w - getPaddingRight();
        contentBottom = h - getPaddingBottom();
        centerX = contentLeft + (contentRight - contentLeft) / 2;
        centerY = contentTop + (contentBottom - contentTop) / 2;

        // The radius is recomputed from the full width, replacing any attribute or density value:
        // w = 300 px gives (int) 37.89 = 37 px radius and a 74 px diameter.
        dotRadius = (int) (w * 12.63 / 100D);
        dotDiameter = dotRadius * 2;

        // Must run after the content bounds and radius above are set, because every rect is built
        // from them.
        computeDotRects();

    }

    private void computeDotRects() {
        // Corner and edge dots sit flush against the padded content edges; the middle row and
        // column are centred on centerX and centerY.
        dotRects[0] = new RectF(contentLeft, contentTop, contentLeft + dotDiameter, contentTop + dotDiameter);
        dotRects[1] = new RectF(centerX - dotRadius, contentTop, centerX + dotRadius, contentTop + dotDiameter);
        dotRects[2] = new RectF(contentRight - dotDiameter, contentTop, contentRight, contentTop + dotDiameter);
        dotRects[3] = new RectF(contentLeft, centerY - dotRadius, contentLeft + dotDiameter, centerY + dotRadius);
        dotRects[4] = new RectF(centerX - dotRadius, centerY - dotRadius, centerX + dotRadius, centerY + dotRadius);
        dotRects[5] = new RectF(contentRight - dotDiameter, centerY - dotRadius, contentRight, centerY + dotRadius);
        dotRects[6] = new RectF(contentLeft, contentBottom - dotDiameter, contentLeft + dotDiameter, contentBottom);
        dotRects[7] = new RectF(centerX - dotRadius, contentBottom - dotDiameter, centerX + dotRadius, contentBottom);
        dotRects[8] = new RectF(contentRight - dotDiameter, contentBottom - dotDiameter, contentRight, contentBottom);

        // Each hit rect is inset on every side by hitScale times the dot size.
        for (int i = 0; i < dotRects.length; i++) {
            hitRects[i] =
                    new RectF(
                            dotRects[i].left + (dotRects[i].width() * hitScale),
                            dotRects[i].top + (dotRects[i].height() * hitScale),
                            dotRects[i].right - (dotRects[i].width() * hitScale),
                            dotRects[i].bottom - (dotRects[i].height() * hitScale));
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lines are drawn first and dots last, so the dots cover the line ends at their centres.
        drawConnections(canvas);

        drawTouchLine(canvas);

        drawDots(canvas);
    }

    private void drawTouchLine(Canvas canvas) {
        // touchRect is zeroed on release, so a zero-sized rect means no finger is down and no live
        // line is drawn.
        if ((touchRect.height() > 0) && (touchRect.width() > 0)) {
            if (selectedDots.size() > 0) {
                int lastDotIndex = selectedDots.get(selectedDots.size() - 1);
                if ((lastDotIndex > -1) && (lastDotIndex < dotRects.length)) {
                    RectF startDot = dotRects[lastDotIndex];
                    drawSegment(canvas, startDot, touchRect);
                }
            }
        }

    }

    private void drawConnections(Canvas canvas) {
        for (int i = 0; i < (selectedDots.size() - 1); i++) {
            RectF segStartDot = dotRects[selectedDots.get(i)], segEndDot = dotRects[selectedDots.get(i + 1)];
            drawSegment(canvas, segStartDot, segEndDot);
        }
    }

    private void drawDots(Canvas canvas) {

        for (int i : activeDots) {

            // Without a dot drawable every active dot is a plain filled circle in dotColor,
            // whether it is selected or not.
            if (dotDrawable == null)
                canvas.drawCircle(dotRects[i].centerX(), dotRects[i].centerY(), dotRadius, dotPaint);
            else {

                Rect rect = new Rect();
                dotRects[i].round(rect);

                // With showPatternLine off, selected dots get the normal drawable, so neither the
                // path nor the chosen dots are visible.
                if (selectedDots.contains(i) && showPatternLine) {

                    if (!inError) {

                        if (selectedDrawable != null) {
                            selectedDrawable.setBounds(rect);
                            selectedDrawable.draw(canvas);
                        }

                    } else {

                        if (errorDrawable != null) {
                            errorDrawable.setBounds(rect);
                            errorDrawable.draw(canvas);
                        }

                    }

                } else {

                    if (dotDrawable != null) {

                        dotDrawable.setBounds(rect);
                        dotDrawable.draw(canvas);

                    }

                }

            }

        }
    }

    private void drawSegment(Canvas canvas, RectF startDot, RectF endDot) {
        // This one switch hides both the fixed connections and the live line to the finger.
        if (showPatternLine)
            canvas.drawLine(startDot.centerX(), startDot.centerY(), endDot.centerX(), endDot.centerY(), linePaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While the view is disabled, including the 700 ms after each release, touches are
        // ignored.
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed only if the press lands on an active dot's hit rect.
                // Otherwise the method returns false, and Android then sends this view no more
                // events from that gesture.
                setTouchPoint(event);
                for (int i : activeDots) {
                    if (touchRect.intersect(hitRects[i])) {
                        selectedDots.add(i);


                        if (listener != null)
                            listener.onPatternStarted();

                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:

                setTouchPoint(event);

                // Every active dot that the touch square overlaps is added once, in index order,
                // so one fast move can add more than one dot.
                for (int i : activeDots) {
                    if (touchRect.intersect(hitRects[i])) {
                        if (!selectedDots.contains(i))
                            selectedDots.add(i);
                    }
                }

                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
                // Blocks new input until the delayed reset below enables the view again.
                setEnabled(false);

                touchRect.left = 0;
                touchRect.right = 0;
                touchRect.top = 0;
                touchRect.bottom = 0;

                // The listener gets the live selectedDots list, which is cleared 700 ms later, so
                // it must copy anything it keeps. The inError check comes after this call, so
                // setError(true) made inside the callback turns the line to lineErrorColor.
                if (listener != null)
                    listener.onPatternDetected(selectedDots);

                if (inError) {
                    linePaint.setColor(lineErrorColor);
                    invalidate();
                }

                // After 700 ms: enable touch again, notify the listener, then clear the selection
                // and error flag and restore the normal line colour.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEnabled(true);

                        if (listener != null)
                            listener.onPatternCleared();

                        selectedDots.clear();
                        inError = false;
                        linePaint.setColor(lineColor);
                        invalidate();

                    }
                }, 700);
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: the dots are cleared without counting as an attempt.
                if (listener != null)
                    listener.onPatternCleared();

                selectedDots.clear();
                invalidate();
                return true;
        }

        return false;
    }

    private void setTouchPoint(MotionEvent event) {
        // Half the touch square is the larger of lineWidth and touchTolerance/12. At density 2.0,
        // touchTolerance 96 gives 8, so lineWidth 14 wins and the square is 28 px wide around the
        // finger.
        int halfTouchSize = (lineWidth < (touchTolerance / 12)) ? (touchTolerance / 12) : lineWidth;
        touchRect.top = ((int) event.getY()) - halfTouchSize;
        touchRect.left = ((int) event.getX()) - halfTouchSize;
        touchRect.bottom = ((int) event.getY()) + halfTouchSize;
        touchRect.right = ((int) event.getX()) + halfTouchSize;
    }

    public void setOnConnectPatternListener(PatternListener onConnectPatternListener) {
        this.listener = onConnectPatternListener;
    }

    /**
     * This setter and the two below take effect on the next redraw; none of them invalidates.
     */
    public void setDrawable(Drawable drawable) {
        dotDrawable = drawable;
    }

    public void setDrawableSelect(Drawable drawable) {
        selectedDrawable = drawable;
    }

    public void setDrawableError(Drawable drawable) {
        errorDrawable = drawable;
    }

    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(lineColor);
    }

    /**
     * Only stored here; it reaches linePaint at the next release while inError is set.
     */
    public void setLineErrorColor(int color) {
        lineErrorColor = color;
    }

    /**
     * Read on ACTION_UP right after onPatternDetected, so set it before or inside that callback
     * for the error colour to show.
     */
    public void setError(boolean value) {
        inError = value;
    }

    public void setShowPatternLine(boolean value) {
        showPatternLine = value;
    }

}
