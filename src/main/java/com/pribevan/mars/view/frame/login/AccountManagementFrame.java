/*
 * Builds an account-management menu and sends each tapped entry to a verification, account-switch,
 * password or account-reset screen. bindViews keeps every menu id below
 * MarsDefines.UserMenu.MAX_USER_MENU_NUM that isEnabledPlatform accepts. It then recreates the
 * adapter, divider and scroll listener, and the constructor, setData and onShow all call it. The
 * click listener reads the tapped item from the current itemAdapter and switches on its menuType.
 * Actions that need a session call requireLoginFor when not logged in, and it records what to do
 * after login.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseListFrameView;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class AccountManagementFrame extends BaseListFrameView {
	/**
	 * Replaced on every bindViews; the click listener always reads from whichever adapter is
	 * current.
	 */
	private UJUserCenterItemAdapter itemAdapter = null;
	private UJRViewItemDivider itemDivider;

	public AccountManagementFrame(Object[] params) {
		super("view_account_management", params);

		onShow();
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		setTitle(UjTools.GetStringResource("title_acc_profile"));

		List<SingleUserCenterItem> itemList = new ArrayList<>();
		// Menu ids run from 0 to MAX_USER_MENU_NUM - 1; an id that isEnabledPlatform rejects gets
		// no row.
		for (int iterator = 0; iterator < MarsDefines.UserMenu.MAX_USER_MENU_NUM; ++iterator) {
			if (MarsDefines.isEnabledPlatform(iterator)) {
				SingleUserCenterItem item = new SingleUserCenterItem(iterator);

				// Enable linked status for Phone/Email/Mojoy bindings
				if (iterator == 10
						|| iterator == 11
						|| iterator == 12) {
					item.enableLinkedStatus = true;
				}

				itemList.add(item);
			}
		}

		RecyclerView listView = (RecyclerView) findView("list_menu");
		itemAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), itemList);
		// The account-id text size comes from the base frame and is fixed into the delegate when
		// the adapter is built.
		itemAdapter.addItemViewDelegate(new UserCenterItemDelegate(getAccountIdTextSize()));
		itemAdapter.setOnItemClickListener(itemClickListener);
		if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ) itemAdapter.setItemHeightPercent(0.32f);
		else itemAdapter.setItemHeightPercent(0.16f);

		// Add divider decoration
		UJRViewItemDivider decoration = new UJRViewItemDivider(MarsMain.Instance().GetContext());
		// The old divider is removed before the new one is added, so repeated binds keep a single
		// divider.
		if (itemDivider != null) listView.removeItemDecoration(itemDivider);
		itemDivider = decoration;
		listView.addItemDecoration(decoration);

		listView.setAdapter(itemAdapter);
		// Remove-then-add keeps the inherited scrollListener registered once.
		listView.removeOnScrollListener(scrollListener);
		listView.addOnScrollListener(scrollListener);
		// Only one item handles a touch at a time
		listView.setMotionEventSplittingEnabled(false);

		if (itemAdapter != null && itemAdapter.getItemCount() > 0) {
			itemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setData(Object[] params) {
		super.setData(params);

		bindViews();
	}

	private UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {
		@Override
		public void onItemClick(View view, UJRViewHolder holder, int position) {
			// Ignores a position past the end of the current adapter, which can happen if the list
			// was rebuilt between layout and click.
			if (position >= itemAdapter.getItemCount()) {
				return;
			}

			SingleUserCenterItem item = itemAdapter.getItem(position);

			// Login state is read once per click and shared by all cases except the account
			// switch, which does not depend on it.
			boolean isLogin = LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS);
			switch (item.menuType) {
				case 10: // phone verification
					if (isLogin) {
						TelephoneVerify.Instance().SwitchToView();
					} else {
						// requireLoginFor acts only when the state is NOT_LOGIN; any other state
						// that is not LOGIN_SUCCESS makes this tap do nothing.
						requireLoginFor(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
					}
					break;

				case 11: // e-mail verification
					if (isLogin) {
						MailVerify.Instance().SwitchToView();
					} else {
						requireLoginFor(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL);
					}
					break;

				case 12: // MoJoy e-mail verification
					if (isLogin) {
						MoJoyMailVerify.Instance().SwitchToView();
					} else {
						requireLoginFor(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL);
					}
					break;

				case 9: // account switch
					// With no platform bound, a three-button warning is shown first: positive goes
					// to the account switch, negative opens frame 122, neutral or anything else
					// just closes. With a binding the switch happens directly.
					if (!LoginMgr.Instance().IsBindAnyPlatform()) {
						UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {

							@Override
							public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
								switch (type) {
									case Positive:
										goToAccountSwitch();
										break;
									case Negative:
										FrameViewFactory.getInstance().switchToFrame(122);
										break;
									case Neutral:
									default:
										break;
								}
							}
						};

						String title = UjTools.GetStringResource("switch_account_warning_title");
						String content = UjTools.GetStringResource("switch_account_warning_content");
						String posText = UjTools.GetStringResource("UjAlertDialogConfirm");
						String neuText = UjTools.GetStringResource("UjAlertDialogCancel");
						String negText = UjTools.GetStringResource("switch_binding_button_title");

						UjMaterialAlertDialog.getInstance()
								.createAlert(title, content, alertDialogEvent)
								.setPositiveButton(posText)
								.setNegativeButton(negText)
								.setNeutralButton(neuText)
								.show();
					} else {
						goToAccountSwitch();
					}
					break;

				case 8: // quick account password change
					if (isLogin) {
						FrameViewFactory.getInstance().switchToFrame(119);
					} else {
						requireLoginFor(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
					}
					break;

				case 13: // account reset
					if (isLogin) {
						// A logged-in user who is waiting for a reset, or whose account is marked
						// deleted, gets the restore dialog; everyone else gets the delete dialog.
						if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete()) {
							FrameViewFactory.getInstance().showRestoreAccountDialog();
						} else {
							FrameViewFactory.getInstance().showDeleteAccountDialog();
						}
					} else {
						requireLoginFor(LoginMgr.ActionAfterLogin.ACTION_RESETACCOUNT);
					}
					break;
			}
		}
	});

	/**
	 * Stores the action before starting LoginByHashAccountId so LoginMgr can run it once login
	 * completes.
	 */
	private void requireLoginFor(LoginMgr.ActionAfterLogin action) {
		if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
			LoginMgr.Instance().SetIsUJLoginUI(true);
			LoginMgr.Instance().SetActionAfterLogin(action);
			LoginMgr.Instance().LoginByHashAccountId();
		}
	}

	private void goToAccountSwitch() {
		// The target frame depends on CLIENT_UI_TYPE: 1 opens frame 114, any other value opens
		// frame 109.
		if (MarsDefine.CLIENT_UI_TYPE == 1) {
			FrameViewFactory.getInstance().switchToFrame(114);
		} else {
			FrameViewFactory.getInstance().switchToFrame(109);
		}
	}

	@Override
	public void onShow()
	{
		super.onShow();
		// Rebuilds the menu on every show so enabled entries and login-dependent state are
		// current.
		bindViews();
	}
}
