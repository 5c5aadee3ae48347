/*
 * Shows a full-screen loading overlay over an activity's content: a background image, a horizontal
 * progress bar and two labels, each sized and placed from integer string resources. startLoading
 * stores an ad placement and can build the overlay, after which a 20-second CountDownTimer fills
 * the bar in milliseconds. dismissLoading, dismissLoadingQuietly or the timer's end animate the
 * bar to full, report to AdConfig and fade the overlay out, while cancelLoading removes it at
 * once. One shared instance keeps the view ids, the shown, stopped and isAnimatingOut flags and
 * the timer, so each call depends on what earlier calls left there.
 */
package com.app.aplication.locker.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.AdConfig;
import com.cms.ads.DeviceUtils;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.Locale;

public class LoadingOverlay {

    /**
     * Created on the first getInstance call and kept for the process, so flags, ids and formats
     * carry over from one overlay to the next.
     */
    private static LoadingOverlay instance;

    /**
     * These ids hold -1 until the first overlay is built, and lookups by id find nothing once the
     * overlay has been removed.
     */
    private int progressBarId = -1;
    private int layoutId = -1;
    private int progressTextId = -1;

    /**
     * Scaled splash bitmap behind the bar; hideOverlay recycles it and sets it to null.
     */
    private Bitmap background;
    /**
     * Set at the start of showOverlay and read by setBackground, createProgressBar and the posted
     * setY runnable, so those must run after it.
     */
    private DisplayMetrics displayMetrics;
    /**
     * shown is true while an overlay is attached and blocks a second one; stopped is set by
     * cancelLoading and cleared only by startLoading, and while it is true any dismiss removes the
     * overlay without animating.
     */
    private boolean shown = false;
    private boolean stopped = false;
    /**
     * barHeight and barWidth are computed in createProgressBar and reused by setTextViewParam for
     * the labels' margin and padding, so the bar must be created before the labels.
     */
    private int barHeight;
    private int barWidth;
    /**
     * Gap in pixels between the bar and the screen bottom, also read after layout by the runnable
     * that sets the bar's Y.
     */
    private int distanceFromBottom;
    /**
     * Kept so a repeated showPrivacyDialog can close the previous dialog before creating a new
     * one.
     */
    AlertDialog ppAlertDialog;

    interface OnDoneListener {
        void onDone();
    }

    /**
     * Called when a quiet dismiss finishes its fill animation and when showOverlay finds no
     * network.
     */
    private OnDoneListener mOnDoneListener;

    /**
     * With mMax at 20000 and progress at 6000, the labels read "6000 of 20000" or, in percent
     * mode, "30 %".
     */
    private String countFormat = "%1$d of %2$d";
    private String percentFormat = "%1$d %%";
    /**
     * Set from the loading_progress_text_style resource in showOverlay; nothing here sets it back
     * to false.
     */
    private boolean isPercent = false;
    /**
     * Placement name stored by startLoading and used at most once by dismissLoading's fill
     * animation.
     */
    private String pendingPlacement;

    /**
     * True from the start of the fill animation until hideOverlay runs; while it is true
     * cancelLoading leaves the overlay in place.
     */
    private boolean isAnimatingOut = false;

    public static LoadingOverlay getInstance() {
        if (instance == null) {
            instance = new LoadingOverlay();
        }
        return instance;
    }

    /**
     * With show false, only the placement and the stopped flag are set; no overlay is built.
     */
    public void startLoading(Activity activity, boolean show, String placement) {
        pendingPlacement = placement;
        // Clearing stopped re-enables the animated dismiss after an earlier cancelLoading.
        stopped = false;
        if (show)
            showOverlay(activity);
    }

    /**
     * After the fill animation, hands pendingPlacement (if set) to AdConfig.showAfterLoading and then
     * fades out. The quiet variant fades out and calls onDone instead.
     */
    public void dismissLoading(Activity activity) {
        styleAndAnimate(activity, true);
    }

    public void dismissLoadingQuietly(Activity activity) {
        styleAndAnimate(activity, false);
    }

    public void cancelLoading(Activity activity) {
        // Cancelled first so no tick or onFinish runs against views that are about to be removed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // During the fill animation the overlay is left to the animation's end handler, where the
        // stopped flag makes the placement path hide it instead of showing the placement.
        if (!isAnimatingOut)
            hideOverlay(activity, activity.findViewById(layoutId));
        // Stays true until the next startLoading, so any dismiss in between removes the overlay at
        // once.
        stopped = true;
    }

    private void setBackground(String drawableName, ImageView backgroundImage, Activity activity) {
        // Resolves the drawable by name at run time; decodeResource returns null when it cannot
        // decode the resource, and then the view gets no image.
        background = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(drawableName, "drawable", activity.getPackageName()));
        if (background != null) {
            // The larger ratio makes the bitmap cover the whole screen in both directions: a
            // 540x1200 bitmap on a 1080x1920 screen gives max(2.0, 1.6) = 2.0 and becomes
            // 1080x2400.
            float factor = Math.max((float) displayMetrics.widthPixels / background.getWidth(), (float) displayMetrics.heightPixels / background.getHeight());

            if (background.getWidth() > 0 && background.getHeight() > 0) {
                background = Bitmap.createScaledBitmap(background, (int) (background.getWidth() * factor), (int) (background.getHeight() * factor), true);

                backgroundImage.setImageBitmap(background);
            }
        }

    }

    private ProgressBar createProgressBar(Activity activity) {
        final ProgressBar progressBarHorizontal = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The id must exist before the labels are built, because they attach to the bar through
        // RelativeLayout rules.
        progressBarId = View.generateViewId();
        progressBarHorizontal.setId(progressBarId);
        // progress bar height
        barHeight = Integer.valueOf(activity.getString(R.string.loading_height));

        // loading_height must parse as an integer, or Integer.valueOf throws; 1 to 6 take a share
        // of the screen height, so 3 on a 1920 px screen gives (int) 57.6 = 57 px, and any other
        // value stays as a height in pixels.
        switch (barHeight) {
            case 1:
                barHeight = (int) (displayMetrics.heightPixels * 0.015);
                break;
            case 2:
                barHeight = (int) (displayMetrics.heightPixels * 0.02);
                break;
            case 3:
                barHeight = (int) (displayMetrics.heightPixels * 0.03);
                break;
            case 4:
                barHeight = (int) (displayMetrics.heightPixels * 0.04);
                break;
            case 5:
                barHeight = (int) (displayMetrics.heightPixels * 0.05);
                break;
            case 6:
                barHeight = (int) (displayMetrics.heightPixels * 0.06);
                break;
        }

        // progress Bar Width
        barWidth = Integer.valueOf(activity.getString(R.string.loading_width));
        // loading_width 1 to 9 give a share of the screen width that is used as side padding, not
        // as the bar's width: 2 on a 1080 px screen gives 378, and centered the drawn track is
        // 1080 - 2 x 378 = 324 px wide. Other values stay as pixels.
        switch (barWidth) {
            case 1:
                barWidth = (int) (displayMetrics.widthPixels * 0.4);
                break;
            case 2:
                barWidth = (int) (displayMetrics.widthPixels * 0.35);
                break;
            case 3:
                barWidth = (int) (displayMetrics.widthPixels * 0.3);
                break;
            case 4:
                barWidth = (int) (displayMetrics.widthPixels * 0.25);
                break;
            case 5:
                barWidth = (int) (displayMetrics.widthPixels * 0.2);
                break;
            case 6:
                barWidth = (int) (displayMetrics.widthPixels * 0.15);
                break;
            case 7:
                barWidth = (int) (displayMetrics.widthPixels * 0.1);
                break;
            case 8:
                barWidth = (int) (displayMetrics.widthPixels * 0.05);
                break;
            case 9:
                barWidth = (int) (displayMetrics.widthPixels * 0.01);
                break;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                barHeight
        );
        // Anchored to the parent's bottom; the bottom margin set below lifts it.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        distanceFromBottom = Integer.valueOf(activity.getString(R.string.loading_vertical_position));

        // loading_vertical_position 1 to 7 set the gap to the screen bottom as a share of screen
        // height, from 97% (near the top) down to 3%; any other value stays as pixels.
        switch (distanceFromBottom) {
            case 1:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.97);
                break;
            case 2:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.89);
                break;
            case 3:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.8);
                break;
            case 4:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.5);
                break;
            case 5:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.2);
                break;
            case 6:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.09);
                break;
            case 7:
                distanceFromBottom = (int) (displayMetrics.heightPixels * 0.03);
                break;
        }
        params.setMargins(0, 0, 0, distanceFromBottom);

        progressBarHorizontal.setLayoutParams(params);
        int horizontalPosition;
        horizontalPosition = Integer.valueOf(activity.getString(R.string.loading_horizontal_position));
        // Padding, not margins, places the drawn track inside the full-width bar: left keeps 5 dp
        // on the left and 2 x barWidth on the right, right mirrors that, center splits 2 x
        // barWidth evenly, and other values add no padding.
        switch (horizontalPosition) {
            case 1://left
                progressBarHorizontal.setPadding((int) toPixels(5), 0, barWidth * 2, 0);
                break;
            case 2://center
                progressBarHorizontal.setPadding(barWidth, 0, barWidth, 0);
                break;
            case 3://right
                progressBarHorizontal.setPadding(barWidth * 2, 0, (int) toPixels(5), 0);
                break;
        }

        progressBarHorizontal.setIndeterminate(false);
        // The max equals the timer's length, so progress counts elapsed milliseconds.
        progressBarHorizontal.setMax(mMax);
        progressBarHorizontal.setProgress(0);
        //color
        Drawable loadingDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.loading_style_horizontal, null);

        progressBarHorizontal.setProgressDrawable(loadingDrawable);
        // consume clicks so they don't reach the views underneath
        progressBarHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs after layout, when the bar's height is known, and sets its top to screen height
        // minus bar height minus the gap; this uses the full display height, not the parent's, and
        // takes precedence over the position from the bottom rule.
        progressBarHorizontal.post(new Runnable() {
            @Override
            public void run() {
                progressBarHorizontal.setY(displayMetrics.heightPixels - progressBarHorizontal.getHeight() - distanceFromBottom);
            }
        });

        return progressBarHorizontal;
    }

    private ImageView createBackgroundView(Activity activity) {
        ImageView imageViewBack = new ImageView(activity);
        imageViewBack.setId(View.generateViewId());
        imageViewBack.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageViewBack.setScaleType(ImageView.ScaleType.FIT_XY);
        // The empty listener makes the view clickable, so touches stop here instead of reaching
        // the activity underneath.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tries loading_splash first, then android_v; if the package has neither drawable the
        // background is plain black.
        if (activity != null && activity.getResources().getIdentifier("loading_splash", "drawable", activity.getPackageName()) != 0) {
            setBackground("loading_splash", imageViewBack, activity);
        } else if (activity != null && activity.getResources().getIdentifier("android_v", "drawable", activity.getPackageName()) != 0) {
            setBackground("android_v", imageViewBack, activity);
        } else {
            imageViewBack.setBackgroundColor(Color.parseColor("#000000"));
        }

        return imageViewBack;
    }

    private void showOverlay(Activity activity) {
        // Builds only while the network is up and no overlay is attached; with no network it
        // reports loading as finished and calls onDone at once, and with an overlay already shown
        // it does nothing.
        if (DeviceUtils.isNetworkConnected(activity) && !shown) {
            // Must be set before createBackgroundView and createProgressBar, which both read it.
            displayMetrics = activity.getResources().getDisplayMetrics();
            shown = true;
            RelativeLayout loadingLayout = new RelativeLayout(activity);
            layoutId = View.generateViewId();
            loadingLayout.setId(layoutId);
            loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // The clickable full-screen layout absorbs touches meant for the content beneath.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //add Background View
            ImageView backImageView = createBackgroundView(activity);
            loadingLayout.addView(backImageView);
            //add Progress bar
            ProgressBar progressBarH = createProgressBar(activity);

            // The bar is added before the labels, and createProgressBar has just set
            // progressBarId, barHeight and barWidth, which setTextViewParam relies on.
            loadingLayout.addView(progressBarH);
            //add "Loading..." text view
            TextView loadingTextView = new TextView(activity);
            loadingTextView.setTextColor(ContextCompat.getColor(activity, R.color.loading_loading_text));
            // The resource must parse as an integer; 0 to 3 choose hidden, above, inside or under
            // the bar, as handled in setTextViewParam.
            int loadingPosition = Integer.valueOf(activity.getString(R.string.loading_loading_text_position));
            setTextViewParam(activity, loadingTextView, loadingPosition);
            loadingLayout.addView(loadingTextView);
            //add Progress text view
            TextView progressTextView = new TextView(activity);
            progressTextView.setTextColor(ContextCompat.getColor(activity, R.color.loading_progress_text));
            // Only the progress label keeps an id, because the timer and the fill animation look
            // it up to update its text.
            progressTextId = View.generateViewId();
            progressTextView.setId(progressTextId);
            loadingPosition = Integer.valueOf(activity.getString(R.string.loading_progress_text_position));
            setTextViewParam(activity, progressTextView, loadingPosition);
            // Style "1" switches the label to percent; isPercent is never reset, so it stays on
            // for later overlays.
            boolean isProgressPercentage = activity.getString(R.string.loading_progress_text_style).equalsIgnoreCase("1");
            if (isProgressPercentage)
                isPercent = true;
            loadingLayout.addView(progressTextView);

            // Adds the overlay as the last child of the first view inside android.R.id.content, so
            // it draws above the existing content; that view must be a ViewGroup, or the cast
            // throws.
            ViewGroup contentFrame = activity.findViewById(android.R.id.content);
            ViewGroup contentView = (ViewGroup) contentFrame.getChildAt(0);
            contentView.addView(loadingLayout);
            // AdConfig learns that the overlay is up before the timer begins.
            AdConfig.onLoadingShown();
            startProgressTimer(activity);
        } else if (!DeviceUtils.isNetworkConnected(activity)) {
            AdConfig.onLoadingFinished();
            if (this.mOnDoneListener != null)
                mOnDoneListener.onDone();
        }
    }

    private void setTextViewParam(Activity activity, TextView textView, int position) {
        textView.setMaxLines(1);
        textView.setTypeface(null, Typeface.BOLD);

        // Wrap-content params by default; cases 0 and 2 replace them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        switch (position) {
            case 0://hide
                // Zero-size params hide the label while it stays in the layout.
                params = new RelativeLayout.LayoutParams(0, 0);
                break;
            case 1://above the progress bar
                params.addRule(RelativeLayout.ABOVE, progressBarId);
                break;
            case 2://inside the progress bar
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Stretched between the bar's top and bottom, with the center gravity set above
                // placing the text in the middle.
                params.addRule(RelativeLayout.ALIGN_TOP, progressBarId);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, progressBarId);
                break;
            case 3://under the progress bar
                // Starts at the bar's top and is pushed down by barHeight, so it sits just below
                // the bar.
                params.addRule(RelativeLayout.ALIGN_TOP, progressBarId);
                params.setMargins(0, barHeight, 0, 0);
                break;
        }

        int horizontalPosition;
        horizontalPosition = Integer.valueOf(activity.getString(R.string.loading_horizontal_position));
        // Same horizontal padding as the bar, so the centered text lines up with the drawn track.
        switch (horizontalPosition) {
            case 1://left
                textView.setPadding((int) toPixels(5), 0, barWidth * 2, 0);
                break;
            case 2://center
                textView.setPadding(barWidth, 0, barWidth, 0);
                break;
            case 3://right
                textView.setPadding(barWidth * 2, 0, (int) toPixels(5), 0);
                break;
        }

        // Left and right edges match the bar, which spans the parent, so the padding alone narrows
        // the text area.
        params.addRule(RelativeLayout.ALIGN_LEFT, progressBarId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, progressBarId);
        textView.setLayoutParams(params);
        // Both labels start with the loading text; the progress label's text is replaced on the
        // first timer tick.
        textView.setText(activity.getString(R.string.loading_loading_text));
        //size
        switch (Integer.valueOf(activity.getString(R.string.loading_height))) {
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 3:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 4:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 5:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 6:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;

        }
    }

    /**
     * currentProgress is elapsed timer time in ms; mMax is both the timer's length and the bar's
     * max, and interval is both the tick period and the step added on each tick.
     */
    private int currentProgress = 0;
    private int mMax = 20 * 1000;
    private int interval = 60;
    /**
     * Kept so cancelLoading, styleAndAnimate, showPrivacyDialog and a restart can stop the running
     * timer.
     */
    private CountDownTimer countDownTimer;

    private void startProgressTimer(final Activity activity) {
        // Views are looked up once and captured by the timer; without the bar no timer is started.
        final ProgressBar progressBar = activity.findViewById(progressBarId);
        final TextView textView = activity.findViewById(progressTextId);
        if (progressBar == null)
            return;
        currentProgress = 0;
        // An earlier timer is cancelled so that it stops adding to currentProgress.
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(mMax, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress comes from counting ticks, not from millisUntilFinished: after 100
                // ticks it is 6000, which percent mode shows as 100 x 6000 / 20000 = 30 %.
                currentProgress += interval;
                // The bar is capped at mMax; the text is updated without that check.
                if (currentProgress <= mMax)
                    progressBar.setProgress(currentProgress);

                if (textView != null) {
                    if (isPercent)
                        textView.setText(String.format(Locale.US, percentFormat, 100 * currentProgress / mMax));
                    else
                        textView.setText(String.format(Locale.US, countFormat, (currentProgress), mMax));
                }

            }

            @Override
            public void onFinish() {
                // The timer's natural end takes the quiet path: no placement is shown and onDone
                // is called.
                styleAndAnimate(activity, false);
            }
        };

        countDownTimer.start();
    }

    // animates the progress to its end, then hides the overlay
    private void styleAndAnimate(final Activity activity, final boolean showPlacement) {
        // With nothing to animate (a second call during the fill, no overlay, a cancelled load or
        // a finishing activity) any overlay is removed at once; this path calls neither
        // AdConfig.onLoadingFinished nor onDone.
        if (isAnimatingOut || !shown || stopped || activity.isFinishing()) {
            hideOverlay(activity, activity.findViewById(layoutId));
            return;
        }
        final ProgressBar progressBar = activity.findViewById(progressBarId);
        final TextView textView = activity.findViewById(progressTextId);
        // Set before the animation starts, so cancelLoading and further dismiss calls see the fill
        // in progress.
        isAnimatingOut = true;
        // Stops the ticks so that only the animator updates the bar from here on.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Fallback range for when the bar is gone; otherwise the fill runs from the current
        // progress to mMax, for example 6000 to 20000 over 1000 ms.
        int fromProgress = 50;
        int toProgress = 100;
        if (progressBar != null) {
            fromProgress = progressBar.getProgress();
            toProgress = progressBar.getMax();
        }

        final ValueAnimator valueAnimator = ValueAnimator
                .ofInt(fromProgress, toProgress)
                .setDuration(1000);

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                valueAnimator.removeAllListeners();
                // Only this path reads pendingPlacement. It clears the placement after handing it to AdConfig,
                // so a later dismiss cannot show it twice, and the fade starts 500 ms later.
                // onDone is called only on the quiet path.
                if (showPlacement) {
                    // Without a placement, after cancelLoading or when the activity is finishing,
                    // the overlay is removed without a fade.
                    if (pendingPlacement == null || stopped || activity.isFinishing()) {
                        hideOverlay(activity, activity.findViewById(layoutId));
                    } else {
                        AdConfig.showAfterLoading(activity, pendingPlacement);
                        pendingPlacement = null;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateOutOverlay(activity);
                            }
                        }, 500);

                    }
                } else {
                    animateOutOverlay(activity);
                    if (mOnDoneListener != null)
                        mOnDoneListener.onDone();
                }
                // Reported on both paths, including when the placement path removed the overlay
                // early.
                AdConfig.onLoadingFinished();
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated value to the bar and the label, so the label
                // counts up to mMax with the bar; percent mode shows 100 x value / mMax.
                if (progressBar != null)
                    progressBar.setProgress((Integer) valueAnimator.getAnimatedValue());
                if (textView != null) {
                    if (isPercent) {
                        textView.setText(String.format(Locale.US, percentFormat, 100 * ((Integer) valueAnimator.getAnimatedValue()) / mMax));
                    } else {
                        textView.setText(String.format(Locale.US, countFormat, (Integer) valueAnimator.getAnimatedValue(), mMax));
                    }
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Fades the overlay to transparent over 300 ms, then removes it. When the activity is
     * finishing, the overlay is removed at once, which also resets the flags for the next one.
     */
    private void animateOutOverlay(final Activity activity) {
        if (activity.isFinishing()) {
            hideOverlay(activity, activity.findViewById(layoutId));
            return;
        }
        // If the overlay is already gone, nothing is animated and no flags are reset here.
        final RelativeLayout overlayLayout = activity.findViewById(layoutId);
        if (overlayLayout != null)
            overlayLayout.animate()
                    .alpha(0)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The listener is cleared from the view's shared property animator so
                            // that later animations on the view don't remove the overlay again.
                            overlayLayout.animate().setListener(null);
                            hideOverlay(activity, overlayLayout);
                        }
                    });
        if (overlayLayout != null)
            overlayLayout.animate().start();
    }

    private void hideOverlay(Activity activity, RelativeLayout overlayLayout) {
        // With a null layout only the flags below are reset.
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (background != null) {
                // The image view was removed just above, so the bitmap is off screen when it is
                // recycled.
                background.recycle();
                background = null;
            }
            overlayLayout.setVisibility(View.GONE);
            // Removed from the same container that showOverlay added it to.
            ViewGroup contentFrame = activity.findViewById(android.R.id.content);
            ViewGroup contentView = (ViewGroup) contentFrame.getChildAt(0);
            contentView.removeView(overlayLayout);
        }
        // Reset even when no layout was found, so the next showOverlay can build again; stopped is
        // left as it is.
        isAnimatingOut = false;
        shown = false;
    }

    //utils
    private float toPixels(final float dp) {
        // Uses the system display density: at 480 dpi, 480 / 160 = 3, so 5 dp gives 15 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Shows the overlay and halts its timer so the bar stops behind a non-cancelable dialog. Agree
     * rebuilds the overlay from scratch, which restarts the timer at zero, and reports consent.
     * The policy button opens privacyUrl when it is non-empty; a failure to start the viewer is
     * ignored. The button closes the dialog, so it is shown again for the user's answer.
     */
    public void showPrivacyDialog(final Activity activity, final String privacyUrl) {
        // An overlay already on screen is kept, not rebuilt; with no network none is shown and
        // AdConfig.onLoadingFinished and onDone run instead.
        showOverlay(activity);
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Any dialog still showing is closed before the field is overwritten.
        if (ppAlertDialog != null && ppAlertDialog.isShowing()) {
            ppAlertDialog.dismiss();
        }
        ppAlertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar))
                .create();
        ppAlertDialog.setTitle(activity.getString(R.string.ppTitle));

        TextView textView = new TextView(activity);
        textView.setPadding(scaleDp(20), 0, scaleDp(20), 0);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(activity.getString(R.string.ppMessage));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        ppAlertDialog.setView(textView);

        ppAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ppAgreeBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removing first resets shown, so showOverlay passes its check and builds a new
                // overlay.
                hideOverlay(activity, activity.findViewById(layoutId));
                showOverlay(activity);
                AdConfig.onConsentAgreed();
                ppAlertDialog.dismiss();
            }
        });
        ppAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.ppPolicyBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (privacyUrl.length() > 0) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                        activity.startActivity(i);
                    } catch (Exception e) {

                    }
                }
                showPrivacyDialog(activity, privacyUrl);
            }
        });
        ppAlertDialog.setCancelable(false);
        //Show the dialog!
        ppAlertDialog.show();
    }

    /**
     * Asks before withdrawing consent: yes hands the activity and callback to
     * AdConfig.withdrawConsent and then closes, no only closes. Unlike the privacy dialog, this
     * one keeps the default cancelable setting and leaves the overlay alone.
     */
    public void showWithdrawDialog(final Activity activity, final AdConfig.Callback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar))
                .create();
        dialog.setTitle(activity.getString(R.string.ppWithdrawConsent));

        TextView textView = new TextView(activity);
        textView.setPadding(scaleDp(20), 0, scaleDp(20), 0);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(activity.getString(R.string.ppWithdrawMessage));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setView(textView);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ppWithdrawYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogSuper, int which) {
                AdConfig.withdrawConsent(activity, callback);
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.ppWithdrawNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogSuper, int which) {
                dialog.dismiss();
            }
        });
        //Show the dialog!
        dialog.show();
    }

    /**
     * Truncates dp times the system density: 20 dp at density 2.625 is 52.5, giving 52 px.
     */
    static int scaleDp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
