/*
 * Routes string commands to reflected methods. A subclass fills methods with command-to-Method
 * entries, and setTarget picks the object they run on. dispatch invokes the entry for cmd with the
 * String[] as its single argument. getInstance keeps one instance per subclass, built with its
 * no-argument constructor on first request.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class MessageDispatchBase
{
	protected Map<String, Method> methods;
	private MessageDispatchBase target = null;

	protected MessageDispatchBase() {
	}

	private static final Map<Class<? extends MessageDispatchBase>, MessageDispatchBase> instances = new HashMap<Class<? extends MessageDispatchBase>, MessageDispatchBase>();

	public static synchronized <T extends MessageDispatchBase> MessageDispatchBase getInstance(Class<T> clazz) {
		try {
			if (instances.containsKey(clazz)) {
				return instances.get(clazz);
			}
			MessageDispatchBase instance = clazz.newInstance();
			instances.put(clazz, instance);
			return instance;
		}
		catch (Throwable SomeException) {
			// rethrow lets checked exceptions from newInstance escape unwrapped without a throws
			// clause.
			throw rethrow(SomeException);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable SomeException) throws T {
		throw (T) SomeException;
	}

	public void setTarget(MessageDispatchBase target) {
		this.target = target;
	}

	public void dispatch(String cmd, String[] param)
	{
		try
		{
			// Wrapping keeps invoke from spreading the String[] as varargs.
			Object[] objArr = { param };
			if (methods.containsKey(cmd) && methods.get(cmd) != null)
				methods.get(cmd).invoke(target, objArr);
			else
				UjLog.LogWarn(String.format("[%s] - msg:[%s] is not set!!!", target.getClass().getSimpleName(), cmd));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
