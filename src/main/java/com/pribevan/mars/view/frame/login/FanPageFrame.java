/*
 * Shows a list built from FanPageMgr.getInstance().getLinks() and opens the tapped link through
 * FanPageMgr.open. The base frame drives setup: onInit and onRefresh both call initView, which
 * binds views, sets the title and builds a new adapter, so every refresh shows the manager's
 * current links. Each rebuild reuses the same RecyclerView, so decorations and listeners are
 * attached in a way that does not pile up across refreshes.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.FanPageMgr.FanPageMgr;
import com.pribevan.mars.core.FanPageMgr.SocialLink;
import com.pribevan.mars.view.frame.base.BaseListFrameView;
import com.pribevan.mars.view.rview.UJSocialMediaItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.SocialMediaItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Frame that displays fan page menu.
 */
public class FanPageFrame extends BaseListFrameView {

    private UJSocialMediaItemAdapter socialMediaAdapter;

    /**
     * Resolves the tapped row through socialMediaAdapter, which populateList replaces on every
     * rebuild, so a click is always matched against the list currently on screen.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position) {
            SingleSocialMediaItem item = socialMediaAdapter.getItem(position);
            FanPageMgr.open(item.socialMediaData);
        }
    });

    public FanPageFrame(Object[] objArray) {
        super("view_fanpage", objArray);
        // Display starts from the constructor, after the base class has been given the layout name
        // and arguments.
        onShow();
    }

    protected void initView() {
        super.bindViews();

        setFanPageTitle();
        populateList();
        // The list has just been attached in populateList, so this notify only runs when at least
        // one link exists; an empty link list leaves the adapter untouched.
        if (socialMediaAdapter != null && socialMediaAdapter.getItemCount() > 0) {
            socialMediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInit(Object[] paramArray) {
        // The base onInit runs first so that bindViews and findView in initView operate on an
        // initialised frame.
        super.onInit(paramArray);
        initView();
    }

    protected void setFanPageTitle() {
        setTitle(UjTools.GetStringResource("title_fan_page"));
    }

    private void populateList() {
        RecyclerView recyclerView = (RecyclerView) findView("list_menu");

        List<SingleSocialMediaItem> socialItems = new ArrayList<>();
        // Each link becomes one row, in the order the manager returns them.
        for (SocialLink link : FanPageMgr.getInstance().getLinks()) {
            socialItems.add(new SingleSocialMediaItem(link));
        }

        socialMediaAdapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), socialItems);
        socialMediaAdapter.addItemViewDelegate(new SocialMediaItemDelegate(getAccountIdTextSize()));
        socialMediaAdapter.setOnItemClickListener(itemClickListener);
        socialMediaAdapter.setRecyclerView(recyclerView);

        // Rows are given twice the height fraction in landscape (0.32) that they get in portrait
        // (0.16).
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            socialMediaAdapter.setItemHeightPercent(0.32f);
        } else {
            socialMediaAdapter.setItemHeightPercent(0.16f);
        }

        // Because this runs on every refresh against the same RecyclerView, the divider is added
        // only when no decoration exists and the inherited scrollListener is removed before being
        // re-added, so neither ends up attached twice.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        }
        recyclerView.setAdapter(socialMediaAdapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // With splitting disabled, a multi-finger touch goes to a single row, so one gesture
        // cannot open two links.
        recyclerView.setMotionEventSplittingEnabled(false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        initView();
    }
}
