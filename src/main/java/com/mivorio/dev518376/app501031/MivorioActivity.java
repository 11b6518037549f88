/*
 * Template for the app's screens. onCreate applies the detail style before super.onCreate, then
 * calls the subclass's setContentView and sets up the action bar from the subclass's answers.
 * Subclasses supply their content and flags through the abstract methods. Up only finishes the
 * screen, so the user returns to whatever screen lies below it in the task.
 */
package com.mivorio.dev518376.app501031;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: applies a detail screen's style, lays out the subclass's content and
 * sets up the action bar, whose Up arrow returns to the screen that opened this one.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * A screen has a parent to go Up to when another screen opened it, that is when it was not
     * launched with ACTION_MAIN.
     */
    public static class ParentChecker {
        /**
         * The style argument is not read; only the launching intent's action decides.
         */
        public boolean isReachable(Activity activity, String style) {
            return !Intent.ACTION_MAIN.equals(activity.getIntent().getAction());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style has to be applied before super.onCreate and before the layout is inflated, or
        // views built from the theme would miss the detail overrides.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing instead of starting a parent leaves the back stack as it was.
        finish();
        return true;
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
