// Stand-in for the Unity engine's player class (the host program of the SWavesUnity bridge): the activity
// Unity runs in and the message channel to its game objects. Each message is printed and kept in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent, as "object.method(message)". */
	public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Unlike Unity, no game object receives it.
	 */
	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = obj + "." + method + "(" + msg + ")";
		sentMessages.add(line);
		System.out.println("UnitySendMessage " + line);
	}
}
