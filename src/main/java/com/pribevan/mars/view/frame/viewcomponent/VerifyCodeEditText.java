package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The hidden input under the verify-code cells; the cells mirror its text.
 */
public class VerifyCodeEditText extends EditText {
    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills in a code received by SMS.
     */
    public void setCode(String code) {
        setText(code);
    }
}
