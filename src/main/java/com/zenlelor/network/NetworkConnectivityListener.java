/*
 * Registers one callback for the system default network, turns availability and loss into a state,
 * and posts each registered handler its own message code; handlers read the new value through
 * getState, since the message carries only the code.
 */
package com.zenlelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the default network and sends each registered handler its message whenever the
 * connectivity state changes.
 */
public class NetworkConnectivityListener
{
	public enum State { UNKNOWN, CONNECTED, NOT_CONNECTED }

	/**
	 * Keyed by handler, so registering a handler again replaces its code rather than adding a
	 * second message.
	 */
	private final Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();
	/**
	 * Volatile because getState reads it without the lock; UNKNOWN until the first callback.
	 */
	private volatile State state = State.UNKNOWN;
	private ConnectivityManager connectivityManager;

	private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback()
	{
		@Override
		public void onAvailable(Network network)
		{
			changeState(State.CONNECTED);
		}

		@Override
		public void onLost(Network network)
		{
			changeState(State.NOT_CONNECTED);
		}
	};

	public State getState()
	{
		return state;
	}

	public synchronized void registerHandler(Handler target, int what)
	{
		handlers.put(target, what);
	}

	public synchronized void unregisterHandler(Handler target)
	{
		handlers.remove(target);
	}

	public synchronized void startListening(Context context)
	{
		// Registers only once; later calls do nothing until stopListening clears the manager.
		if (connectivityManager == null)
		{
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivityManager.registerDefaultNetworkCallback(callback);
		}
	}

	public synchronized void stopListening()
	{
		if (connectivityManager != null)
		{
			connectivityManager.unregisterNetworkCallback(callback);
			connectivityManager = null;
		}
	}

	private synchronized void changeState(State newState)
	{
		state = newState;
		for (Map.Entry<Handler, Integer> entry : handlers.entrySet())
		{
			entry.getKey().sendEmptyMessage(entry.getValue());
		}
	}
}
