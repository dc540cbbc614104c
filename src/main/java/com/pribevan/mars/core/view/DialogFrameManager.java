/*
 * Keeps a set of frames, each a FrameBase keyed by an int id, and shows the current one as the
 * content of a single full-screen translucent Dialog. Subclasses supply createFrame. Each switch
 * goes through switchFrameOnUiThread, which runs doSwitchFrame on the UI thread under PluginBase's
 * sync lock. An id already in the map is shown again; an unknown id first flags the other frames,
 * sweeps them with updateAllFrames and dismissFinishedFrames, and then builds and registers the
 * new frame. frameHistory is a stack of earlier ids: forward switches push onto it, back switches
 * pop from it, and a currentFrameId of 0 means no frame is current.
 */
package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DialogFrameManager {

    /**
     * Used as a stack: push, getFirst and removeFirst all work at the head, so the head is the
     * frame most recently left.
     */
    private Deque<Integer> frameHistory = null;
    private Map<Integer, FrameBase> frames = null;
    /**
     * There is one layout listener per frame id, so a frame's listener can come off the decor view
     * when that id is removed or registered again.
     */
    private Map<Integer, View.OnLayoutChangeListener> layoutListeners = new HashMap<>();
    private List<Integer> pendingRemovals = null;
    /**
     * 0 means no frame is current, and doSwitchFrame never pushes 0 onto the history.
     */
    private int currentFrameId = 0;
    private Dialog dialog = null;

    public interface FrameMessageProcessor {
        void process(MessageArgs args);
    }

    /**
     * If this returns null, nothing is registered and currentFrameId keeps its old value, although
     * the other frames have already been flagged and swept.
     */
    public abstract FrameBase createFrame(int frameId, Object[] args);

    public DialogFrameManager(){
        frames = new HashMap<>();
        pendingRemovals = new ArrayList<>();
        HashMap<String, Integer> frameTypes = new HashMap<>();
        HashMap<Integer, FrameBase> frameObjects = new HashMap<>();
        frameHistory = new ArrayDeque<>();
        frameProcessors = new FrameMessageProcessor[256];
        for (int i = 0; i < 256; i++)
        {
            frameProcessors[i] = defaultProcessor;
        }
    }

    protected FrameMessageProcessor defaultProcessor = new FrameMessageProcessor() {
        @Override
        public void process(MessageArgs args) {
            System.out.println("!!!None process message");
        }
    };

    protected FrameMessageProcessor[] frameProcessors;

    public int getCurrentFrameId(){
        return currentFrameId;
    }

    /**
     * Steps back one frame at a time until frameId is current or the history runs out. It returns
     * true whenever the history is non-empty and frameId is registered, even if the history ends
     * first. On the UI thread each step runs at once, so every pass sees the updated
     * currentFrameId.
     */
    public Boolean backToFrame(Integer frameId){
        if (hasPreviousFrame() && containsFrame(frameId)) {
            while (currentFrameId != frameId && hasPreviousFrame()){
                backToPreviousFrame();
            }
            return true;
        }
        return false;
    }

    /**
     * Back navigation sets destroyOthers and clears keepHistory. The head id is popped in
     * doSwitchFrame, and the frame being left is removed and released. Args are null here, so the
     * target's setData receives null.
     */
    public void backToPreviousFrame(){
        if (frameHistory.isEmpty()) {
            UjLog.LogWarn("BackToPreviousFrame: frameQueue is empty.");
            return;
        }
        switchFrameOnUiThread(frameHistory.getFirst(), false, true, false, null);
    }

    public void registerFrame(int frameId, FrameBase frame, Object[] args){

        if(frame != null)
        {
            // A Dialog holds only one show listener and one dismiss listener, so these replace the
            // previous frame's listeners. Layout listeners are kept one per registered frame id,
            // and each checks its own frameId.
            getDialog().setContentView(frame.getView());
            getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    frame.enter();
                }
            });

            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    frame.release();
                }
            });

            // Rebuild the current frame's content when the screen orientation changes
            View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int nowOrientation = view.getResources().getConfiguration().orientation;
                    // A frame.orientation of 0 means nothing is recorded yet. Example: the
                    // recorded value is ORIENTATION_PORTRAIT (1), the device is now
                    // ORIENTATION_LANDSCAPE (2), and this frame is current, so setData(args) runs,
                    // the content view is replaced, and 2 is recorded. A frame that is not current
                    // records a changed value without a rebuild, and returns early when its value
                    // is unchanged.
                    if(frame.orientation != 0)
                    {
                        if(frame.orientation != nowOrientation)
                        {
                            if(currentFrameId == frameId)
                            {
                                frame.setData(args);
                                getDialog().setContentView(frame.getView());
                            }
                        }else{
                            if(currentFrameId != frameId)
                            {
                                return;
                            }
                        }
                    }

                    frame.orientation = nowOrientation;
                }
            };
            // put returns the listener an earlier registration of the same id left behind; that
            // listener is detached so only one per id stays on the decor view.
            View.OnLayoutChangeListener oldListener = layoutListeners.put(frameId, layoutListener);
            if (oldListener != null)
                getDialog().getWindow().getDecorView().removeOnLayoutChangeListener(oldListener);
            getDialog().getWindow().getDecorView().addOnLayoutChangeListener(layoutListener);

            boolean wasShowing = getDialog().isShowing();
            // Showing the dialog runs the show listener, which calls frame.enter(). A dialog that
            // is already showing does not run it again, so enter() is called directly.
            getDialog().show();
            if (wasShowing)
                frame.enter();
            WaitProgressManager.Instance().CheckCurrentProgress();
            // The frame becomes current only after the dialog is shown; registering an id that
            // already exists replaces its entry.
            currentFrameId = frameId;
            frames.put(frameId, frame);
        }
    }

    public boolean containsFrame(int frameId){
        return frames.containsKey(frameId);
    }

    /**
     * Also detaches the frame's layout listener when a dialog exists. It does not release the
     * frame; doSwitchFrame and dismissFinishedFrames call release() themselves.
     */
    public void removeFrame(int frameId){
        frames.remove(frameId);
        View.OnLayoutChangeListener listener = layoutListeners.remove(frameId);
        if (listener != null && dialog != null)
            dialog.getWindow().getDecorView().removeOnLayoutChangeListener(listener);
    }

    public boolean hasPreviousFrame(){
        return frameHistory.size() > 0;
    }

    public FrameBase getCurrentFrame(){
        // Returns null when currentFrameId is 0 or its frame has been removed.
        return frames.get(currentFrameId);
    }

    /**
     * Created lazily from the host context. requestWindowFeature has to run before any content is
     * set. Making it not cancelable stops the back key from dismissing it. A plugin started again
     * on a new Activity gets a dialog of its own.
     */
    public Dialog getDialog(){
        // A replacement dialog starts with no content and no listeners until the next
        // registerFrame or setContentView.
        if(dialog == null || dialog.getOwnerActivity() != MarsMain.Instance().GetActivity())
        {
            dialog = new Dialog(MarsMain.Instance().GetContext(),
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setOwnerActivity(MarsMain.Instance().GetActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Cutout mode exists from API 28; SHORT_EDGES lets the dialog's window draw into the
            // display cutout area.
            if(android.os.Build.VERSION.SDK_INT >= 28)
                dialog.getWindow().getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            ColorDrawable color = new ColorDrawable(Color.BLACK);
            // Alpha 150 out of 255 is about 59% opaque, so the frames sit on a dimmed black
            // backdrop.
            color.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(color);

            // Copies the Activity's system UI visibility flags so the dialog shows or hides the
            // system bars the same way the Activity does.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        }

        return dialog;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * manager, so that thread needs a Looper.
     */
    private final FrameHandler handler = new FrameHandler(this);

    private static class FrameHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the manager reachable; any message that arrives
         * after the manager is collected is dropped.
         */
        private final WeakReference<DialogFrameManager> managerRef;

        public FrameHandler(DialogFrameManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogFrameManager manager = managerRef.get();
            if (manager != null) {
                MessageArgs args = (MessageArgs) msg.obj;
                // msg.what selects the slot and must be 0 to 255; any slot a subclass has not
                // replaced holds defaultProcessor, which only prints.
                manager.frameProcessors[msg.what].process(args);
            }
        }
    }

    public Handler getHandler(){
        return handler;
    }

    /**
     * Non-modal frames are flagged destroyed, hidden, released and removed, and the dialog is
     * dismissed if any were removed. Modal frames stay registered, so with only modal frames the
     * dialog stays up. currentFrameId is reset only when frames was non-empty.
     */
    protected void close(){
        clearHistory();

        if(frames.size() > 0)
        {
            for (Map.Entry<Integer, FrameBase> entry : frames.entrySet()) {
                if (entry != null) {
                    FrameBase frame = entry.getValue();
                    if (frame != null) {
                        if ((!frame.isModal())) {
                            frame.setDestroyed();
                        }
                    }
                } else {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
            }

            try {
                updateAllFrames();
                dismissFinishedFrames();
                currentFrameId = 0;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        new ViewRefresher().refresh();

        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
    }

    /**
     * Reapplies the stored args of every registered frame, not only the current one, and then puts
     * the current frame's view back into the dialog.
     */
    protected void refreshCurrentFrame(){

        if(frames.size() > 0)
        {
            for (Map.Entry<Integer, FrameBase> entry : frames.entrySet()) {
                if (entry != null) {
                    FrameBase frame = entry.getValue();
                    if (frame != null) {
                        frame.setData(frame.getArgs());
                    }
                } else {
                    System.out.println("!!!Update frame error, _registerFrame has null data.");
                }
            }
        }

        new ViewRefresher().refresh();

        if(getCurrentFrame() != null)
            getDialog().setContentView(getCurrentFrame().getView());
    }

    public void clearHistory(){
        frameHistory.clear();
    }

    public void switchToFrame(int frameId){
        // A forward switch pushes the current id and keeps the other frames registered; only when
        // a new frame is created are the others flagged hidden.
        switchFrameOnUiThread(frameId, true, false, true, null);
    }

    public void switchFrameOnUiThread(int frameId, boolean hideOthers, boolean destroyOthers,
                                       boolean keepHistory, Object[] args){

        // runOnUiThread runs the block at once on the UI thread and posts it otherwise; the lock
        // is the one PluginBase holds during setup.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                synchronized(PluginBase.Instance().GetSyncLock()) {
                    doSwitchFrame(frameId, hideOthers, destroyOthers, keepHistory, args);
                }
            }
        });
    }

    public void switchToFrameWithArgs(int frameId, Object[] args){
        switchFrameOnUiThread(frameId, true, false, true, args);
    }

    /**
     * Example: the history is [4,2], the current frame is 7, and the target is 9. The back step
     * makes 4 current, leaves [2] and releases 7; switchToFrame then pushes 4, giving [4,2] with 9
     * current. With one entry or none, the target replaces the current frame with destroyOthers
     * set and no push.
     */
    public void backOrSwitchFrame(Integer backToFrameId){
        if(frameHistory.size() > 1)
        {
            backToPreviousFrame();
            switchToFrame(backToFrameId);
        }
        else
        {
            switchFrameOnUiThread(backToFrameId, false, true, false, null);
        }
    }

    public void printFrameStack(){
        UjLog.LogErr("!!!!! [PrintCurrentPreviousFrames]");
        UjLog.LogErr("!!!!! ===================");
        for (Object item : frameHistory.toArray()) {
            UjLog.LogErr("!!!!! " + item.toString());
        }
        UjLog.LogErr("!!!!! ===================");
    }

    private void doSwitchFrame(final int frameId, final boolean hideOthers, final boolean destroyOthers,
                                          final boolean keepHistory, final Object[] args) {

        // The SDK language is reapplied before any frame view is built or refreshed.
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);

        if (keepHistory) {
            if (currentFrameId != 0) {
                frameHistory.push(currentFrameId);
            }
        }

        if(containsFrame(frameId))
        {
            // On a back switch, the head of the history is the target just read from it, so it is
            // popped here, but only when the target is already registered.
            if((!keepHistory) && (!frameHistory.isEmpty()))
            {
                frameHistory.removeFirst();
            }

            FrameBase nFrame = frames.get(frameId);
            // After dismissFinishedFrames or close, the dialog can be hidden while modal frames
            // remain, so it is shown again here.
            if(!getDialog().isShowing())
            {
                getDialog().show();
                WaitProgressManager.Instance().CheckCurrentProgress();
            }

            // enter() runs before setData(args), and args can be null on a back switch.
            nFrame.enter();
            nFrame.setData(args);
            getDialog().setContentView(nFrame.getView());

            if(destroyOthers && frames.containsKey(currentFrameId))
            {
                FrameBase currentFrame = frames.get(currentFrameId);
                if(currentFrame != null)
                {
                    // The frame being left is taken out of both maps before release() is called on
                    // it.
                    removeFrame(currentFrameId);
                    currentFrame.release();
                }
            }
            else
            {
                if(hideOthers)
                {
                    frames.containsKey(currentFrameId);
                }
            }
            currentFrameId = frameId;
        }
        else
        {
            if(frames.size() > 0)
            {
                for (Map.Entry<Integer, FrameBase> entry : frames.entrySet()) {
                    if (entry != null) {
                        FrameBase frame = entry.getValue();
                        if (frame != null) {
                            // A modal frame is never flagged destroyed; when the destroy branch
                            // does not apply, hideOthers flags the frame hidden.
                            if ((!frame.isModal()) & destroyOthers)
                                frame.setDestroyed();
                            else if (hideOthers)
                                frame.setHidden();
                        }
                    } else {
                        System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                    }
                }
            }

            try {
                // The destroyed frames are released and the dialog is dismissed before
                // createFrame; registerFrame then shows the dialog again with the new content.
                updateAllFrames();
                dismissFinishedFrames();
                FrameBase frame = createFrame(frameId, args);
                if(frame != null)
                {
                    // The new frame carries the same flags as the others, so a later sweep hides
                    // it, or with destroyOthers releases and removes it, just like the frames it
                    // replaced.
                    if (hideOthers)
                    {
                        frame.setHidden();
                    }

                    if(destroyOthers)
                        frame.setDestroyed();

                    registerFrame(frameId, frame, args);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Ids are gathered first and removed after the loop, because removeFrame deletes from frames,
     * and doing that while the entrySet iterator is open would throw
     * ConcurrentModificationException. Each frame is released before removal, and the dialog is
     * dismissed once if any frame was removed.
     */
    private void dismissFinishedFrames () {
        Iterator<Map.Entry<Integer, FrameBase>> iterator = frames.entrySet().iterator();
        if(frames.size() > 0){

            if(pendingRemovals.size() > 0)
                pendingRemovals.clear();

            while(iterator.hasNext()) {
                Map.Entry<Integer, FrameBase> entry = iterator.next();
                if (entry != null) {
                    FrameBase frame = entry.getValue();
                    if (frame != null) {
                        if (frame.isDestroyed()){
                            pendingRemovals.add(entry.getKey());
                        }
                    }
                } else {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
            }

            if(pendingRemovals.size() > 0){

                for (int i = 0; i < pendingRemovals.size(); i++) {
                    int key = pendingRemovals.get(i);
                    FrameBase frame = frames.get(key);
                    if (frame != null) {
                        frame.release();
                    }
                    removeFrame(key);
                }
                pendingRemovals.clear();

                getDialog().dismiss();
            }
        }
    }

    /**
     * Only calls hide() on frames flagged hidden or destroyed; it removes nothing.
     */
    private void updateAllFrames(){
        Iterator<Map.Entry<Integer, FrameBase>> iterator = frames.entrySet().iterator();
        if(frames.size() > 0) {
            while(iterator.hasNext()) {
                Map.Entry<Integer, FrameBase> entry = iterator.next();
                if (entry != null) {
                    FrameBase frame = entry.getValue();
                    if (frame != null){
                        if(frame.isHidden() || frame.isDestroyed())
                            frame.hide();
                    }
                } else {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
            }
        }
    }
}
