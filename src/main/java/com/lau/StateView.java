package com.lau;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Placed around the content it covers: shows that content, a loading view or a retry view, one at
 * a time, the last call winning. It starts on the content.
 */
public class StateView extends FrameLayout {
    private FrameLayout contentView;
    private View loadingView;
    private View retryView;
    /**
     * The loading or retry view shown, or null while the content shows.
     */
    private View stateView;

    public interface setOnRetry {
        void onRetry(View retryView);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the children from the layout into one content frame, so showing or hiding the content
     * leaves their own visibility alone.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = new FrameLayout(getContext());
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            contentView.addView(child);
        }
        addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the retry view once and hands it to onRetry, which wires its buttons.
     */
    public void setRetryLayout(int layoutRes, setOnRetry onRetry) {
        View old = retryView;
        retryView = replace(old, layoutRes);
        show(old != null && stateView == old ? retryView : stateView);
        if (onRetry != null) onRetry.onRetry(retryView);
    }

    public void setLoadingLayout(int layoutRes) {
        View old = loadingView;
        loadingView = replace(old, layoutRes);
        show(old != null && stateView == old ? loadingView : stateView);
    }

    private View replace(View old, int layoutRes) {
        if (old != null) removeView(old);
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(view);
        return view;
    }

    public void showLoading() {
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            loadingView = progressBar;
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows the content when no retry layout was set.
     */
    public void showRetry() {
        show(retryView);
    }

    private void show(View view) {
        stateView = view;
        if (contentView != null) contentView.setVisibility(view == null ? VISIBLE : INVISIBLE);
        if (loadingView != null) loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        if (retryView != null) retryView.setVisibility(view == retryView ? VISIBLE : GONE);
    }
}
