/*
 * Shows the platforms an account can be linked to as a list, each row with a platform icon and a
 * linked-status icon, and starts binding or unbinding when a row is touched. The constructor,
 * onShow and setData all run bindViews, which calls initViews and then setupAdapter, so each call
 * rebuilds the adapter, divider and scroll listener from scratch. On release, a touch reads the
 * current bind state from LoginMgr. It then confirms an unbind, warns about an unregistered
 * platform, or calls bindPlatform. bindPlatform and unbindPlatform act at once when logged in.
 * Otherwise they record a LoginMgr.ActionAfterLogin and start a login so the request can resume
 * afterwards.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.frame.base.BaseListFrameView;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

public class AccountBindingFrame extends BaseListFrameView {
	private RecyclerView platformListView;
	private UJAccountBindingItemAdapter bindingAdapter;
	/**
	 * Holds the divider added by the last setupAdapter so the next call can remove it first;
	 * without it every rebind would stack another divider.
	 */
	private UJRViewItemDivider itemDivider;

	public AccountBindingFrame(Object[] params) {
		super("view_account_binding_v2", params);

		// Builds the list while the frame is being constructed, through onShow calling bindViews.
		onShow();
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		initViews();
		// Must run after initViews, because setupAdapter attaches to platformListView, which
		// initViews looks up.
		setupAdapter();

		// Only a non-empty adapter is refreshed; an empty platform list leaves the view as set by
		// setupAdapter.
		if (bindingAdapter != null && bindingAdapter.getItemCount() > 0) {
			bindingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setData(Object[] params) {
		super.setData(params);

		// New params rebuild the whole list, not just the data.
		bindViews();
	}

	protected void initViews() {
		super.initViews();
		setTitle(UjTools.GetStringResource("title_bind_account"));
		platformListView = (RecyclerView) findView("list_menu");
		// showBindingHint is overridden below to return true, so the inherited hintTextView always
		// gets the bind hint here.
		if (showBindingHint()) hintTextView.setText(UjTools.GetStringResource("platform_bind_hint_msg"));
	}

	/**
	 * One delegate instance serves every row; each fillItem call captures that row's item in its
	 * own touch listener.
	 */
	private AccountBindingItemDelegate bindingDelegate = new AccountBindingItemDelegate() {
		@Override
		public void fillItem(UJRViewHolder holder, final SinglePlatformItem item, int position) {
			holder.setImageResource("imgButton", MarsImageManager.getPlatformIconResId(item.platformID, MarsImageManager.PlatformImageType.Rectangle));
			// The status icon comes from the item's own isLinked, while the touch handler asks
			// LoginMgr directly, so the action follows LoginMgr even if the icon is stale.
			holder.setImageResource("imgBindingStatus", MarsImageManager.getStatusIconResId(item.isLinked()));

			holder.setButtonOnTouchListener("imgButton", new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Press darkens the icon with a semi-transparent black tint; release and
					// cancel both clear it.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							ImageButton imgButton = (ImageButton) v;
							applyTint(imgButton.getDrawable(), 0x77000000);
							break;
						case MotionEvent.ACTION_UP:
							final int platformID = item.platformID;
							// Already bound means unbind, which needs confirmation first; the
							// dialog is only shown here, nothing changes until a button is chosen.
							if (LoginMgr.Instance().IsBindPlatform(platformID)) {
								String unbindAlertTitle = UjTools.GetStringResource("unbind_alert_title");
								String unbindHint = UjTools.GetStringResource("user_center_already_linked_msg");
								String Confirm = UjTools.GetStringResource("UjAlertDialogConfirm");
								String Cancel = UjTools.GetStringResource("UjAlertDialogCancel");
								UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
									@Override
									public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
										switch (type) {
											case Positive:
												// Only the positive button unbinds; cancel or any
												// other button leaves the binding as it is.
												unbindPlatform(platformID);
												break;
											default:
												break;
										}
									}
								};

								UjMaterialAlertDialog.getInstance()
										.createAlert(unbindAlertTitle, unbindHint, alertDialogEvent)
										.setPositiveButton(Confirm)
										.setNeutralButton(Cancel)
										.show();
							} else if (platformID != 9 && !PlatformMgr.Instance().isRegister(platformID)) {
								// Reached only when the platform is not bound, its id is not 9,
								// and PlatformMgr has no registration for it; id 9 skips this
								// check and goes straight to bindPlatform.
								UjLog.LogWarn("Platform[" + platformID + "] not initialized yet.");
								UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
							} else {
								// bindPlatform handles ids 1, 3, 6, 22 and 23 only; any other id
								// is logged and ignored.
								bindPlatform(platformID);
							}
							// falls through to reset the button tint
						case MotionEvent.ACTION_CANCEL:
							// ACTION_UP arrives here too after handling the tap, so the press tint
							// is always removed on release.
							ImageButton img = (ImageButton) v;
							clearTint(img.getDrawable());
							break;
					}

					// Returning false leaves the event unconsumed, so the view's default touch
					// handling still runs.
					return false;
				}
			});
		}

		@Override
		public int getItemViewLayoutId() {
			// The row layout is resolved by name at runtime; Resources.getIdentifier returns 0
			// when no layout of that name exists in the package.
			return MarsMain.Instance().GetContext().getResources().getIdentifier("view_account_binding_menu_item_v2", "layout", MarsMain.Instance().GetContext().getPackageName());
		}
	};

	private void setupAdapter() {
		// A fresh list on each call, so repeated bindViews never duplicates rows.
		List<SinglePlatformItem> itemList = new ArrayList<>();
		// Google is listed first, the others follow in id order
		if (MarsDefines.isPriorityPlatform(3)) itemList.add(new SinglePlatformItem(3));
		// Scans ids 0 to 29, skipping 3 (already added first) and 9 (never listed); for example if
		// ids 1, 3 and 6 are priority platforms the order is 3, 1, 6.
		for (int platformID = 0; platformID < 30; ++platformID) {
			if (9 != platformID && 3 != platformID && MarsDefines.isPriorityPlatform(platformID)) {
				itemList.add(new SinglePlatformItem(platformID));
			}
		}

		bindingAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), itemList);
		bindingAdapter.addItemViewDelegate(bindingDelegate);
		bindingAdapter.setRecyclerView(platformListView);
		// The adapter gets 0.32 in landscape and 0.16 otherwise, so rows get twice the share in
		// landscape.
		if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ) bindingAdapter.setItemHeightPercent(0.32f);
		else bindingAdapter.setItemHeightPercent(0.16f);

		if (itemDivider != null) platformListView.removeItemDecoration(itemDivider);
		UJRViewItemDivider decoration = new UJRViewItemDivider(MarsMain.Instance().GetContext());
		itemDivider = decoration;
		platformListView.addItemDecoration(decoration);
		platformListView.setAdapter(bindingAdapter);
		// Removing before adding keeps exactly one registration of the inherited scrollListener
		// across rebinds.
		platformListView.removeOnScrollListener(scrollListener);
		platformListView.addOnScrollListener(scrollListener);
		// Only one item handles a touch at a time
		platformListView.setMotionEventSplittingEnabled(false);
	}

	@Override
	protected boolean showBindingHint() {
		return true;
	}

	// Binds the given platform, logging in first when not logged in yet
	private void bindPlatform(int platformID) {
		// Every handled case follows one pattern: SetIsUJLoginUI(true) in both branches, then a
		// direct bind call when the state equals LOGIN_SUCCESS, or else the matching after-login
		// action plus LoginByHashAccountId. Ids with no case do nothing.
		UjLog.LogDebug("doBindPlatform : " + platformID);
		switch (platformID) {
			case 1: // Facebook
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().BindByFacebook();
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 3: // Google
				// Runs before the login-state check, so both the direct bind and the login-first
				// path start signed out.
				GooglePlatform.Instance().SignOut(); // sign out of Google before starting the flow
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().BindByGooglePlay();
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
					LoginMgr.Instance().LoginByHashAccountId();
				}

				break;
			case 6: // Twitter
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().BindByTwitter();
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDTWITTER);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 22: // DMM
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					// Id 22 has no dedicated method and goes through the generic BindBySNS with 0
					// and an empty argument array.
					LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDDMM);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 23: // Apple
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().BindByApple();
				}
				else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDAPPLE);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
		}
	}

	// Unbinds the given platform, logging in first when not logged in yet
	private void unbindPlatform(int platformType) {
		// Mirrors bindPlatform case by case, with the unbind call or the UNBIND after-login action
		// in place of the bind one.
		UjLog.LogDebug("doUnBindPlatform : " + platformType);
		switch (platformType) {
			case 1: // Facebook
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().UnBindFacebook();
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 3: // Google
				GooglePlatform.Instance().SignOut(); // sign out of Google before starting the flow
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().UnBindGooglePlay();
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 6: // Twitter
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().UnBindTwitter();
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 22: // DMM
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					// The generic unbind for id 22 is passed null as its second argument.
					LoginMgr.Instance().UnBindSNS(22, null);
				} else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDDMM);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
			case 23: // Apple
				if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().UnBindApple();
				}
				else {
					LoginMgr.Instance().SetIsUJLoginUI(true);
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDAPPLE);
					LoginMgr.Instance().LoginByHashAccountId();
				}
				break;
		}
	}

	@Override
	protected void onShow() {
		super.onShow();

		// Each time the frame is shown, the list is rebuilt so the status icons reflect the
		// current bindings.
		bindViews();
	}
}
