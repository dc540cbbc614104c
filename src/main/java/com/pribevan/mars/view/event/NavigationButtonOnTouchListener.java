/*
 * Turns raw touch events on a view into a press tint and a click. ACTION_DOWN records the view's
 * own bounds and tints the image. ACTION_UP clears the tint and calls onClicked only when the lift
 * point lies inside those bounds. ACTION_CANCEL clears the tint and the bounds without a click.
 */
package com.pribevan.mars.view.event;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Touch handler for a navigation bar button: the image darkens while pressed, and onClicked runs
 * when the finger lifts inside the button.
 */
public class NavigationButtonOnTouchListener implements View.OnTouchListener {

    public enum ButtonType {
        Back,
        Exit
    }

    private AppCompatImageView imageView;
    private Rect pressBounds;

    public void setImageView(AppCompatImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Does nothing here; an override supplies the click action, which onTouch calls.
     */
    public void onClicked() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The bounds are in view coordinates, like getX/getY in a listener's event. For a
                // 100x40 view, a lift at (50,45) is outside, since Rect.contains excludes the
                // right and bottom edges.
                pressBounds = new Rect(0, 0, v.getWidth(), v.getHeight());
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // The null check covers an UP with no DOWN seen first, which then gives no click.
                if (pressBounds != null && pressBounds.contains((int) event.getX(), (int) event.getY())) {
                    onClicked();
                }
                pressBounds = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                pressBounds = null;
                break;
        }
        // Returning true claims the whole gesture, so the UP or CANCEL event still arrives here.
        // ACTION_MOVE falls through unhandled.
        return true;
    }

    private void setPressed(boolean pressed) {
        // With no image view or drawable, only the tint is skipped; click detection in onTouch
        // still works.
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        if (pressed) {
            imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.getDrawable().clearColorFilter();
        }
        imageView.invalidate();
    }
}
