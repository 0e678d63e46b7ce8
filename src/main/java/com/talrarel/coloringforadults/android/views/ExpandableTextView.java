package com.talrarel.coloringforadults.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarel.coloringforadults.R;

/**
 * A TextView that can be expanded and collapsed with a "show more" /
 * "show less" toggle.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private String showMoreText;
    private String showLessText;
    /* The number of lines shown while collapsed */
    private int collapsedMaxLines;
    /* The animation duration */
    private int animationDuration;
    private float fadeAlpha;
    /* True while the text is collapsed */
    private boolean collapsed = true;
    /* The height of this layout while collapsed */
    private int collapsedHeight;
    /* The full height of the text, measured without a line limit */
    private int fullTextHeight;
    /* The difference between this layout's height and the text view's height */
    private int heightOffset;
    /* The TextView view instance */
    protected TextView contentView;
    /* The button view instance */
    protected TextView expandCollapseView;
    /* Whether the text changed and needs to be measured again */
    private boolean pendingMeasure;
    /* Whether an animation is running */
    private boolean animating;
    private SparseBooleanArray expandStates;
    /*
     * the position in the list, where the item TextView is placed at (used in
     * list views or grid views)
     */
    private int position;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes leaves the view GONE until setText receives non-empty text.
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    static float getFadeAlpha(ExpandableTextView view) {
        return view.fadeAlpha;
    }

    static int getAnimationDuration(ExpandableTextView view) {
        return view.animationDuration;
    }

    static boolean isCollapsed(ExpandableTextView view) {
        return view.collapsed;
    }

    static OnExpandStateChangeListener getExpandStateListener(ExpandableTextView view) {
        return null;
    }

    static int getHeightOffset(ExpandableTextView view) {
        return view.heightOffset;
    }

    static int getCollapsedMaxLines(ExpandableTextView view) {
        return view.collapsedMaxLines;
    }

    static void setAnimating(ExpandableTextView view, boolean animating) {
        view.animating = animating;
    }

    static void setHeightOffset(ExpandableTextView view, int heightOffset) {
        view.heightOffset = heightOffset;
    }

    static void setViewAlpha(View view, float alpha) {
        applyAlpha(view, alpha);
    }

    private static void applyAlpha(View view, float alpha) {
        if (isAlphaSupported()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Find the views
     */
    private void findViews() {
        contentView = findViewById(R.id.expandable_text);
        expandCollapseView = findViewById(R.id.expand_collapse);
        //setup the initial state
        expandCollapseView.setText(collapsed ? showMoreText : showLessText);
        expandCollapseView.setOnClickListener(this);
    }

    /**
     * Needs a non-null layout, so call it only after measuring. For example, 12 lines of 40px plus
     * 16px of compound padding gives 496.
     */
    private static int getTextHeight(TextView textView) {
        int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
        textHeight += textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return textHeight;
    }

    /**
     * Read the styled attributes
     *
     * @param attrs The attribute set
     */
    private void readAttributes(AttributeSet attrs) {
        Context context = getContext();

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableTextView);
        // The defaults are 8 lines, 300 ms and alpha 0.7.
        collapsedMaxLines = attributes.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animationDuration = attributes.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        fadeAlpha = attributes.getFloat(R.styleable.ExpandableTextView_animAlphaStart,
                0.7f);
        // Get the button texts.
        showMoreText = attributes
                .getString(R.styleable.ExpandableTextView_expandText);
        showLessText = attributes
                .getString(R.styleable.ExpandableTextView_collapseText);

        if (showMoreText == null) {
            showMoreText = "show more"; // default
        }
        if (showLessText == null) {
            showLessText = "show less";
        }
        attributes.recycle();

        // Always sets the orientation to vertical
        setOrientation(LinearLayout.VERTICAL);

        // Hidden until some text is set
        setVisibility(View.GONE);
    }

    /**
     * Is alpha supported
     *
     * @return Whether alpha is supported
     */
    private static boolean isAlphaSupported() {
        return true;
    }

    /**
     * Get the text out of the content view
     *
     * @return The text, or an empty string if the content view is not found yet
     */
    public CharSequence getText() {
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    /**
     * On click listener used by the details button
     */
    @Override
    public void onClick(View v) {

        // The button is hidden when the text fits in collapsedMaxLines, so there is nothing to
        // toggle.
        if (expandCollapseView.getVisibility() != View.VISIBLE) {
            return;
        }
        // toggle the flag
        collapsed = !collapsed;
        expandCollapseView.setText(collapsed ? showMoreText : showLessText);
        if (expandStates != null) {
            expandStates.put(position, collapsed);
        }
        animating = true;
        Animation animation = null;
        if (collapsed) {
            // collapsed is now true, so the view is collapsing: it shrinks back to the
            // height saved in onMeasure. Otherwise it grows by the hidden text. For example, with
            // a layout of 400, a text view of 320 and a full text height of 800, the target is
            // 880.
            animation = new HeightAnimation(this, getHeight(), collapsedHeight);
        } else {
            animation = new HeightAnimation(this, getHeight(), getHeight()
                    + fullTextHeight - contentView.getHeight());
        }
        // Keeps the final state after the animation ends instead of snapping back.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // Clear the animation flag
                animating = false;
                getExpandStateListener(ExpandableTextView.this);
                // Restore the collapsed line limit
                if (ExpandableTextView.isCollapsed(ExpandableTextView.this)) {
                    // The line limit is reapplied only once collapsing ends. During the animation,
                    // setMaxHeight alone drives the text height.
                    contentView
                            .setMaxLines(ExpandableTextView.getCollapsedMaxLines(ExpandableTextView.this));
                }

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Start the fade from the configured alpha
                ExpandableTextView.setViewAlpha(contentView, ExpandableTextView.getFadeAlpha(ExpandableTextView.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // not used
            }
        });

        // Reset the animation
        clearAnimation();
        // Start the animation
        startAnimation(animation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallow touch events while an animation is running
        if (animating) {
            // Children such as the button get no clicks mid-animation, so a toggle cannot restart
            // from a half-way height.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If no change, measure and return
        if (!pendingMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        pendingMeasure = false;
        // Setup with optimistic case
        // i.e. Everything visible
        expandCollapseView.setVisibility(View.GONE);
        // Lift the line limit first to learn the real line count.
        contentView.setMaxLines(Integer.MAX_VALUE);
        // Measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If the text fits in collapsed mode, we are done.
        if (contentView.getLineCount() <= collapsedMaxLines) {
            // The button stays GONE and fullTextHeight keeps its old value.
            return;
        }
        // Saves the text height w/ max lines
        fullTextHeight = getTextHeight(contentView);
        // Doesn't fit in collapsed mode. Collapse text view as needed :
        // Show button
        // If max lines is specified, apply if have to
        if (collapsed) {
            contentView.setMaxLines(collapsedMaxLines);
        }
        expandCollapseView.setVisibility(View.VISIBLE);
        // Re-measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Gets the margin between the TextView's bottom and the ViewGroup's
        // bottom
        if (collapsed) {
            // Posted so the heights are read after layout. heightOffset is later subtracted from
            // the animated layout height to size the text view.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    setHeightOffset(ExpandableTextView.this, getHeight()
                            - contentView.getHeight());
                }
            });
            // Saves the collapsed height of this ViewGroup
            collapsedHeight = getMeasuredHeight();
        }

    }

    /**
     * Only a vertical orientation is supported.
     */
    @Override
    public void setOrientation(int orientation) {
        // readAttributes sets VERTICAL, so a horizontal layout is refused here.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    public void setText(CharSequence text) {
        // Precondition: call this only after inflation, because contentView is set in
        // onFinishInflate.
        pendingMeasure = true;
        contentView.setText(text);
        // Null or empty text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
    }

    public interface OnExpandStateChangeListener {
    }

    /**
     * Animates the height of the view
     */
    class HeightAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View animatedView;

        public HeightAnimation(View view, int start, int end) {
            animatedView = view;
            startHeight = start;
            endHeight = end;
            setDuration(ExpandableTextView.getAnimationDuration(ExpandableTextView.this));
        }

        @Override
        protected void applyTransformation(float normalizedTime,
                                           Transformation t) {
            // Linear interpolation. For example, start 400, end 880 and time 0.5 give 640, and the
            // text view gets 640 - heightOffset.
            int newHeight = (int) (startHeight + (endHeight - startHeight)
                    * normalizedTime);
            contentView.setMaxHeight(newHeight
                    - getHeightOffset(ExpandableTextView.this));
            // Only fading out the entire text for the text fading
            if (Float.compare(ExpandableTextView.getFadeAlpha(ExpandableTextView.this), 1.f) != 0) {
                ExpandableTextView.setViewAlpha(contentView, ExpandableTextView.getFadeAlpha(ExpandableTextView.this)
                        + (normalizedTime * (1.f - ExpandableTextView.getFadeAlpha(ExpandableTextView.this))));
            }
            // Changing height in the layout params takes effect only after requestLayout.
            animatedView.getLayoutParams().height = newHeight;
            animatedView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation system the view's bounds change on every frame.
            return true;
        }
    }
}
