/*
 * Core notifications; CoreInitSuccess is a payload-free Notification event.
 */
package com.zenlelor.nusdk.core;

public class CoreEvents {
	public static class CoreInitSuccess extends NuEvent {
		public CoreInitSuccess() {
			super(eEventType.Notification);
		}
	}
}
