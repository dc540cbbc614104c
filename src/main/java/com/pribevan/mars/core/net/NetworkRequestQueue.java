/*
 * Queues HTTP requests built by a subclass and sends them one at a time on a background task,
 * reporting each result back through its request object. sendCommand builds a request through
 * createRequest, gives it an id from IdPool, marks it Idle and appends it to pendingRequests under
 * lock. A 100 ms timer tick moves the head of the queue into a new HttpRequestTask started on the
 * UI thread, marks it Doing, and later drops finished tasks from runningTasks. The task opens a
 * connection by request type, polls for the response code and reads the body. It then calls the
 * request's onException, onResponseCode or onFinish and finally removeRequest, which frees the id
 * and notifies doAfterSafeDeleteProcesser; errorCooldown, counted down by the same tick, limits
 * how often the offline toast is raised.
 */
package com.pribevan.mars.core.net;

import android.net.SSLCertificateSocketFactory;
import android.os.CountDownTimer;
import android.os.NetworkOnMainThreadException;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.IdPool;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public abstract class NetworkRequestQueue
{
    /**
     * Static listener that removeRequest calls under lock with each id, after its state entry is
     * dropped and the id is released; removeRequest calls it directly, so it must be assigned
     * before any request completes.
     */
    public static SafeDeleteListener doAfterSafeDeleteProcesser = null;

    public interface SafeDeleteListener {
        void onSafeDelete(int cmdID);
    }

    /**
     * Prefix for every request URL; the connection builders read it when the task runs, not when
     * the command is queued, and it is also passed to onException and onResponseCode.
     */
    private String baseUrl = "";
    /**
     * FIFO of queued requests: sendCommand appends, sendNext takes index 0 and puts the request
     * back at index 0 if dispatch fails.
     */
    private List<NetTaskHandlerBase> pendingRequests;
    /**
     * Tasks started but not yet reaped; sendNext refuses to start another while this holds any
     * entry, so at most one request is in flight.
     */
    private List<HttpRequestTask> runningTasks;
    /**
     * Maps requestId to its state: Idle while queued, Doing once sendNext takes it, removed by
     * removeRequest.
     */
    private Map<Integer, NetworkDefineBase.NetState> requestStates;
    /**
     * Countdown in 100 ms ticks until the next queue pass; reset to 10 when idle and 1 while work
     * remains.
     */
    private int queueTicks;
    /**
     * Ticks left before the offline toast may show again; -1 means no cooldown, and each tick
     * lowers a positive value by one, then turns 0 into -1.
     */
    private int errorCooldown = -1;
    /**
     * Guards pendingRequests, runningTasks, requestStates and dispatching across the timer thread,
     * the UI thread and callers of sendCommand.
     */
    private final Object lock = new Object();
    /**
     * True from the moment sendNext removes a request until the UI-thread runnable has added its
     * task to runningTasks; it covers the gap in which runningTasks is still empty and a second
     * request could otherwise be dispatched.
     */
    private boolean dispatching = false;
    /**
     * Command ids that isCommandAllowed accepts without a login check; subclasses fill it.
     */
    protected Set<Integer> preLoginProtocols = new HashSet<Integer>();
    /**
     * Appended as "agentID=..." to every network error message sent to MarsMain.
     */
    public String agentID = "";

    /**
     * Each instance starts its own tick timer here, so queued commands are picked up as soon as
     * construction returns.
     */
    public NetworkRequestQueue(String url)
    {
        baseUrl = url;
        pendingRequests = new ArrayList<NetTaskHandlerBase>();
        runningTasks = new ArrayList<HttpRequestTask>();
        requestStates = new HashMap<Integer, NetworkDefineBase.NetState>();
        pendingRequests.clear();
        runningTasks.clear();
        requestStates.clear();
        // Trace: the tick lowers 10 to 0 over ten ticks and processes on the eleventh, so an idle
        // queue is checked about every 1.1 s.
        queueTicks = 10; // 10 * 100ms = 1s
        startTimer();
    }

    /**
     * Applies to every request whose connection is built after this call, including ones already
     * queued.
     */
    public void setBaseUrl(String url)
    {
        baseUrl = url;
    }

    /**
     * Runs every 100 ms on the Timer thread; the cooldown step runs on every tick, while queue
     * work runs only when queueTicks has reached zero.
     */
    private class QueueTickTask extends TimerTask
    {
        @Override
        public void run()
        {
            // 計算單次錯誤冷卻時間
            if (errorCooldown > 0) errorCooldown -= 1;
            else if (errorCooldown == 0) errorCooldown = -1;
            // 依據傳送間隔時間, 處理request queue
            if (queueTicks <= 0) {
                // sendNext and moveFinishedTasks both change shared lists and rely on this lock
                // being held by their caller.
                synchronized (lock) {
                    if (pendingRequests.size() > 0) {
                        sendNext();
                    }
                    if (runningTasks.size() > 0) {
                        moveFinishedTasks();
                    }
                }
                // While work is pending or running, queueTicks = 1 means one tick to count down
                // and one to act, so passes come about every 200 ms; once both lists are empty it
                // falls back to the 10-tick idle rate.
                if (pendingRequests.size() <= 0
                        && runningTasks.size() <= 0) {
                    queueTicks = 10;
                } else {
                    queueTicks = 1;
                }
            }
            else {
                queueTicks -= 1;
            }
        }
    }

    /**
     * Starts at most one request per call and only when no task is running or being dispatched; it
     * is called from the tick with lock held.
     */
    private void sendNext()
    {
        // 確認async task是否忙碌
        if (runningTasks.size() >= 1 || dispatching) {
            return;
        }

        // 取出排隊中的任務, 上鎖, 準備執行
        final NetTaskHandlerBase request = pendingRequests.get(0);
        // Removing the request and marking it Doing before dispatch keeps the next tick from
        // taking the same request again.
        pendingRequests.remove(0);
        markDoing(request.requestId);
        dispatching = true;

        // 發送執行
        try {
            // The task is created and started on the UI thread; runningTasks and dispatching are
            // updated there under lock, after execute returns.
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    HttpRequestTask task = new HttpRequestTask();
                    task.execute(new NetTaskHandlerBase[]{request});
                    synchronized (lock) {
                        runningTasks.add(task);
                        dispatching = false;
                    }
                }
            });
        } catch (Exception e) {
            // If posting to the UI thread throws, for example when no activity is returned, the
            // request goes back to the head of the queue as Idle and dispatching is cleared, so
            // the next pass retries it.
            e.printStackTrace();
            dispatching = false;
            pendingRequests.add(0, request);
            markIdle(request.requestId);
        }
    }

    /**
     * Daemon timer whose first tick comes after 33 ms and then every 100 ms; being a daemon it
     * doesn't keep the process alive.
     */
    private void startTimer()
    {
        Timer timer = new Timer(true);
        timer.schedule(new QueueTickTask(), 33L, 100L);
    }

    private void markIdle(int key)
    {
        requestStates.put(key, NetworkDefineBase.NetState.Idle);
    }

    /**
     * Removes done tasks in place; i advances only past kept tasks, so a removal doesn't skip the
     * element that slides into its slot. Example: [done, busy, done] gives n=0 removing index 0,
     * n=1 keeping busy (i=1), n=2 removing index 1, leaving [busy].
     */
    private void moveFinishedTasks()
    {
        int count = runningTasks.size();
        int i = 0;
        for (int n = 0; n < count; n++)
        {
            // 依據排除執行完成的任務
            HttpRequestTask task = runningTasks.get(i);
            if (task.isDone()) {
                runningTasks.remove(i);
            }
            else {
                i += 1;
            }
        }
    }

    private void markDoing(int key)
    {
        requestStates.put(key, NetworkDefineBase.NetState.Doing);
    }

    /**
     * Called from a task's onPostExecute for every outcome; drops the state, returns the id to
     * IdPool so it can be handed out again, then tells the listener.
     */
    public void removeRequest(int key)
    {
        synchronized (lock) {
            requestStates.remove(key);
            IdPool.getInstance().release(key);

            doAfterSafeDeleteProcesser.onSafeDelete(key);
        }
    }

    /**
     * Returns the new requestId, or -1 when no internet is available; in that case nothing is
     * queued and no id is taken.
     */
    public int sendCommand(int cmdID, int subCommandId, String[] userData)
    {
        synchronized (lock) {
            // 建立新的 NetTaskHandlerBase, 由createRequest()向子類取得實體
            NetTaskHandlerBase param = createRequest(cmdID, subCommandId);
            // 確認對應queue的網路狀態是否OK
            if (!NetworkState.getInstance().isInternetAvailable()) {
                // Example: the first offline call sets 20; the tick counts 20 down to 0 over about
                // 2 s, so calls in between return -1 with no toast or message. A finished request
                // with an empty queue also sets 10, muting this branch for about 1 s.
                if (errorCooldown <= 0) {
                    errorCooldown = 20;
                    // Silent requests leave the progress indicator as it is.
                    if (!param.silent) {
                        WaitProgressManager.Instance().Dismiss(0);
                    }
                    UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
                    // Message fields are "2", "-1", agentID and cmdID; failures inside
                    // doInBackground send "1" with the last response code instead.
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                            new String[]{"2", "-1", "agentID=" + agentID, "cmdID=" + Integer.toString(cmdID)});
                }
                return -1;
            }
            // 準備參數
            param.command = cmdID;
            // All three fields refer to the same userData array, so a change made through one is
            // seen through the others.
            param.params = param.args = param.requestArgs = userData;
            // 產生識別 requestId
            param.requestId = IdPool.getInstance().nextId();
            // 放入等待隊列，等待ticks加入執行緒
            pendingRequests.add(param);
            // The state stays Idle until sendNext marks it Doing.
            markIdle(param.requestId);
            return param.requestId;
        }
    }

    /**
     * Same flow as the other overload, except that the offline branch ignores errorCooldown: each
     * offline call resets it to 20 and raises the toast and message again.
     */
    public int sendCommand(int cmdID, String[] userData)
    {
        synchronized (lock) {
            // 建立新的 NetTaskHandlerBase, 由createRequest()向子類取得實體
            NetTaskHandlerBase param = createRequest(cmdID);
            // 確認對應queue的網路狀態是否OK
            if (!NetworkState.getInstance().isInternetAvailable()) {
                errorCooldown = 20;
                if (!param.silent) {
                    WaitProgressManager.Instance().Dismiss(0);
                }
                UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"2", "-1", "agentID=" + agentID, "cmdID=" + Integer.toString(cmdID)});
                return -1;
            }
            // 準備參數
            param.command = cmdID;
            param.params = param.args = param.requestArgs = userData;
            // 產生識別 requestId
            param.requestId = IdPool.getInstance().nextId();
            // 放入等待隊列，等待ticks加入執行緒
            pendingRequests.add(param);
            markIdle(param.requestId);
            return param.requestId;
        }
    }

    /**
     * Subclass factory; called under lock before the network check, so it runs even for commands
     * that are then rejected with -1.
     */
    public abstract NetTaskHandlerBase createRequest(int cmdID, int subCommandId);
    /**
     * True for ids in preLoginProtocols; for any other id the result is the current login state.
     */
    public boolean isCommandAllowed(int cmdID) {
        if (preLoginProtocols.contains(cmdID)) return true;
        return LoginMgr.Instance().CheckLoginState();
    }
    public abstract NetTaskHandlerBase createRequest(int cmdID);

    /**
     * One HTTP exchange for one request: onPreExecute arms a timeout timer, doInBackground
     * connects and reads, and onPostExecute dispatches the result and sets done, which
     * moveFinishedTasks polls from the tick.
     */
    private class HttpRequestTask extends ExecutorAsyncTask {

        /**
         * Set last in onPostExecute, after the request callbacks and removeRequest have run.
         */
        private boolean done = false;
        /**
         * -100 is the value before any response arrives; the polling loop keeps going only while
         * the code still equals it.
         */
        private int responseCode = -100;
        private String responseMessage = "";
        /**
         * The live connection, replaced on redirect, so the timeout timer always disconnects
         * whichever connection is current.
         */
        private HttpURLConnection connection = null;
        private NetTaskHandlerBase request = null;
        /**
         * Self-reference so the timer's anonymous class can check this task's status.
         */
        private HttpRequestTask runningTask = null;
        private boolean timedOut = false;
        private CountDownTimer timeoutTimer = null;
        /**
         * Failure recorded by readResponseBody; it turns a 200 into an ioException result.
         */
        private String readError = null;

        protected NetTaskHandlerBase doInBackground(NetTaskHandlerBase... paramets) {

            // Only the first element is used; sendNext passes a one-element array.
            NetTaskHandlerBase param = paramets[0];

            UjLog.LogInfo("SendHttpATask:doInBackground start http connect");
            // The connection is chosen by param.type; for the file upload a missing file ends the
            // task here, before any network call, as an ioException result.
            try
            {
                // 準備連線
                if (param.type == 1001) { // GET
                    connection = buildGetConnection(param);
                }
                else if (param.type == 1002) { // POST
                    connection = openPostConnection(param);
                }
                else if (param.type == 1003) { // upload file
                    connection = buildUploadFileConnection(param);
                    if (connection == null) {
                        param.data = "";
                        param.ioException = true;
                        param.exceptionMessage = "Upload file not found";
                        return param;
                    }
                }
                else if (param.type == 1004) { // open connection only
                    connection = openConnectionOnly(param);
                }
                else if (param.type == 1005) { // upload buffer
                    connection = buildUploadBufferConnection(param);
                }
                else if (param.type == 1006) { // upload two buffers
                    connection = buildUploadConnection(param);
                }
                UjLog.LogInfo("SendHttpATask:doInBackground waitting response");

                // 取得回傳值
                do {
                    // Each pass sleeps 200 ms, then reads the status. 301/302 open a GET to the
                    // Location header and loop again; 200 with message "OK" records the code, and
                    // type 1004 hands the open connection to onProcess before the body is read;
                    // any other code, including 200 with another message (which onPostExecute
                    // still treats as success), is recorded and the loop stops.
                    Thread.sleep(200);
                    // 判斷是否有回應
                    responseCode = connection.getResponseCode();
                    responseMessage = connection.getResponseMessage();
                    if (responseCode == 302 || responseCode == 301) {
                        String rederectUrl = connection.getHeaderField("location");
                        connection = openRedirectConnection(rederectUrl);
                    }
                    // ResponseCode為200且responseMessage為OK, 記錄回應碼
                    else if (responseCode == 200 && responseMessage.compareTo("OK") == 0) {
                        param.responseCode = responseCode;
                        if (param.type == 1004) {
                            param.onProcess(connection);
                        }
                        break;
                    }
                    else if (responseCode != -100) {
                        param.responseCode = responseCode;
                        break;
                    }
                } while (true);
            }
            catch (SocketTimeoutException e) {
                // Catch order matters: SocketTimeoutException and MalformedURLException are
                // subclasses of IOException, so they must come before that handler. Each handler
                // clears data, records the exception text, and sends NET_ERROR ("1", the last
                // response code or -100 if none, the text, agentID, cmdID) followed by
                // NEED_RELOGIN.
                UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
                param.data = "";
                param.timedOut = true;
                param.exceptionMessage = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
                UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = " + responseCode, e);
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"1", Integer.toString(responseCode), param.exceptionMessage, "agentID=" + agentID,
                        "cmdID=" + Integer.toString(param.command)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});
                return param;
            }
            catch (MalformedURLException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
                param.data = "";
                param.malformedUrl = true;
                param.exceptionMessage = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError"));
                UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = " + responseCode, e);
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"1", Integer.toString(responseCode), param.exceptionMessage, "agentID=" + agentID,
                        "cmdID=" + Integer.toString(param.command)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});
                return param;
            }
            catch (IOException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
                param.data = "";
                param.ioException = true;
                // connectError is true only when the timeout timer disconnected the connection; in
                // that case the toast and error log are skipped, though the messages are still
                // sent.
                param.connectError = timedOut;
                param.exceptionMessage = e.toString();
                if (!timedOut) {
                    UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError"));
                    UjLog.LogErr("!!!!! HTTP Connect IOException, Response = " + responseCode, e);
                }
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"1", Integer.toString(responseCode), param.exceptionMessage, "agentID=" + agentID,
                        "cmdID=" + Integer.toString(param.command)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});
                return param;
            }
            catch (InterruptedException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
                param.data = "";
                param.interrupted = true;
                param.exceptionMessage = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
                UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = " + responseCode, e);
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"1", Integer.toString(responseCode), param.exceptionMessage, "agentID=" + agentID,
                        "cmdID=" + Integer.toString(param.command)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});
                return param;
            }
            catch (Exception e) { // 其他非以上之exception
                // Unlike the handlers above, no boolean flag is set here; only exceptionMessage
                // records this case.
                UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
                param.data = "";
                param.exceptionMessage = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));
                UjLog.LogErr("!!!!! HTTP Connect Exception, Response = " + responseCode, e);
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"1", Integer.toString(responseCode), param.exceptionMessage, "agentID=" + agentID,
                        "cmdID=" + Integer.toString(param.command)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});
                return param;
            }

            UjLog.LogInfo("SendHttpATask:doInBackground get response");

            // 讀取回應資料
            param.data = readResponseBody();
            // The body is read for every recorded code, not only 200; a read failure clears data
            // and marks an error only when the code was 200, so for other codes data holds
            // whatever was read before the failure.
            if (readError != null && responseCode == 200) {
                param.data = "";
                param.ioException = true;
                param.exceptionMessage = readError;
            }
            return param;
        }

        /**
         * Bridges the raw Object[] signature of ExecutorAsyncTask to the typed overload above.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((NetTaskHandlerBase[]) params);
        }

        @Override
        protected void onPreExecute() {
            UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
            // 計是否逾時
            timedOut = false;
            // 計算是否逾時
            runningTask = this;
            // Fires once after NETWORK_UJMSDK_REQUEST_TIMEOUT ms, and the 1 s ticks do nothing. If
            // the task is still RUNNING with a connection, it sets timedOut and disconnects, which
            // can make the blocked network call in doInBackground fail into the IOException
            // handler.
            timeoutTimer = new CountDownTimer(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (runningTask != null && runningTask.getStatus() == ExecutorAsyncTask.Status.RUNNING) {
                        // 執行到這裡代表逾時
                        if (connection != null) {
                            timedOut = true;
                            try {
                                // This callback may run on the main thread, where a disconnect can
                                // raise NetworkOnMainThreadException; both catches only print the
                                // trace.
                                connection.disconnect();
                            } catch (NetworkOnMainThreadException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }

        public boolean isDone()
        {
            return done;
        }

        /**
         * Null until onPostExecute stores the finished request.
         */
        public NetTaskHandlerBase getRequest()
        {
            return request;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onPostExecute((NetTaskHandlerBase) result);
        }

        protected void onPostExecute(NetTaskHandlerBase param)
        {
            super.onPostExecute(param);
            UjLog.LogInfo("SendHttpATask:onPostExecute finish task");
            // Sets a 10-tick (about 1 s) cooldown after a request finishes with nothing queued,
            // which mutes the offline toast of sendCommand(cmdID, subCommandId, userData) for that
            // second.
            if (pendingRequests.isEmpty() && errorCooldown <=0) {
                errorCooldown = 10; // 10 * 100ms = 1s
            }
            // An error flag takes precedence over the response code; a non-200 code also sends
            // NET_ERROR with "2"; every branch ends in removeRequest, so the id goes back to
            // IdPool.
            if (param.hasError()) {
                param.onException(baseUrl);
                removeRequest(param.requestId);
            }
            else if (responseCode != 200) {
                param.onResponseCode(baseUrl, responseCode);
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                        new String[]{"2", Integer.toString(responseCode), "agentID=" + agentID,
                        "cmdID=" + Integer.toString(param.command)});
                removeRequest(param.requestId);
            }
            else {
                param.onFinish();
                removeRequest(param.requestId);
            }
            // The timeout timer is stopped whatever the outcome, and done is set only after every
            // callback above, so the tick drops the task only once its result has been handled.
            timeoutTimer.cancel();
            request = param;
            // 設定狀態為done
            done = true;
        }

        /**
         * Joins lines with their line endings stripped, so a body "a\nb" comes back as "ab". The
         * connection is always disconnected afterwards; on failure readError is set and whatever
         * was read so far is returned.
         */
        private String readResponseBody()
        {
            StringBuilder contentResponse = new StringBuilder("");
            BufferedInputStream instream;
            BufferedReader in = null;
            try {
                instream = new BufferedInputStream(connection.getInputStream());
                in = new BufferedReader(new InputStreamReader(instream));
                String strLine = null;
                while ((strLine = in.readLine()) != null) {
                    contentResponse.append(strLine);
                }
            } catch (IOException e) {
                System.out.println("LoadResponseData IOException : " + e.toString());
                readError = e.toString();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                connection.disconnect();
            }
            return contentResponse.toString();
        }

        /**
         * Builds the URL as baseUrl, or baseUrl + "/" + path when path is non-empty, then "?" +
         * the request body; path "login" with body "a=1" gives baseUrl/login?a=1, and "?" is added
         * even for an empty body. It connects before returning, and the rethrows keep the
         * exception type, so doInBackground picks the matching handler.
         */
        private HttpURLConnection buildGetConnection(NetTaskHandlerBase param) throws IOException
        {
            // 設定URL
            String url = param.path.equals("") ? baseUrl : baseUrl + File.separator + param.path;
            // 設定HttpURLConnection
            try {
                // 設定URL參數
                URL realUrl = new URL(url + "?" + param.buildRequestBody());
                HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "text/html");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                // Both socket timeouts use NETWORK_ASYNC_TASK_TIMEOUT, separate from the
                // task-level NETWORK_UJMSDK_REQUEST_TIMEOUT timer.
                conn.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                conn.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                if (conn instanceof HttpsURLConnection &&
                        "192.168.199.91".equals(conn.getURL().getHost())) {
                    UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection https = (HttpsURLConnection)conn;
                    https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                    https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                }
                conn.connect();
                return conn;
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            }
        }

        /**
         * POST with a form-encoded body written straight into the connection; the polling loop in
         * doInBackground then reads the response.
         */
        private HttpURLConnection openPostConnection(NetTaskHandlerBase param) throws IOException
        {
            // 設定URL
            String url = param.path.equals("") ? baseUrl : baseUrl + File.separator + param.path;
            // 設定HttpURLConnection
            try {
                URL newUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)newUrl.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                conn.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                if (conn instanceof HttpsURLConnection &&
                        "192.168.199.91".equals(conn.getURL().getHost())) {
                    UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection https = (HttpsURLConnection)conn;
                    https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                    https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                }
                // Built before connecting, so a request that can't connect still knows its arguments.
                String body = param.buildRequestBody();
                OutputStream out = conn.getOutputStream();
                DataOutputStream writer = new DataOutputStream(out);
                // writeBytes keeps only the low 8 bits of each char, so the body must already be
                // ASCII, as URL-encoded form data is.
                writer.writeBytes(body);
                writer.flush();
                writer.close();
                return conn;
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                UjLog.LogErr("IOException : " + e.getMessage());
                throw new IOException();
            }
        }

        /**
         * Multipart upload of a file on disk whose path is requestBody + separator + url, read
         * after buildRequestBody runs. Returns null when that path isn't a regular file, and
         * doInBackground reports it as "Upload file not found".
         */
        private HttpURLConnection buildUploadFileConnection(NetTaskHandlerBase param) throws IOException
        {
            // 設定URL參數
            param.buildRequestBody();
            String uploadFilePath = param.requestBody;
            String uploadFileName = param.url;
            String fullFilePath = uploadFilePath + File.separator + uploadFileName;

            // 如果指定路徑的檔案不存在, 略過此次連線
            File uploadFile = new File(fullFilePath);
            if (!uploadFile.isFile()) {
                return null;
            }

            String url = param.path.equals("") ? baseUrl : baseUrl + File.separator + param.path;

            UjLog.LogInfo("UploadFileProcess_POST url path => " + baseUrl + ", full file path = " + fullFilePath);

            // 設定HttpURLConnection
            FileInputStream fis = null;
            try {
                DataOutputStream uploadWriter = null;
                fis = new FileInputStream(fullFilePath);
                URL url1 = new URL(url);
                byte[] buffer;
                // 1 MiB, so each read moves at most 1,048,576 bytes.
                int maxBufferSize = 1*1024*1024;
                int bufferSize;
                UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("upload_file", uploadFileName);

                if (conn instanceof HttpsURLConnection) {
                    if ("192.168.199.91".equals(conn.getURL().getHost())) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection https = (HttpsURLConnection) conn;
                        https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                        https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                    }
                }

                // 設定傳輸檔案名稱
                uploadWriter = new DataOutputStream(conn.getOutputStream());
                // Body layout: boundary line, upload_file part header, blank line, file bytes,
                // CRLF, a DSSSession part holding the session key, then the closing boundary
                // ending in "--".
                uploadWriter.writeBytes("--" + "*****" + "\r\n");

                // make content-disposition variables & headers
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + uploadFileName + "\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");

                // create a buffer of maximum size
                bufferSize = Math.min(fis.available(), maxBufferSize);
                // Reads are sized by available(); a read of length 0 returns 0 and ends the loop.
                // Example: 2,621,440 bytes go out as 1,048,576, 1,048,576 and 524,288 before the
                // final read returns 0; an empty file writes no bytes.
                buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fis.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    uploadWriter.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fis.available(), maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                uploadWriter.writeBytes("\r\n");

                // send DSS content-disposition variables end with "--" & flush...
                uploadWriter.writeBytes("--" + "*****" + "\r\n");
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");
                uploadWriter.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                uploadWriter.writeBytes("--" + "*****" + "--" + "\r\n");

                // close the streams..
                uploadWriter.flush();

                uploadWriter.close();

                UjLog.LogInfo("UploadFileProcess_POST Sended");

                return conn;

            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            } finally {
                // The file stream is closed on every path, including after the connection has been
                // returned.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Same multipart layout as the file upload, but the bytes come from DSSManager.GetBuffer()
         * and are sent in blocks of at most 1 MiB.
         */
        private HttpURLConnection buildUploadBufferConnection(NetTaskHandlerBase param) throws IOException {
            // 設定URL參數
            param.buildRequestBody();
            String uploadFileName = param.url;

            byte[] buffer = DSSManager.Instance().GetBuffer();

            String url = param.path.equals("") ? baseUrl : baseUrl + File.separator + param.path;

            // 設定HttpURLConnection
            try {

                DataOutputStream uploadWriter = null;

                HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("upload_file", uploadFileName);

                if (conn instanceof HttpsURLConnection) {
                    if ("192.168.199.91".equals(conn.getURL().getHost())) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection https = (HttpsURLConnection) conn;
                        https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                        https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                    }
                }

                // 設定傳輸檔案名稱
                uploadWriter = new DataOutputStream(conn.getOutputStream());
                uploadWriter.writeBytes("--" + "*****" + "\r\n");

                // make content-disposition variables & headers
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + uploadFileName + "\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");

                // read buffer and write it into form in 1 MB blocks...
                {
                    int bufferLength = buffer.length;
                    int maxBufferSize = 1*1024*1024;
                    int bufferSize = Math.min(bufferLength, maxBufferSize);
                    byte[] bufferBlock = new byte[bufferSize];
                    int offset = 0;
                    // Example with 2,500,000 bytes: blocks of 1,048,576, 1,048,576 and then
                    // 402,848, after which offset equals the length and the loop stops; the last
                    // copy moves only bufferSize bytes, and an empty buffer writes nothing.
                    while (offset < bufferLength) {
                        System.arraycopy(buffer, offset, bufferBlock, 0, bufferSize);
                        uploadWriter.write(bufferBlock, 0, bufferSize);
                        offset += bufferSize;
                        bufferSize = Math.min(bufferLength - offset, maxBufferSize);
                    }
                }

                // send multipart form data necesssary after file data...
                uploadWriter.writeBytes("\r\n");

                // send DSS content-disposition variables end with "--" & flush...
                uploadWriter.writeBytes("--" + "*****" + "\r\n");
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");
                uploadWriter.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                uploadWriter.writeBytes("--" + "*****" + "--" + "\r\n");

                // close the streams..
                uploadWriter.flush();
                uploadWriter.close();

                return conn;

            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            }
        }

        /**
         * Like the buffer upload but with two file parts, upload_file from GetBuffer() and
         * upload_file2 from GetBuffer2(), both named after param.url, followed by the DSSSession
         * part.
         */
        private HttpURLConnection buildUploadConnection(NetTaskHandlerBase param) throws IOException {
            // 設定URL參數
            param.buildRequestBody();
            String uploadFileName = param.url;

            byte[] buffer1 = DSSManager.Instance().GetBuffer();

            String url = param.path.equals("") ? baseUrl : baseUrl + File.separator + param.path;

            // 設定HttpURLConnection
            try {

                DataOutputStream uploadWriter = null;

                HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("upload_file", uploadFileName);

                if (conn instanceof HttpsURLConnection) {
                    if ("192.168.199.91".equals(conn.getURL().getHost())) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection https = (HttpsURLConnection) conn;
                        https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                        https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                    }
                }

                // 設定傳輸檔案名稱
                uploadWriter = new DataOutputStream(conn.getOutputStream());
                uploadWriter.writeBytes("--" + "*****" + "\r\n");

                // make content-disposition variables & headers
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + uploadFileName + "\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");

                // read first buffer and write it into form...
                {
                    // 先切成1 MB 分段送
                    byte[] buffer = buffer1;
                    int bufferLength = buffer.length;
                    int maxBufferSize = 1*1024*1024;
                    int bufferSize = Math.min(bufferLength, maxBufferSize);
                    byte[] bufferBlock = new byte[bufferSize];
                    int offset = 0;
                    while (offset < bufferLength) {
                        System.arraycopy(buffer, offset, bufferBlock, 0, bufferSize);
                        uploadWriter.write(bufferBlock, 0, bufferSize);
                        offset += bufferSize;
                        bufferSize = Math.min(bufferLength - offset, maxBufferSize);
                    }
                }

                uploadWriter.writeBytes("\r\n");

                // second buffer as "upload_file2"
                uploadWriter.writeBytes("--" + "*****" + "\r\n");
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"upload_file2\";filename=\"" + uploadFileName + "\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");
                {
                    byte[] buffer = DSSManager.Instance().GetBuffer2();
                    int bufferLength = buffer.length;
                    int maxBufferSize = 1*1024*1024;
                    int bufferSize = Math.min(bufferLength, maxBufferSize);
                    byte[] bufferBlock = new byte[bufferSize];
                    int offset = 0;
                    while (offset < bufferLength) {
                        System.arraycopy(buffer, offset, bufferBlock, 0, bufferSize);
                        uploadWriter.write(bufferBlock, 0, bufferSize);
                        offset += bufferSize;
                        bufferSize = Math.min(bufferLength - offset, maxBufferSize);
                    }
                }

                // send multipart form data necesssary after file data...
                uploadWriter.writeBytes("\r\n");
                uploadWriter.writeBytes("--" + "*****" + "\r\n");
                uploadWriter.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                uploadWriter.writeBytes("\r\n");
                uploadWriter.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                uploadWriter.writeBytes("--" + "*****" + "--" + "\r\n");

                // close the streams..
                uploadWriter.flush();
                uploadWriter.close();

                return conn;

            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            }
        }

        /**
         * Opens without connecting and sets no method, headers or timeouts, so the first
         * getResponseCode in the polling loop performs a default GET. Errors are only logged, so
         * the result can be null.
         */
        private HttpURLConnection openConnectionOnly(NetTaskHandlerBase param)
        {
            // 設定URL參數
            param.buildRequestBody();
            String url = param.path.equals("") ? baseUrl : baseUrl + File.separator + param.path;
            // 設定HttpURLConnection
            HttpURLConnection conn = null;
            try {
                URL newUrl = new URL(url);
                conn = (HttpURLConnection)newUrl.openConnection();
                if (conn instanceof HttpsURLConnection) {
                    if ("192.168.199.91".equals(conn.getURL().getHost())) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection https = (HttpsURLConnection) conn;
                        https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                        https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                UjLog.LogInfo(e.getMessage());
            }
            return conn;
        }

        /**
         * Follows a redirect with a plain GET and connects at once; failures are only printed, so
         * the returned connection may be null or unconnected, and the next poll in doInBackground
         * then fails into one of its handlers.
         */
        private HttpURLConnection openRedirectConnection(String newUrl)
        {
            HttpURLConnection conn = null;
            try {
                URL url1 = new URL(newUrl);
                conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(false);
                // Asks the server for an uncompressed body.
                conn.setRequestProperty("Accept-Encoding", "identity");
                if (conn instanceof HttpsURLConnection &&
                        "192.168.199.91".equals(conn.getURL().getHost())) {
                    UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection https = (HttpsURLConnection)conn;
                    https.setSSLSocketFactory(SSLCertificateSocketFactory.getInsecure(0, null));
                    https.setHostnameVerifier(new org.apache.http.conn.ssl.AllowAllHostnameVerifier());
                }
                conn.connect();
            } catch (MalformedURLException e) {
                System.out.println("ReconnectionProcess MalformedURLException : " + e.toString());
            } catch (IOException e) {
                System.out.println("ReconnectionProcess IOException : " + e.toString());
            }
            return conn;
        }
    }
}
