/*
 * Connects an external account and billing service to the platform layer as platform 29. Public
 * calls record init and billing state, route login and bind through LoginMgr and PlatformMgr, pass
 * billing requests to BillingHandler, and send numbered codes through MarsMain.SendExtendMessage.
 * Incoming messages enter through ExtendedPlatform.ErolabsMessage, which reads gameCode from
 * params[0] and calls ProcessMessage. ProcessMessage invokes the MsgProcess* method registered for
 * the code, and that method forwards to the static Callback. InitErolabs must run before
 * LoginByErolabs or BindByErolabs succeed, and InitErolabsBilling must run before
 * RequestUJOrderList does.
 */
package com.pribevan.mars.platform.external;

import com.pribevan.mars.billing.BillingHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each construction calls PlatformMgr.Set(29, this) and reassigns ExtendedPlatform.ErolabsMessage,
 * so the newest instance built receives incoming messages.
 */
public class ErolabsPlatform extends BasePlatform {
	private static ErolabsPlatform instance;
	/**
	 * Static receiver for all incoming events. While it is null, each MsgProcess* method logs an
	 * error and the event is dropped.
	 */
	public static MessageProcess Callback;
	/**
	 * Set by InitErolabsBilling and reset to "" by LogoutErolabs. They stay null until the first
	 * InitErolabsBilling call.
	 */
	private String billingUserId, billingCaseId, billingCharacterId;
	/**
	 * Set only by InitErolabs and never cleared, not even by LogoutErolabs. It gates
	 * LoginByErolabs and BindByErolabs.
	 */
	private boolean initialized = false;
	private String appId = "";
	private boolean billingInitialized = false;

	public ErolabsPlatform() {
		super(29);
		// synchronizedMap makes each get and put lock on the map.
		messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

		// Each handler is looked up with (int, String[]), which matches the two-element array
		// ProcessMessage builds. getMethod finds only public methods, so handlers must stay
		// public. If one name fails, NoSuchMethodException is printed and every registration after
		// it in this block is skipped.
		try {
			messageHandlers.put(EROLABS_PLATFORM_INIT_MSG
					, this.getClass().getMethod("MsgProcessInitResult", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_BILLING_INIT_MSG
					, this.getClass().getMethod("MsgProcessBillingInitResult", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_PURCHASE_FAILED
					, this.getClass().getMethod("MsgProcessPurchaseFailed", new Class[] { int.class, String[].class })
			);
			// The order-list code maps to MsgProcessOrderListCount. That handler is the only path
			// to doErolabsEventRequestGold.
			messageHandlers.put(EROLABS_PLATFORM_GET_ORDER_LIST
					, this.getClass().getMethod("MsgProcessOrderListCount", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED
					, this.getClass().getMethod("MsgProcessUpdateEcoinSucceeded", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT
					, this.getClass().getMethod("MsgProcessCreateHandleLostGoldEvent", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_UPDATE_ECOIN_FAILED
					, this.getClass().getMethod("MsgProcessUpdateEcoinFailed", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH
					, this.getClass().getMethod("MsgProcessCheckEcoinNotEnough", new Class[] { int.class, String[].class })
			);
			messageHandlers.put(EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH
					, this.getClass().getMethod("MsgProcessCheckEcoinEnough", new Class[] { int.class, String[].class })
			);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		ExtendedPlatform.ErolabsMessage = new ExtendedPlatform.PassMessage() {
			@Override
			public void DoPass(String msgcode, String[] params) {
				// params[0] must be a decimal integer. It becomes the handler's gameCode, and the
				// whole array, including params[0], is passed on. A non-numeric value or an empty
				// array throws here, outside ProcessMessage's catch.
				int gameCode = Integer.parseInt(params[0]);
				ErolabsPlatform.this.ProcessMessage(msgcode, gameCode, params);
			}
		};

		// Registers this object under 29, the id that BindByErolabs and LoginByErolabs later pass
		// to PlatformMgr.Get.
		PlatformMgr.Instance().Set(29, this);
	}

	/**
	 * The first call builds the instance, so that call also performs the registration and
	 * message-hook setup done in the constructor.
	 */
	public static ErolabsPlatform Instance() {
		if (null == instance)
			instance = new ErolabsPlatform();
		return instance;
	}

	// Billing info must be either fully set or fully empty.
	private boolean checkBillingInfo(String x, String y, String z) {
		// Before billing init this returns false without touching the strings, so fields still
		// null are never dereferenced.
		if (!is_isInitBilling())
			return false;
		// For example, ("", "", "") passes, while ("u1", "", "") logs a warning and fails.
		if (x.equals("") && y.equals("") && z.equals(""))
			return true;
		if (x.equals("") || y.equals("") || z.equals("")) {
			UjLog.LogWarn("miss some character info");
			return false;
		}
		return true;
	}

	@Override
	protected void V_OnCreateUjOrder(int result, String msgCode, String[] parameters) {
		UjLog.LogDebug("V_OnCreateUjOrder: " + result + ", " + msgCode);
	}

	@Override
	protected boolean DoInitialize(Object[] params) {
		UjLog.LogInfo("ErolabsPlatform : do init");
		// No work is done here. The initialized state comes only from InitErolabs.
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] params) {
		// The network check runs before the parameter check. params[0] is then cast to String, and
		// any other type throws ClassCastException.
		if (!NetworkAgentManager.getInstance().checkNetwork())
			return false;
		if (params.length < 1)
			return false;
		UjLog.LogInfo("ErolabsPlatform : do login");

		String uid = (String) params[0];
		LoginMgr.Instance().RequestDispatcherSns(29, uid);
		return true;
	}

	public interface MessageProcess {
		void doErolabsEventInitResult(int gameCode, String[] params);
		void doErolabsEventBillingInitResult(int gameCode, String[] params);
		void doErolabsEventCheckEcoinNotEnough(int gameCode, String[] params);
		void doErolabsEventCheckEcoinEnough(int gameCode, String[] params);
		void doErolabsEventHandleLostGold(int gameCode, String[] params);
		void doErolabsEventUpdateEcoinSucceeded(int gameCode, String[] params);
		void doErolabsEventRequestGold(int gameCode, String[] params);
		void doErolabsEventUpdateEcoinFailed(int gameCode, String[] params);
		void doErolabsEventPurchaseFailed(int gameCode, String[] params);
	}

	/**
	 * Returns 67001 before InitErolabs. Otherwise it sends the bind code with status "0", sets
	 * request mode 1 and bind mode 2, then logs in with uid.
	 */
	public int BindByErolabs(String uid) {
		if (!is_isInit())
			return 67001;

		MarsMain.Instance().SendExtendMessage("105",
				new String[]{EROLABS_PLATFORM_ACCOUNT_BIND, String.valueOf(0)});

		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().SetRequestMode(1);
		LoginMgr.Instance().SetBindMode(2);

		// The platform under 29 is the object the constructor registered.
		PlatformMgr.Instance().Get(29).Login(new String[]{uid});

		return 0;
	}

	/**
	 * Always returns 0, since it only forwards the request to requestUpdateAndPurchase.
	 */
	public int CheckEcoin(String userId, String productId, String productName) {
		BillingHandler.getInstance().requestUpdateAndPurchase(userId, productId, productName);
		return 0;
	}

	public void DoPurchase(String userId, String productId, String orderId) {
		// The user, case and character ids come from InitErolabsBilling, not from the arguments.
		// The userId argument goes last, after orderId.
		BillingHandler.getInstance().requestBuy(productId, billingUserId, billingCaseId, billingCharacterId, orderId, userId);
	}

	public int InitErolabs(String appId, boolean sandbox) {
		// A repeat call returns 0 without changing appId or sending the init code again.
		if (initialized) {
			return 0;
		}
		UjLog.LogDebug("Init Erolabs.");

		this.appId = appId;
		initialized = true;

		// INIT_MSG is both sent here and used as a handler key for the reply.
		MarsMain.Instance().SendExtendMessage("105"
				, new String[]{EROLABS_PLATFORM_INIT_MSG, String.valueOf(0)});
		return 0;
	}

	/**
	 * The values are stored without checks, and billingInitialized becomes true even if they are
	 * empty. A later call overwrites them and sends requestPurchase again.
	 */
	public int InitErolabsBilling(String f
			, String b, String g, String game_channel) {
		UjLog.LogDebug("Init Erolabs Billing.");

		billingUserId = f;
		billingCaseId = b;
		billingCharacterId = g;
		billingInitialized = true;

		BillingHandler.getInstance().requestPurchase(billingUserId, billingCaseId, billingCharacterId, game_channel);
		return 0;
	}

	/**
	 * Same as BindByErolabs except it uses request mode 0, sends the login code and leaves bind
	 * mode unchanged. Before InitErolabs it returns 67001.
	 */
	public int LoginByErolabs(String uid) {
		if (!is_isInit())
			return 67001;
		MarsMain.Instance().SendExtendMessage("105",
				new String[]{EROLABS_PLATFORM_ACCOUNT_LOGIN, String.valueOf(0)});

		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().SetRequestMode(0);

		PlatformMgr.Instance().Get(29).Login(new String[]{uid});
		return 0;
	}

	/**
	 * Clears billing state only. initialized stays true, so a later login needs no new
	 * InitErolabs.
	 */
	public int LogoutErolabs() {
		UjLog.LogDebug("Erolabs Logout.");

		billingUserId = "";
		billingCaseId = "";
		billingCharacterId = "";
		billingInitialized = false;

		MarsMain.Instance().SendExtendMessage("105"
				, new String[]{EROLABS_PLATFORM_ACCOUNT_LOGOUT, String.valueOf(0)});
		return 0;
	}

	public void MsgProcessBillingInitResult(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventBillingInitResult(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventBillingInitResult");
	}

	public void MsgProcessCheckEcoinEnough(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventCheckEcoinEnough(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventCheckEcoinEnough");
	}

	public void MsgProcessCheckEcoinNotEnough(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventCheckEcoinNotEnough(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventCheckEcoinNotEnough");
	}

	public void MsgProcessCreateHandleLostGoldEvent(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventHandleLostGold(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventHandleLostGold");
	}

	public void MsgProcessInitResult(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventInitResult(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventInitResult");
	}

	/**
	 * params[0] is parsed again; it is the same value DoPass already used as gameCode. The
	 * callback fires only when that value is above 0. For example, "0" does nothing, and "3" calls
	 * doErolabsEventRequestGold(3, params).
	 */
	public void MsgProcessOrderListCount(int gameCode, String[] params) {
		if (null == Callback) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventRequestGold");
			return;
		}
		if (Integer.parseInt(params[0]) > 0)
			Callback.doErolabsEventRequestGold(gameCode, params);
	}

	public void MsgProcessPurchaseFailed(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventPurchaseFailed(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventPurchaseFailed");
	}

	public void MsgProcessUpdateEcoinFailed(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventUpdateEcoinFailed(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventUpdateEcoinFailed");
	}

	public void MsgProcessUpdateEcoinSucceeded(int gameCode, String[] params) {
		if (null != Callback)
			Callback.doErolabsEventUpdateEcoinSucceeded(gameCode, params);
		else
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for ErolabsPlatform.Callback doErolabsEventUpdateEcoin");
	}

	// Invokes the MsgProcess* handler registered for the message code.
	@Override
	protected void ProcessMessage(String key, int gameCode, String[] args) {
		// The {gameCode, args} pair matches the (int, String[]) signature every handler was
		// registered with.
		try {
			Object[] params = {gameCode, args};
			// An unregistered key yields null and a NullPointerException. A handler's own
			// exception arrives wrapped in InvocationTargetException. Both are only printed. The
			// boxed Integer matches the int parameter, and args stays one argument because it
			// sits inside the array.
			messageHandlers.get(key).invoke(this, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 67026 when billing is not initialized or only some ids are empty. If all three ids
	 * are "", it still calls requestConsume with empty strings.
	 */
	public int RequestUJOrderList() {
		if (!checkBillingInfo(billingUserId, billingCaseId, billingCharacterId)) {
			return 67026;
		}
		UjLog.LogDebug("ErolabsPlatform-doRequestUJOrderList");
		BillingHandler.getInstance().requestConsume(billingUserId, billingCaseId, billingCharacterId);
		return 0;
	}

	/**
	 * Always returns 0, because it only forwards billingKey to requestOrderUpdate.
	 */
	public int UpdateEcoin(String billingKey) {
		BillingHandler.getInstance().requestOrderUpdate(billingKey);
		return 0;
	}

	public String get_AppId() {
		return appId;
	}

	/**
	 * Logs the warning on every call made before InitErolabs, and each guarded entry point calls
	 * it.
	 */
	public boolean is_isInit() {
		if (false == initialized)
			UjLog.LogWarn("Lost Erolabs parameters, please set first. !!!");
		return initialized;
	}

	public boolean is_isInitBilling() {
		return billingInitialized;
	}

	/**
	 * ACCOUNT_BIND, ACCOUNT_LOGIN, ACCOUNT_LOGOUT and INIT_MSG are sent through SendExtendMessage.
	 * INIT_MSG and the remaining codes, apart from the STATUS_* pair, are messageHandlers keys.
	 * Since these fields are public and not final, changing one after construction has no effect
	 * on keys already registered.
	 */
	static public String EROLABS_PLATFORM_ACCOUNT_BIND = "5";
	static public String EROLABS_PLATFORM_ACCOUNT_LOGIN = "4";
	static public String EROLABS_PLATFORM_ACCOUNT_LOGOUT = "6";
	static public String EROLABS_PLATFORM_BILLING_INIT_MSG = "12";
	static public String EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH = "11";
	static public String EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH = "10";
	static public String EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "8";
	static public String EROLABS_PLATFORM_GET_ORDER_LIST = "3";
	static public String EROLABS_PLATFORM_INIT_MSG = "1";
	static public String EROLABS_PLATFORM_PURCHASE_FAILED = "2";
	static public String EROLABS_PLATFORM_STATUS_FAIL = "-1";
	static public String EROLABS_PLATFORM_STATUS_SUCCESS = "0";
	static public String EROLABS_PLATFORM_UPDATE_ECOIN_FAILED = "9";
	static public String EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED = "7";
}
