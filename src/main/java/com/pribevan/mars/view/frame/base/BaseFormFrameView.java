/*
 * Base for form-style frames. The constructor looks up the frame's layout by its id, attaches a
 * key listener for the back key and a touch listener that hides the soft keyboard, and fills in
 * the version label. onShow styles the stored layout and then calls the onRefresh hook that
 * subclasses fill. A back press first closes the shared alert dialog if it is showing. Otherwise,
 * depending on MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE, it either goes straight to the
 * previous frame (or posts message 0), or asks for confirmation first.
 */
package com.pribevan.mars.view.frame.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.LayoutStyler;

public abstract class BaseFormFrameView extends FrameBase {

    public BaseFormFrameView(String frameId, Object[] args) {
        super(frameId);

        // The layout is looked up under the frame's own id and kept so that onShow can style it on
        // every show.
        frameLayout = (FrameLayout) findView(frameId);
        this.frameId = frameId;

        // Both listeners are attached to rootView, so rootView must already be set by the
        // FrameBase constructor; a null listener is ignored by the setters.
        this.SetOnKeyListener(keyListener);
        this.SetOnTouchListener(touchListener);
        loadVersionText();
    }

    protected void bindViews() {
        loadVersionText();
    }

    @Override
    protected void onInit(Object[] objects) {
        // empty
    }

    @Override
    protected void onShow()
    {
        // Styling runs on every show and before the subclass refresh, using the SDK company value
        // and this frame's id.
        LayoutStyler.getInstance().applyLayout(frameLayout, UjTools.GetSDKCompany(), frameId);
        onRefresh();
    }

    /**
     * Hook for subclasses, called at the end of each onShow; it does nothing here.
     */
    protected void onRefresh() {}

    /**
     * Per instance, so each form frame keeps the layout found when it was constructed.
     * onShow styles that layout.
     */
    FrameLayout frameLayout;
    String frameId;
    private String versionPrefix = "ver.";
    private MaterialTextView versionText;

    public void loadVersionText() {

        // The result is kept in versionText; the null check below covers layouts that have no such
        // label.
        versionText = (MaterialTextView) this.findView("marsVersionTextView");
        if (!MarsDefine.VERSION.isEmpty() && versionText != null) {
            // The split limit of 2 cuts only at the first dot. For example, VERSION "1.4.2"
            // becomes "1" and "4.2", so the label reads "ver.4.2". A version with no dot gives one
            // piece, and the label is left unchanged.
            String[] versionInfo = MarsDefine.VERSION.split("\\.", 2);
            if (versionInfo.length > 1) {
                versionText.setText(String.format("%s%s", versionPrefix, versionInfo[1]));
            }
        }
    }

    @Override
    protected void onHide()
    {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches keyListener to the root view again after the base resume has run, so back
        // handling is in place each time the frame resumes.
        rootView.setOnKeyListener(keyListener);
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    protected void onDestroy() {
    }

    /**
     * Subclasses can return false so that keyListener stops acting on key-down events and leaves
     * them unconsumed.
     */
    public boolean isBackKeyEnabled() {
        return true;
    }

    public void SetOnKeyListener(View.OnKeyListener onKeyListener) {
        if(onKeyListener != null)
        {
            rootView.setOnKeyListener(onKeyListener);
        }
    }

    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {

        if (listener != null) {
            rootView.addOnLayoutChangeListener(listener);
        }
    }

    private void SetOnTouchListener(View.OnTouchListener onTouchListener) {
        if (onTouchListener != null) {
            rootView.setOnTouchListener(onTouchListener);
        }
    }

    private View.OnKeyListener keyListener =  new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Any event that is not a key-down, such as key-up, is consumed without action, so the
            // logic below runs on key-down only.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            // When the back key is disabled, every key-down is returned unconsumed, and the call
            // is logged.
            if (!isBackKeyEnabled()) {
                UjLog.LogDebug("enabledBackKeyEvent:" + isBackKeyEnabled());
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // An open shared dialog takes priority: the back press only dismisses it.
                if (UjMaterialAlertDialog.getInstance().isShowing()) {
                    UjMaterialAlertDialog.getInstance().dismiss();
                } else {
                    // With this flag set, back closes without asking: it goes to the previous
                    // frame if there is one, otherwise it posts message 0, the same message the
                    // confirmation path posts.
                    if(MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {

                        if (FrameViewFactory.getInstance().hasPreviousFrame()) {

                            UjLog.LogDebug("switch prev frame:");

                            FrameViewFactory.getInstance().backToPreviousFrame();

                        } else {
                            UjLog.LogDebug("close frame:");

                            FrameViewFactory.getInstance().postMessage(0, null);
                        }

                        return false;
                    }

                    // Without the flag, the frame is closed only after the user confirms with the
                    // positive button; other buttons trigger nothing here.
                    UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                FrameViewFactory.getInstance().postMessage(0, null);

                            }
                        }
                    };

                    String dialogMessage = UjTools.GetStringResource("closeLoginFrame");
                    UjMaterialAlertDialog.getInstance().createDefaultDialog("",
                                    dialogMessage,
                                    alertEvent)
                            .show();
                }
            }

            // Every key-down path ends here or at the earlier return false, so the root view never
            // reports a key-down as consumed.
            return false;
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false lets the touch go on to normal handling after the keyboard is
            // hidden.
            hideKeyboard(view);
            return false;
        }
    };

    /**
     * Gets the input method service from the activity, hides the keyboard for the touched view's
     * window, then asks that view for focus, so focus can move off the text field that had it.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.requestFocus();
    }

}
