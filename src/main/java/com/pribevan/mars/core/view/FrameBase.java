/*
 * Base for screen frames: the constructor inflates a layout by resource name, finds the optional
 * back and exit navigation views, resets the message handler table and wires navigation, while
 * subclasses supply the lifecycle hooks. setData re-inflates everything through reload before
 * calling onInit, so views and handlers captured earlier belong to a discarded tree. enter and
 * hide switch the root view's visibility and call onResume or onHide, and release calls onDestroy
 * before dropping the root view and handlers. The click and item-click wrappers share one lock and
 * lastClickTime, so an accepted click through either one debounces the other.
 */
package com.pribevan.mars.core.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.richtext.RichTextBuilder;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;

import java.lang.ref.WeakReference;

public abstract class FrameBase {
    public View getView() {
        return rootView;
    }
    /**
     * Slot type for the messageHandlers table; FrameHandler calls handle with the MessageArgs
     * carried in the message's obj.
     */
    public interface MessageHandler {
        public void handle(MessageArgs args);
    }
    private ImageView ujIconImage;
    /**
     * View bounds in parent coordinates, captured on ACTION_DOWN by wrapTouchListener; later
     * events compare against them to tell whether the finger is still over the button.
     */
    private Rect pressBounds;
    /**
     * Indexed by Message.what and refilled with noneHandler by initViews, so entries must be
     * registered after construction, and after setData only in or after onInit.
     */
    protected MessageHandler[] messageHandlers;
    protected View rootView = null;
    /**
     * Starts as OPEN; setHidden and setDestroyed change it, and no code here sets it back to OPEN.
     */
    private ViewDefineBase.FRAME_FLAG frameState = ViewDefineBase.FRAME_FLAG.OPEN;
    /**
     * Guards lastClickTime for both click wrappers; the wrapped listener also runs while the lock
     * is held.
     */
    protected final Object lock = new Object();
    /**
     * Debounce window: a click arriving within this many milliseconds of the last accepted click
     * is dropped.
     */
    protected long clickIntervalMs = 1000;
    protected long lastClickTime = 0;
    /**
     * Array last passed to setData, returned as the same reference by getArgs; null until setData
     * runs.
     */
    private Object[] args = null;
    public int frameIndex = 0;
    public int orientation = 0;
    public String layoutName = "";
    /**
     * Placeholder for every unused slot, so a message with no registered handler only prints a
     * line instead of hitting a null entry.
     */
    protected MessageHandler noneHandler = new MessageHandler() {
        @Override
        public void handle(MessageArgs args) {
            System.out.println("!!!None process message");
        }
    };
    protected MaterialTextView titleTextView;
    private AppCompatImageView backImageView;
    private AppCompatImageView exitImageView;
    private View backView;
    private View exitView;
    public FrameBase(String layoutName) {
        new FrameBase.FrameHandler(this);
        // The layout must be inflated first, because every findView below reads rootView and
        // returns null without it.
        loadLayout(layoutName);

        backImageView = (AppCompatImageView)findView("navigationBackImage");
        exitImageView = (AppCompatImageView)findView("navigationExitImage");
        backView = findView("navigationBackView");
        exitView = findView("navigationExitView");
        // Each navigation image is tagged with its ButtonType; an image missing from the layout is
        // skipped.
        if (backImageView != null) {
            backImageView.setTag(NavigationButtonOnTouchListener.ButtonType.Back);
        }
        if (exitImageView != null) {
            exitImageView.setTag(NavigationButtonOnTouchListener.ButtonType.Exit);
        }
        
        // initViews resets handlers and focus, then setupNavigation uses the back and exit views
        // found above. setupNavigation is overridable, so an override runs here, before the
        // subclass's own field initializers.
        initViews();
        setupNavigation();
    }

    private void loadLayout(String layoutName) {
    	if (MarsMain.Instance().LayoutInflater() == null) {
            UjLog.LogErr("!!!!! LayoutInflater is null");
        }
    	this.layoutName = layoutName;
        // Resolves the layout name to a resource id in the app package and inflates it with no
        // parent, so rootView is not attached to any container yet.
        rootView = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier(layoutName, "layout",  MarsMain.Instance().GetContext().getPackageName()), null);
    }
    /**
     * Repeats the constructor's steps on a newly inflated tree; the previous rootView and its
     * listeners are replaced, and initViews wipes any registered message handlers.
     */
    private void reload() {
        loadLayout(layoutName);
        backImageView = (AppCompatImageView)findView("navigationBackImage");
        exitImageView = (AppCompatImageView)findView("navigationExitImage");
        backView = findView("navigationBackView");
        exitView = findView("navigationExitView");
        if (backImageView != null) {
            backImageView.setTag(NavigationButtonOnTouchListener.ButtonType.Back);
        }
        if (exitImageView != null) {
            exitImageView.setTag(NavigationButtonOnTouchListener.ButtonType.Exit);
        }
        initViews();
        setupNavigation();
    }
    public void hide() {
        if(rootView == null) {
            UjLog.LogErr("View hide fail - _view is null");
            return;
        }
        // Only visibility changes here; frameState is not touched.
        rootView.setVisibility(View.GONE);
        onHide();
    }
    public View.OnClickListener wrapClickListener(View.OnClickListener listener)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                synchronized (lock){
                    // Example with the 1000 ms default: an accepted click at 5000 sets
                    // lastClickTime, a click at 5800 is dropped (5800 <= 6000), and one at 6001
                    // runs.
                    if(System.currentTimeMillis() <= lastClickTime + clickIntervalMs)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    listener.onClick(v);
                }

            }
        };
    }
    public View.OnTouchListener wrapTouchListener(Handler.Callback callback){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view must be an ImageButton, because its drawable is tinted as press
                // feedback.
                ImageButton ib = (ImageButton)v;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Event x and y are relative to the view, so later checks add getLeft and
                    // getTop to compare in the parent space these bounds use. 0x77000000 is
                    // translucent black drawn SRC_ATOP, which darkens only the drawable's opaque
                    // pixels.
                    pressBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    applyTint(ib.getDrawable(), 0x77000000);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearTint(ib.getDrawable());
                    // The callback fires only when the finger lifts inside the bounds saved on
                    // ACTION_DOWN; it receives a null Message, and returning true consumes the
                    // event.
                    if(pressBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())){
                        if(callback.handleMessage(null)){
                            return true;
                        }
                    }
                    else
                    {
                        // Released outside the bounds: the callback is skipped and the saved
                        // bounds are dropped.
                        pressBounds = null;
                    }
                }
                // The tint follows the finger: it is removed while the finger is outside the
                // bounds and restored when it slides back in.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(!pressBounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                        clearTint(ib.getDrawable());
                    }
                    else
                    {
                        applyTint(ib.getDrawable(), 0x77000000);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    clearTint(ib.getDrawable());
                }
                // Returning false lets the ImageButton's own touch handling run as well.
                return false;
            }
        };
    }
    public View findView(String idName) {
        return findView("id", idName);
    }
    /**
     * type selects the resource class; the one-argument form passes "id" for view ids.
     */
    public View findView(String type, String idName) {
        if (rootView == null) {
            System.out.println("GetComponent [" + idName + "] is null.");
            return null;
        }
        // getIdentifier looks up the name under the given type in the app package, and callers
        // check the returned view for null.
        int id = MarsMain.Instance().GetContext().getResources().getIdentifier(idName, type,  MarsMain.Instance().GetContext().getPackageName());
        return rootView.findViewById(id);
    }
    public UJRViewAdapterBase.OnItemClickListener wrapItemClickListener(UJRViewAdapterBase.OnItemClickListener listener)
    {
        return new UJRViewAdapterBase.OnItemClickListener() {
            @Override
            public void onItemClick(View view, UJRViewHolder holder, int position) {
                // Same debounce and lock as wrapClickListener, sharing lastClickTime with it.
                synchronized (lock){
                    if(System.currentTimeMillis() <= lastClickTime + clickIntervalMs)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(view, holder, position);
                }

            }
        };
    }
    public void release(){
        // onDestroy runs first so the subclass still sees rootView and its handlers; afterwards
        // findView, hide and enter find rootView null and return early.
        onDestroy();
        messageHandlers = null;
        noneHandler = null;
        rootView = null;
        frameIndex = 0;
    }
    /**
     * Handler bound to the Looper of the thread that creates it, routing each Message to the
     * frame's handler at index what. The weak reference lets the frame be garbage-collected while
     * messages are pending, and messages for a collected frame are dropped.
     */
    private static class FrameHandler extends Handler{

        private final  WeakReference<FrameBase> frameRef;
        public FrameHandler(FrameBase frameView)
        {
            frameRef = new WeakReference<FrameBase>(frameView);
        }
        @Override
        public void handleMessage(Message msg) {
            FrameBase frame = frameRef.get();
            if( frame != null ) {
                MessageArgs args = (MessageArgs)msg.obj;
                // what must be within the table's bounds (0 to 255 after initViews), and obj must
                // be a MessageArgs or null.
                frame.messageHandlers[msg.what].handle(args);
            }
        }
    }
    protected abstract void onShow();
    protected abstract void onHide();
    protected abstract void onInit(Object[] args);
    protected abstract void onDestroy();
    public boolean isBackHandled() { return false; }
    public abstract boolean isModal();
    protected void onResume() {}
    protected void setHidden(){
        frameState = ViewDefineBase.FRAME_FLAG.HIDE;
    }
    protected void setDestroyed(){
        frameState = ViewDefineBase.FRAME_FLAG.DESTROY;
    }
    protected boolean isDestroyed(){
        return frameState == ViewDefineBase.FRAME_FLAG.DESTROY;
    }
    protected boolean isHidden(){
        return frameState == ViewDefineBase.FRAME_FLAG.HIDE;
    }
    protected void setTitle(String title, boolean hasIcon){
        // No-op when the layout has no textTitleBar view.
        if(titleTextView == null)
            return;

        if(hasIcon) {
            // With hasIcon, a fixed image resource is placed before the title as rich text;
            // otherwise the title is set as plain text.
            Drawable icon = UjTools.GetImageResource("butn_03_24x24");
            RichTextBuilder richTextBuilder = new RichTextBuilder();
            richTextBuilder.addImage(icon).addText(title);
            titleTextView.setText(richTextBuilder.build());
        }
        else
        {
            titleTextView.setText(title);
        }
    }
    protected void setTitle(String title){
        this.setTitle(title, false);
    }

    /**
     * Shows or hides both the touch container and its image, each only when the layout has it.
     */
    protected void setExitVisibility(int visibility){
        if(exitView != null)
            exitView.setVisibility(visibility);
        if(exitImageView != null)
            exitImageView.setVisibility(visibility);
    }
    protected void setBackVisibility(int visibility){
        if(backView != null)
            backView.setVisibility(visibility);
        if(backImageView != null)
            backImageView.setVisibility(visibility);
    }

    /**
     * Called from the constructor and reload; private, so a subclass's own initViews does not
     * replace it. It resets all 256 handlers, so handlers registered before this call are
     * overwritten.
     */
    private void initViews(){
        UjLog.LogDebug("FrameBase - Init");
        messageHandlers = new MessageHandler[256];
        for(int i = 0; i < messageHandlers.length; ++i) {
            messageHandlers[i] = noneHandler;
        }
        // The root is made transparent and given focus so that key events reach this frame's view
        // tree.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Title and icon views are optional; when found they are forced visible, and the
        // visibility helpers later skip whichever is absent.
        titleTextView = (MaterialTextView)findView("textTitleBar");
        if(titleTextView != null) {
            titleTextView.setVisibility(View.VISIBLE);
        }
        ujIconImage = (ImageView)findView("imgUJIcon");
        if(ujIconImage != null) {
            ujIconImage.setVisibility(View.VISIBLE);
        }

    }
    public void clearTint(Drawable drawable) {
        // invalidateSelf makes the drawable redraw so the filter change shows at once.
        drawable.clearColorFilter();
        drawable.invalidateSelf();
    }
    protected void setIconVisibility(int visibility){
        if(ujIconImage != null)
            ujIconImage.setVisibility(visibility);
    }
    public void applyTint(Drawable drawable, int tint) {
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        drawable.invalidateSelf();
    }
    protected void setTitleAndIconVisibility(int visibility){
        if(titleTextView != null)
            titleTextView.setVisibility(visibility);
        if(ujIconImage != null)
            ujIconImage.setVisibility(visibility);
    }
    protected void setButtonListener(String id, View.OnClickListener listener) {
        // Lookup and cast happen in one step; a missing view throws a NullPointerException, which
        // is caught and logged, and no listener is set.
        try {
            ((Button)findView(id)).setOnClickListener(listener);
        } catch (NullPointerException e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    protected void setImageButtonListener(String id, View.OnClickListener listener) {
        try {
            ((ImageButton)findView(id)).setOnClickListener(listener);
        } catch (NullPointerException e) {
            UjLog.LogErr(e.getMessage());
        }
    }
    
    protected void setData(Object[] args)
    {
        // Reload runs before onInit so the data is applied to freshly inflated views.
        reload();
        // args is stored before onInit, so getArgs already returns the new array inside onInit.
        this.args = args;
        this.onInit(args);
    }

    public void enter() {
        if(rootView == null) {
            UjLog.LogErr("View visible fail - _view is null");
            return;
        }
        // Repeats the focus setup from initViews so the shown frame takes focus again, then lets
        // the subclass refresh in onResume.
        rootView.setVisibility(View.VISIBLE);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        this.onResume();
    }
    public Object[] getArgs(){
        return args;
    }

    // 設置返回按鈕監聽器
    protected void setNavigationBackButtonListener(NavigationButtonOnTouchListener listener) {
        if (backView != null) {
            // The listener receives the image for visual feedback, while touches are taken by the
            // container view.
            listener.setImageView(backImageView);
            backView.setOnTouchListener(listener);
        }
    }
    
    // 設置退出按鈕監聽器
    protected void setNavigationExitButtonListener(NavigationButtonOnTouchListener listener) {
        if (exitView != null) {
            listener.setImageView(exitImageView);
            exitView.setOnTouchListener(listener);
        }
    }

    // 設置返回和退出按鈕
    protected void setupNavigation() {
        // 檢查是否有歷史記錄
        boolean hasHistory = FrameViewFactory.getInstance().hasPreviousFrame();

        // 設置返回按鈕
        if (hasHistory) {
            // The back listener is attached only when a previous frame exists at setup time, which
            // is construction and each reload.
            setNavigationBackButtonListener(new NavigationButtonOnTouchListener() {
                @Override
                public void onClicked() {
                    super.onClicked();
                    // History is checked again at click time because it can change after setup.
                    // Back then returns to the previous frame.
                    if (FrameViewFactory.getInstance().hasPreviousFrame()) {
                        FrameViewFactory.getInstance().backToPreviousFrame();
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the back button still keeps its space in the layout.
            setBackVisibility(View.INVISIBLE);
        }
        
        // 設置退出按鈕
        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onClicked() {
                super.onClicked();
                // Exit always closes every frame (message 0).
                FrameViewFactory.getInstance().postMessage(0, null);
            }
        });
    }
}
