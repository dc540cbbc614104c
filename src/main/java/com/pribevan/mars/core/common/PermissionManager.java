/*
 * Checks and requests Android runtime permissions and reports the outcome to one shared set of
 * callbacks. Each request first confirms every permission is declared in the manifest, aborting
 * with a log and toast if not. It then launches PermissionProxyActivity for the ones not yet
 * granted, and when all are already granted it reports confirmation at once. Results come back as
 * string codes to DoMessageProcess, which posts them through CallbackHandler to the processor
 * indexed by the message code. That processor calls OnConfirm, OnCancel or OnDenied on the
 * callbacks current at that moment.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager
{
	/**
	 * Shared by every request: the overloads taking callbacks overwrite it, so a newer request
	 * takes over reporting for any still pending.
	 */
	private static PermissionRequestCallbacks callbacks;
	/**
	 * Length of processors; it must exceed the largest MESSAGE_* code, 2, because the handler
	 * indexes processors by msg.what.
	 */
	private static int processorCount = 3;
	/**
	 * Fallback for slots no specific processor fills; with three slots and codes 0 to 2, the
	 * constructor replaces all of them.
	 */
	protected MessageProcessor defaultProcessor = new MessageProcessor()
	{
		@Override
		public void process(PermissionRequest2 request)
		{
			UjLog.LogErr("You should override PermissionProcesser!");
		}
	};

	public interface MessageProcessor {
		void process(PermissionRequest2 request);
	}

	/**
	 * Lazily supplies callbacks that only log warnings, so a result arriving before any callbacks
	 * were registered still has a receiver.
	 */
	public static PermissionRequestCallbacks GetCallback() {
		if (callbacks == null)
			callbacks = new PermissionRequestCallbacks()
			{
				@Override
				public void OnConfirm(String[] permissions)
				{
					UjLog.LogWarn("PermissionRequestCallbacks OnConfirm not Overrided");
				}

				@Override
				public void OnCancel(String[] permissions)
				{
					UjLog.LogWarn("PermissionRequestCallbacks OnCancel not Overrided");
				}

				@Override
				public void OnDenied(String[] permissions)
				{
					UjLog.LogWarn("PermissionRequestCallbacks OnDenied not Overrided");
				}
			};
		return callbacks;
	}

	protected MessageProcessor[] processors;
	private final CallbackHandler handler;

	private static PermissionManager instance;

	/**
	 * Taken once from MarsMain in the constructor; proxy launches and grant checks keep using this
	 * Activity afterwards.
	 */
	private static Activity activity;
	
	public static final int PERMISSION_EXIST = 3;

	public static int PERMISSION_REQUEST_STATUS = 0;

	/**
	 * String result codes accepted by DoMessageProcess; each maps to the MESSAGE_* value with the
	 * same number.
	 */
	public static final String PERMISSION_MSG_ONCANCEL = "0";
	public static final String PERMISSION_MSG_ONCONFIRM = "1";
	public static final String PERMISSION_MSG_USRDENIED = "2";

	public static final int PERMISSION_NONE = 0;
	public static final int PERMISSION_PREPARE = 1;
	public static final int PERMISSION_PROCESSING = 2;
	public static final int REQUEST_ANDROID_PERMISSION = 1;
	/**
	 * Handler message codes, also used as indices into processors.
	 */
	public static final int MESSAGE_ONCANCEL = 0;
	public static final int MESSAGE_ONCONFIRM = 1;
	public static final int MESSAGE_ONDENIED = 2;

	public static final int PERMISSION_DENIE = 4;
	public static final int PERMISSION_CANCEL = 5;
	public interface PermissionRequestCallbacks
	{
		void OnConfirm(String[] permissions);
		void OnCancel(String[] permissions);
		void OnDenied(String[] permissions);
	}

	/**
	 * Lazy and unlocked; the first call must come after MarsMain can return an Activity, because
	 * the constructor reads it.
	 */
	public static PermissionManager Instance()
	{
		if (instance == null)
			instance = new PermissionManager();

		return instance;
	}
	
	/**
	 * Carries a permission array as the obj of a handler message.
	 */
	public class PermissionRequest2
	{
		private String[] permissions = null;
		
		public PermissionRequest2 (String[] permissions)
		{
			this.permissions = permissions;
		}
		
		public String[] getPermissions()
		{
			return permissions;
		}
	}
	
	/**
	 * Holds the manager weakly, so a queued message is ignored if the manager has been collected.
	 */
	private static class CallbackHandler extends Handler
	{
	    private final WeakReference<PermissionManager> managerRef;

	    /**
	     * The no-argument Handler constructor binds to the calling thread's Looper, so processors
	     * run on the thread that first called Instance(), which needs a Looper.
	     */
	    public CallbackHandler(PermissionManager manager)
	    {
	        this.managerRef = new WeakReference<PermissionManager>(manager);
	    }

	    @Override
	    public void handleMessage(Message msg)
	    {
	    	PermissionManager manager = managerRef.get();
	        if (manager != null)
	        {
	        	PermissionRequest2 request = (PermissionRequest2) msg.obj;
	        	// A what outside 0 to 2 would throw ArrayIndexOutOfBoundsException here.
	        	manager.processors[msg.what].process(request);
	        }
	    }
	}
	
	public PermissionManager()
	{
		activity = MarsMain.Instance().GetActivity();
		handler = new CallbackHandler(this);
		processors = new MessageProcessor[processorCount];
		for (int i = 0; i < processorCount; i++) {
			processors[i] = defaultProcessor;
		}
		// Field initializers run before the constructor body, so these processors declared further
		// down are already non-null here.
		processors[MESSAGE_ONCONFIRM] = confirmProcessor;
		processors[MESSAGE_ONCANCEL] = cancelProcessor;
		processors[MESSAGE_ONDENIED] = deniedProcessor;
	}

	public boolean CheckPermission(String permission)
	{
		// Checks only the runtime grant, not whether the manifest declares the permission.
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean CheckPermissions(String[] permissions)
	{
		// Returns false at the first undeclared or ungranted permission, with the log and toast
		// only for the undeclared case; an empty array returns true.
		for (String permission : permissions)
		{
			if (!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
				return false;
			}
			if (!CheckPermission(permission))
				return false;
		}

		return true;
	}

	/**
	 * For example msg "2" posts MESSAGE_ONDENIED, which the handler routes to deniedProcessor and
	 * then to OnDenied with request; unknown codes are only logged.
	 */
	public void DoMessageProcess(String msg, String[] request)
	{
		switch (msg)
		{
			case (PERMISSION_MSG_ONCANCEL):
				Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, request);
				break;
			case (PERMISSION_MSG_ONCONFIRM):
				Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, request);
				break;
			case (PERMISSION_MSG_USRDENIED):
				Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONDENIED, request);
				break;
			default:
				UjLog.LogErr("PermissionProocess DoMessage msg:" + msg + " , not defined");
				break;
		}
	}

	public Handler GetHandler()
	{
		return handler;
	}

	public void OpenPermissionSetting()
	{
		// Opens this app's details page in system settings, where the user can change grants by
		// hand.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", MarsMain.Instance().GetActivity().getPackageName(), null));
		MarsMain.Instance().GetActivity().startActivityForResult(intent, 1);
	}

	public boolean PermissionInManifest(String permission)
	{
		try
		{
			// Looks for the name among the package's requested permissions; any exception is
			// printed and counts as not declared.
			PackageInfo info = MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(MarsMain.Instance().GetContext().getPackageName(), PackageManager.GET_PERMISSIONS);
		    if (info.requestedPermissions != null) {
		        for (String p : info.requestedPermissions) {
		            if (p.equals(permission)) {
		                return true;
		            }
		        }
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Has no callbacks argument: when already granted, confirmation goes out through
	 * MarsMain.SendMessage to the permission agent, which does nothing if no operation is set.
	 */
	public void RequestPermission(String permission)
	{
		if (!PermissionInManifest(permission))
		{
			UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
			UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
			return;
		}
		if (!CheckPermission(permission))
		{
			Intent intent = new Intent(activity, PermissionProxyActivity.class);
			intent.putExtra("permission", permission);
			// IsNative is true only for the Android plugin type.
			intent.putExtra("IsNative", (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE) ? true : false);
			activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, new String[]{ permission });
	}

	public void RequestPermission(String permission, PermissionRequestCallbacks requestCallbacks)
	{
		if (!PermissionInManifest(permission))
		{
			UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
			UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
			return;
		}
		// Replaced only after the manifest check passes, so an undeclared permission leaves the
		// previous callbacks in place.
		callbacks = requestCallbacks;
		if (!CheckPermission(permission))
		{
			Intent intent = new Intent(activity, PermissionProxyActivity.class);
			UjLog.LogErr(permission);
			intent.putExtra("permission", permission);
			intent.putExtra("IsNative", (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE) ? true : false);
			activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, new String[]{ permission });
	}

	/**
	 * Shows an explanation dialog first; only the Positive button launches the proxy, so other
	 * buttons end the request with no callback. IsNative is always true here, and an already
	 * granted permission is confirmed through the local handler.
	 */
	public void RequestPermissionByDialog(String permission, String msg, PermissionRequestCallbacks requestCallbacks)
	{
		if (!PermissionInManifest(permission))
		{
			UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
			UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
			return;
		}
		callbacks = requestCallbacks;
		if (!CheckPermission(permission))
		{
			UjLog.LogInfo("[RequestPermissionByDialog] Need Request Permission (shouldShow): " + permission);
			UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent()
			{
				@Override
				public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType)
				{
					if (buttonType == UjMaterialAlertDialog.ButtonType.Positive)
					{
						Intent intent = new Intent(activity, PermissionProxyActivity.class);
						intent.putExtra("permission", permission);
						intent.putExtra("IsNative", true);
						activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
					}
				}
			};
			UjMaterialAlertDialog.getInstance().createPermissionDialog(msg, dialogEvent).show();
		}
		else
		{
			Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, new String[]{ permission });
		}
		
	}

	/**
	 * Any undeclared permission aborts the whole request with nothing sent. Only missing
	 * permissions go to the proxy: for granted A and missing B, the proxy gets [B]; when none are
	 * missing, the confirmation carries the full input array.
	 */
	public void RequestPermissions(String[] permissions)
	{
		ArrayList<String> list = new ArrayList<String>();

		for (String permission : permissions)
		{
			if (!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
				return;
			}
			if (!CheckPermission(permission))
			{
				list.add(permission);
			}
		}
		if (list.size() > 0)
		{
			String[] permissList = list.toArray(new String[list.size()]);
			Intent intent = new Intent(activity, PermissionProxyActivity.class);
			intent.putExtra("permissions", permissList);
			intent.putExtra("IsNative", (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE) ? true : false);
			activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
		{
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, permissions);
		}
	}

	public void RequestPermissions(String[] permissions, PermissionRequestCallbacks request)
	{
		// Derives isNative from whether the plugin type is PLUGIN_NATIVE.
		RequestPermissions(permissions, request, MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
	}
	
	public void RequestPermissions(String[] permissions, PermissionRequestCallbacks request, boolean isNative)
	{
		ArrayList<String> list = new ArrayList<String>();
		// Set before the manifest checks, so callbacks change even when the request aborts on an
		// undeclared permission.
		callbacks = request;
		for (String permission : permissions)
		{
			if (!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
				return;
			}
			if (!CheckPermission(permission))
			{
				list.add(permission);
			}
		}
		
		if (list.size() > 0)
		{
			String[] permissList = list.toArray(new String[list.size()]);
			Intent intent = new Intent(activity, PermissionProxyActivity.class);
			intent.putExtra("permissions", permissList);
			intent.putExtra("IsNative", isNative);
			activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
		{
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, permissions);
		}
	}
	
	/**
	 * Same collection rules as RequestPermissions, but the proxy is launched only after the
	 * dialog's Positive button, with IsNative forced to true.
	 */
	public void RequestPermissionsByDialog(String[] permissions, String msg, PermissionRequestCallbacks requests)
	{
		ArrayList<String> missing = new ArrayList<String>();
		callbacks = requests;
		UjLog.LogInfo("[RequestPermissionsByDialog] CheckPermission : " + Arrays.toString(permissions));
		for (String permission : permissions)
		{
			if (!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission ["+ permission+"] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission ["+ permission+"] not found in AndroidManifest ");
				return;
			}
			if (!CheckPermission(permission))
			{
				missing.add(permission);
			}
		}

		if (missing.size() > 0)
		{
			UjLog.LogInfo("[RequestPermissionsByDialog]Need Request Permission (shouldShow): " + missing.toString());
			UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent()
			{
				@Override
				public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType)
				{
					if (buttonType == UjMaterialAlertDialog.ButtonType.Positive)
					{
						// missing is read at click time, after the loop has filled it.
						String[] array = new String[missing.size()];
						String[] missArray = missing.toArray(array);
						Intent intent = new Intent(activity, PermissionProxyActivity.class);
						intent.putExtra("permissions", missArray);
						intent.putExtra("IsNative", true);
						activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
					}
				}
			};
			UjMaterialAlertDialog.getInstance().createPermissionDialog(msg, dialogEvent).show();
		}
		else
		{
			// Posted rather than called directly, so OnConfirm runs later on the handler's thread.
			Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, permissions);
		}
	}

	public void SendMessageToPermissionManager(int what, String[] request)
	{
		// obtainMessage stores what and the wrapped array, and sendToTarget queues it on
		// CallbackHandler.
		GetHandler().obtainMessage(what, new PermissionRequest2(request)).sendToTarget();
	}

	/**
	 * Each processor fetches callbacks through GetCallback when the message is handled, not when
	 * it was posted.
	 */
	MessageProcessor confirmProcessor = new MessageProcessor()
	{
		@Override
		public void process(PermissionRequest2 request)
		{
			PermissionManager.GetCallback().OnConfirm(request.getPermissions());
		}
	};

	MessageProcessor cancelProcessor = new MessageProcessor()
	{
		@Override
		public void process(PermissionRequest2 request)
		{
			PermissionManager.GetCallback().OnCancel(request.getPermissions());
		}
	};
	
	MessageProcessor deniedProcessor = new MessageProcessor()
	{
		@Override
		public void process(PermissionRequest2 request)
		{
			PermissionManager.GetCallback().OnDenied(request.getPermissions());
		}
	};
}
