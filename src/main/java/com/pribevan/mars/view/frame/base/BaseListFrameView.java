/*
 * Form frame that shows the signed-in account: user name, platform icon, account id with a copy
 * button, app icon, a warning bar and a scroll indicator. bindViews first loads the version text
 * through the parent class, then initViews binds and fills these widgets from LoginMgr. Bound
 * accounts show their last-login platform, and guests show the guest label and icon. Subclasses
 * adjust the result through isWarningBarVisible, showBindingHint and onRefresh, and attach
 * scrollListener to their list so scrollImageView points the way the user can keep scrolling.
 */
package com.pribevan.mars.view.frame.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;

import java.util.Objects;

public class BaseListFrameView extends BaseFormFrameView {

    protected MaterialTextView userNameText;
    protected MaterialTextView accountIdText;
    protected MaterialTextView warningText;
    protected MaterialButton accountIdCopyButton;
    protected AppCompatImageView appIconImage;
    protected AppCompatImageView platformIconImage;
    protected ConstraintLayout warningBar;
    protected ImageView scrollImageView;
    protected TextView hintTextView;

    public BaseListFrameView(String frameName, Object[] args) {
        super(frameName, args);
    }

    protected void setAutoSizeText() {
        // Devices whose Build.MANUFACTURER equals the one value checked here keep the layout's
        // fixed text size.
        if (Objects.equals(Build.MANUFACTURER, "SHARP")) return;

        int minSize = 8;
        int maxSize = 50;

        // Warning text shrinks or grows uniformly between 8 and 50 sp in 1 sp steps to fit its
        // box. This call exists only from API 26 on, hence the version check in initViews.
        warningText.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    @Override
    protected void bindViews() {
        // super.bindViews() loads the version text before the views here are bound.
        super.bindViews();

        initViews();
    }

    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // When the list fits without scrolling in either direction, the indicator is hidden.
            if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                scrollImageView.setVisibility(View.INVISIBLE);
            } else {
                // The arrow points toward where more content remains. For example, scrolling down
                // (dy > 0) with more below shows the down arrow; once the bottom is reached, the
                // up arrow shows. Scrolling up mirrors this, and dy == 0 leaves the arrow
                // unchanged.
                if (dy > 0 && recyclerView.canScrollVertically(1)) {

                    updateScrollIndicator(true);

                } else if (dy > 0 && !recyclerView.canScrollVertically(1)) {

                    updateScrollIndicator(false);

                } else if (dy < 0 && recyclerView.canScrollVertically(-1)) {

                    updateScrollIndicator(false);

                } else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {

                    updateScrollIndicator(true);

                }
            }
        }
    };

    /**
     * Picks the down or up drawable by resource name and swaps it into scrollImageView, which must
     * already be bound by initViews.
     */
    protected void updateScrollIndicator(boolean isScrollDown) {

        int drawableId = isScrollDown ? MarsImageManager.getResourceId("view_scroll_down") : MarsImageManager.getResourceId("view_scroll_up");
        scrollImageView.setImageResource(drawableId);
    }

    @Override
    protected void onInit(Object[] args) {
        super.onInit(args);
    }

    protected void initViews() {
        userNameText = (MaterialTextView) findView("textUserName");
        accountIdText = (MaterialTextView) findView("textAccountID");
        warningText = (MaterialTextView) findView("warning_textView");
        accountIdCopyButton = (MaterialButton) findView("accountIdCopyButton");
        MaterialTextView marsVersionTextView = (MaterialTextView) findView("marsVersionTextView");
        appIconImage = (AppCompatImageView) findView("ImgAppIcon");
        platformIconImage = (AppCompatImageView) findView("imgPlatformIcon");
        warningBar = (ConstraintLayout) findView("warningBar_section");
        scrollImageView = (ImageView) findView("scrollImageView");
        hintTextView = (TextView) findView("hintTextView");

        // The copy button always copies the current player id from LoginMgr at the moment of the
        // click, not the text shown.
        accountIdCopyButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(), UjTools.GetStringResource("text_copy_account"));
            }
        }));

        // The icon comes from this app's own package; if the package cannot be found, the trace is
        // printed and the layout's default image stays.
        PackageManager pm = MarsMain.Instance().GetContext().getPackageManager();
        try {
            appIconImage.setImageDrawable(pm.getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Autosizing is applied only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setAutoSizeText();
        }

        // INVISIBLE rather than GONE keeps the bar's space in the layout when it is hidden.
        warningBar.setVisibility(isWarningBarVisible() ? View.VISIBLE : View.INVISIBLE);

        // When bound, the last-login platform's name and icon are shown; otherwise the guest
        // label and icon.
        final boolean isBoundToAnyPlatform = LoginMgr.Instance().IsBindAnyPlatform();
        if (isBoundToAnyPlatform) {
            final int platform = LoginMgr.Instance().GetLastLoginPlatformType();
            userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platform));
            platformIconImage.setImageResource(MarsImageManager.getPlatformIconResId(platform, MarsImageManager.PlatformImageType.Circle));

            // isGuest is the negation of the same binding check, so unless a subclass overrides
            // it, bound accounts get an empty warning text here.
            if (!isGuest()) {
                warningText.setText("");
            }
        }
        else {
           userNameText.setText(UjTools.GetStringResource("text_guest"));
           platformIconImage.setImageResource(MarsImageManager.getResourceId("userinfo_icon_guest"));
        }

        // The account id is shown for bound and guest accounts alike.
        accountIdText.setText(LoginMgr.Instance().GetPlayerID());
    }

    protected boolean isGuest() {
        return !LoginMgr.Instance().IsBindAnyPlatform();
    }

    /**
     * TextView.getTextSize reports the size in pixels, not sp.
     */
    protected float getAccountIdTextSize() {
        return accountIdText.getTextSize();

    }

    /**
     * Default is to show the bar; initViews reads this once, so a later change needs a rebind.
     */
    protected boolean isWarningBarVisible() {
        return true;

    }

    /**
     * Subclasses that fill hintTextView return true.
     */
    protected boolean showBindingHint() {
        // Default is false.
        return false;
    }

    @Override
    protected void onRefresh() {

    }
}
