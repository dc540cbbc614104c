/*
 * Builds the main login screen: a large sign-in button for a default platform plus a scrollable
 * list of the other platforms reported by MarsDefines.isPriorityPlatform. A tap on either goes to
 * loginWithPlatform, which checks that the platform is registered, asks for confirmation when
 * login info already exists and then calls startLogin to dispatch to the LoginMgr method for that
 * platform id. The loginState field is the shared guard: startLogin sets it to LOCKED and the tap
 * handlers set it back to UNLOCKED once their call returns. initView runs on both onInit and
 * onRefresh and rebuilds the list, arrows and scroll listener each time.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Main login frame.
 */
public class LoginMainFrame extends BaseFormFrameView {

    /**
     * Guard read by loginWithPlatform; while LOCKED, new login requests are dropped.
     */
    enum LockState {
        LOCKED,
        UNLOCKED
    }

    private int defaultPlatformId;
    /**
     * Replaced by initView on every rebuild; the platform click listener reads rows from whichever
     * adapter is current.
     */
    private UJAccountBindingItemAdapter platformAdapter = null;
    /**
     * Only the arrows matching the orientation at the latest initView are looked up; the scroll
     * listener touches only that set.
     */
    ImageView arrowDown;
    ImageView arrowLeft;
    ImageView arrowRight;
    private ImageButton signInButton;
    /**
     * Orientation captured when the scroll listener was last installed; onScrolled compares it
     * with the live orientation before using the arrow views.
     */
    int scrollOrientation = Configuration.ORIENTATION_UNDEFINED;
    LockState loginState = LockState.UNLOCKED;
    /**
     * Kept so the previous listener can be removed before a new one is added on refresh.
     */
    private RecyclerView.OnScrollListener platformScrollListener = null;

    /**
     * Starts a login for the tapped row's platform, then returns the lock to UNLOCKED once
     * loginWithPlatform has returned, whether or not it ended up in startLogin or in the
     * confirmation dialog.
     */
    private UJRViewAdapterBase.OnItemClickListener platformClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {

        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position) {
            final SinglePlatformItem platformItem = platformAdapter.getItem(position);
            int platformId = platformItem.platformID;

            loginWithPlatform(platformId);
            loginState = LockState.UNLOCKED;
        }
    });

    /**
     * @brief Initialize LoginMainFrame frame.
     */
    public LoginMainFrame(Object[] paramArray) {
        super("view_login_main", paramArray);
        onShow();
    }

    /**
     * Precondition for every platform other than 9: PlatformMgr must report it as registered,
     * otherwise a toast is shown and nothing else happens.
     */
    private void loginWithPlatform(final int platformId) {
        if (loginState == LockState.LOCKED)
            return;

        boolean needConfirm = false;
        if (platformId != 9) {
            // Prevent triggering login() before Platform->Register.
            if (!PlatformMgr.Instance().isRegister(platformId)) {
                UjLog.LogWarn("Platform[" + platformId + "] not initialized yet.");
                UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
                return;
            }
        }
        // Existing login info means a login would overwrite it, so the user is asked first.
        if (LoginMgr.Instance().HasInfoForLogin()) {
            needConfirm = true;
        }

        if (needConfirm) {
            // Only the positive button acts: it clears the stored login info, hides the back
            // control, clears the pending phone verification state and then starts the login; the
            // cancel button leaves everything as it was.
            UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        setBackVisibility(View.INVISIBLE);
                        TelephoneVerify.Instance().clearIsWaitToVerify();
                        startLogin(platformId);
                    }
                }
            };
            UjMaterialAlertDialog.getInstance()
                    .createAlert(UjTools.GetStringResource("ClearLoginInfoTitle"),
                            UjTools.GetStringResource("ClearLoginInfoMessage"),
                            "MarsWidget.Light.Dialog.Danger",
                            alertEvent)
                    .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                    .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                    .show();
        } else {
            startLogin(platformId);
        }
    }

    /**
     * Locks further requests, then dispatches on the platform id; an id with no case below only
     * gets the lock and the progress overlay.
     */
    private void startLogin(final int platformId) {
        loginState = LockState.LOCKED;
        // Platform 9 skips the overlay because it opens its own dialog instead; for the others the
        // overlay is scheduled to close after 1500 ms, independently of when the login completes.
        if (platformId != 9) {
            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("GetingUserData"));
            WaitProgressManager.Instance().Dismiss(1500);
        }
        switch (platformId) {
            case 1: {
                LoginMgr.Instance().LoginByFacebook();
                break;
            }
            case 3: {
                LoginMgr.Instance().LoginByGooglePlay();
                break;
            }
            case 6: {
                LoginMgr.Instance().LoginByTwitter();
                break;
            }
            case 9: {
                // The dialog is built on the UI thread, so this branch also works when startLogin
                // is reached from a non-UI callback.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                // Positive calls LoginByOneClickV2 with 109, and neutral switches
                                // to frame 114; any other button does nothing.
                                switch (buttonType) {
                                    case Positive: {
                                        LoginMgr.Instance().LoginByOneClickV2(109);
                                        break;
                                    }
                                    case Neutral: {
                                        FrameViewFactory.getInstance().switchToFrame(114);
                                        break;
                                    }
                                }
                            }
                        };
                        UjMaterialAlertDialog.getInstance()
                                .createAlert(UjTools.GetStringResource("guest_login_alert_title"),
                                        UjTools.GetStringResource("guest_login_alert_msg"), alertEvent)
                                .setPositiveButton(UjTools.GetStringResource("new_account_login"))
                                .setNeutralButton(UjTools.GetStringResource("account_id_login"))
                                .show();
                    }
                });
                break;
            }
            case 23: {
                LoginMgr.Instance().LoginByApple();
                break;
            }
            // Platform 22 goes through the generic LoginBySNS entry with its id, unlike the ids
            // above, which have dedicated LoginMgr methods.
            case 22: {
                LoginMgr.Instance().LoginBySNS(platformId, false);
                break;
            }
        }
    }

    /**
     * The button always logs in with defaultPlatformId, which initView sets before calling this,
     * and unlocks after the call just as the list click listener does; returning true marks the
     * touch as consumed.
     */
    private void bindSignInButton() {
        signInButton.setOnTouchListener(wrapTouchListener(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                loginWithPlatform(defaultPlatformId);
                loginState = LockState.UNLOCKED;
                return true;
            }
        }));
    }

    protected void initView() {
        super.bindViews();

        // The back control is shown only when login info exists and there is a frame to return to;
        // otherwise it is hidden.
        setBackVisibility(LoginMgr.Instance().HasInfoForLogin() && FrameViewFactory.getInstance().hasPreviousFrame()
                ? View.VISIBLE : View.INVISIBLE);
        signInButton = (ImageButton) findView("mainSignInButton");
        // The sign-in button uses platform 3 whenever it is a priority platform, and falls back to
        // platform 9 otherwise.
        if (MarsDefines.isPriorityPlatform(3)) {
            defaultPlatformId = 3;
            signInButton
                    .setImageDrawable(MarsImageManager.getPlatformImage(3, MarsImageManager.PlatformImageType.Rectangle));
        } else {
            defaultPlatformId = 9;
            signInButton.setImageDrawable(
                    MarsImageManager.getPlatformImage(9, MarsImageManager.PlatformImageType.Rectangle));
        }

        if (!FrameViewFactory.getInstance().hasPreviousFrame()) {
            setTitle(UjTools.GetStringResource("main_title"));
        } else {
            setTitle(UjTools.GetStringResource("main_changeaccount"));
        }

        // Build platform item list
        List<SinglePlatformItem> viewList = new ArrayList<>();
        // The list never repeats the sign-in button's platform: 3 is always skipped, and 9 is
        // added only at the front when it is not the default. Example with priorities {1, 3, 6,
        // 9}: the default is 3, 9 is added first, the loop adds 1 and 6, giving [9, 1, 6]. With
        // {1, 6, 9}: the default is 9, so the list is [1, 6].
        if (MarsDefines.isPriorityPlatform(9)
                && defaultPlatformId != 9) {
            viewList.add(new SinglePlatformItem(9));
        }
        // Candidate ids are scanned from 0 to 29 in ascending order, which sets the display order
        // after the optional leading 9.
        for (int platformCounter = 0; platformCounter < 30; platformCounter++) {
            if (platformCounter == 3) {
                continue;
            }

            if (MarsDefines.isPriorityPlatform(platformCounter)) {
                if (platformCounter == 9) {
                    continue;
                }

                viewList.add(new SinglePlatformItem(platformCounter));
            }
        }

        RecyclerView recyclerView = (RecyclerView) findView("list_menu");

        platformAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), viewList);
        platformAdapter.addItemViewDelegate(new PlatformItemDelegate());
        platformAdapter.setOnItemClickListener(platformClickListener);
        platformAdapter.setRecyclerView(recyclerView);

        // Landscape lays rows out with a width fraction and left and right arrows, while portrait
        // uses a height fraction and a single down arrow.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            platformAdapter.setItemWidthPercent(0.22f);
            arrowLeft = (ImageView) findView("imgLeft");
            arrowRight = (ImageView) findView("imgRight");
        } else {
            platformAdapter.setItemHeightPercent(0.6f);
            arrowDown = (ImageView) findView("imgDown");
        }

        recyclerView.setAdapter(platformAdapter);
        // Removing the old listener before adding the new one keeps refreshes from stacking
        // listeners; on first run the field is null.
        recyclerView.removeOnScrollListener(platformScrollListener);
        recyclerView.addOnScrollListener(platformScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skips updates when the orientation differs from the one the arrows were looked
                // up for, so arrows from the other layout are never touched.
                if (scrollOrientation != UjTools.getOrientation())
                    return;

                if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // Each arrow is visible only while the list can still scroll that way:
                    // direction 1 means toward the end, and -1 means toward the start.
                    arrowRight.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
                    arrowLeft.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    arrowDown.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // Set after the listener is installed, so it records the orientation whose arrow views
        // were just found.
        scrollOrientation = UjTools.getOrientation();

        bindSignInButton();
    }

    @Override
    protected void onInit(Object[] paramArray) {
        // Builds the whole screen here; unlike the fan page frame, the base onInit is not called
        // first.
        initView();
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isBackHandled() {
        // Back presses are always left to the caller.
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRefresh() {
        // A refresh rebuilds the screen, so changes in login info, history and orientation are
        // picked up.
        initView();
    }
}
