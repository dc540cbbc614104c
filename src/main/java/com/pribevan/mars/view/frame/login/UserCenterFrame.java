/*
 * Builds the user center menu as a RecyclerView list and turns each item click into a frame
 * switch, a platform panel or an embedded web page. populateMenu creates a new adapter from every
 * enabled menu index on each refresh. The click listener looks items up in whichever adapter is
 * current, so a position always refers to the latest list. The selected item's menuType, not its
 * position, decides the action.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.FanPageMgr.FanPageMgr;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.player.PlayerCharactor;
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

public class UserCenterFrame extends BaseListFrameView {

    private UJUserCenterItemAdapter menuAdapter = null;

    public UserCenterFrame(Object[] args) {
        super("view_user_center" , args);
        // The frame is shown at once; onInit and onRefresh rebuild the menu through refresh.
        onShow();
    }

    /**
     * Frame 120 receives its arguments in the order URL, title, then the embedded web view layout
     * name.
     */
    private void openWebPage(String title, String url){
        String[] args = new String[3];
        args[0] = url;
        args[1] = title;
        args[2] = "view_webview_embedded";
        FrameViewFactory.getInstance().switchToFrameWithArgs(120 , args);
    }

    protected void refresh() {
        super.bindViews();
        populateMenu();
        // populateMenu has just installed a fresh adapter, so this notify only runs when the new
        // list has items; an empty list skips it.
        if(menuAdapter!=null && menuAdapter.getItemCount()>0)
            menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onInit(Object[] args) {
        super.onInit(args);
        refresh();
    }


    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refresh();
    }

    protected void populateMenu() {

        setTitle(UjTools.GetStringResource("title_user_center"));

        // Only indices that MarsDefines reports as enabled become items, so a list position need
        // not equal the index passed to its item once any index is skipped.
        List<SingleUserCenterItem> itemList = new ArrayList();

        for (int i = 0; i < MarsDefines.UserMenu.MAX_USER_MENU_NUM; i++) {
            if(MarsDefines.isEnabledPlatform(i)) {
                SingleUserCenterItem item = new SingleUserCenterItem(i);
                // Menu type 0 items get the linked status flag set here.
                if(item.menuType == 0) {
                    item.enableLinkedStatus = true;
                }
                itemList.add(item);
            }
        }

        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), itemList);
        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getAccountIdTextSize()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        // Rows get a larger height share in landscape (0.32) than in portrait (0.16).
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            menuAdapter.setItemHeightPercent(0.32f);
        }
        else { // portrait
            menuAdapter.setItemHeightPercent(0.16f);
        }


        RecyclerView recyclerView = (RecyclerView) findView("list_menu");
        // Old dividers are removed back to front so the remaining indices stay valid; without this
        // each refresh would add one more divider to the list.
        for (int d = recyclerView.getItemDecorationCount() - 1; d >= 0; d--) {
            if (recyclerView.getItemDecorationAt(d) instanceof UJRViewItemDivider)
                recyclerView.removeItemDecorationAt(d);
        }
        recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        recyclerView.setAdapter(menuAdapter);
        // Removing before adding keeps a single registration of the scroll listener across
        // repeated refreshes.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setMotionEventSplittingEnabled(false);
    }

    private UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position) {
            SingleUserCenterItem item = menuAdapter.getItem(position);
            switch (item.menuType) {
                case 0: {
                    FrameViewFactory.getInstance().switchToFrame(122);
                    break;
                }
                case 1:{
                    FrameViewFactory.getInstance().switchToFrame(121);
                    break;
                }
                case 2:{
                    MarsPlatform.OpenNewsPanel();
                    break;
                }
                case 3:{
                    // With no fan page links the fixed fan page URL opens with the title of menu
                    // item 3; with more than one link the chooser panel opens; otherwise the first
                    // link opens directly.
                    if(FanPageMgr.getInstance().getLinks()==null){
                        MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL,true, new SingleUserCenterItem(3).getMenuTitle());
                    }
                    else if(FanPageMgr.getInstance().getLinks().size()> 1)
                        MarsPlatform.OpenFanPagePanel();
                    else
                        FanPageMgr.open(FanPageMgr.getInstance().getLinks().get(0));

                    break;
                }

                case 4:{
                    // A player who is not logged in is sent to login first, with the customer
                    // service page queued as the action after login instead of opened now.
                    if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)){
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    }
                    else {
                        // With a set character whose id is not empty, the character's name, server
                        // and id are passed; otherwise the user name text is sent with an empty
                        // server and character id.
                        if(PlayerCharactor.getInstance().isSet()
                                && !PlayerCharactor.getInstance().get_characterId().equals("")){
                            PribevanPlatform.StartUJWeb(PlayerCharactor.getInstance().get_characterName(),
                                    PlayerCharactor.getInstance().get_serverId(),
                                    "5",
                                    PlayerCharactor.getInstance().get_characterId());
                        }else
                            PribevanPlatform.StartUJWeb((String) userNameText.getText(),
                                "",
                                "5",
                                "");
                    }
                    break;
                }
                case 5:{
                    MarsPlatform.OpenFaqPanel();
                    break;
                }
                case 6: {
                    // Both policy pages take their URL from SettingsPrefs for the current SDK
                    // language and open in frame 120 through openWebPage.
                    String url = SettingsPrefs.getInstance().getPrivacyPolicy(UjTools.GetSDKLanguage());

                    UjLog.LogErr(url);
                    openWebPage(UjTools.GetStringResource("privacyPolicy"), url);
                    break;
                }
                case 7: {
                    String url = SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage());

                    openWebPage(UjTools.GetStringResource("provisiontext"), url);
                    break;
                }
                case 9: {
                    // Client UI type 1 uses frame 114; any other type uses frame 109.
                    if(MarsDefine.CLIENT_UI_TYPE == 1){
                        FrameViewFactory.getInstance().switchToFrame(114);
                    }
                    else
                        FrameViewFactory.getInstance().switchToFrame(109);

                    break;
                }
                // Menu types without a case, such as 8, do nothing.
                default:
            }
        }
    });
}
