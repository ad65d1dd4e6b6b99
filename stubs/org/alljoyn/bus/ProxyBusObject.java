/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves: only the members
 * this project calls. Its interfaces call, on the caller's thread, the bus object that the attachment
 * owning the bus name registered under the path, while the session lasts.
 */
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyBusObject {
	private final String mBusName;
	private final String mObjPath;
	private final int mSessionId;

	ProxyBusObject(String busName, String objPath, int sessionId) {
		mBusName = busName;
		mObjPath = objPath;
		mSessionId = sessionId;
	}

	public <T> T getInterface(final Class<T> intf) {
		return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class)
							return method.invoke(ProxyBusObject.this, args);
						BusObject target = BusAttachment.remoteObject(mSessionId, mBusName, mObjPath);
						if (!intf.isInstance(target))
							throw new BusException("No " + intf.getName() + " at " + mBusName + mObjPath
									+ " in session " + mSessionId);
						try {
							return method.invoke(target, args);
						} catch (InvocationTargetException e) {
							throw new BusException("Remote " + method.getName() + " failed: " + e.getCause(), e.getCause());
						}
					}
				}));
	}
}
