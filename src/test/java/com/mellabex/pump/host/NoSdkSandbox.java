package com.mellabex.pump.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host setup: SDK 35's sandbox check needs a system context that Robolectric lacks; no intent is a sandbox one here. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every intent is an ordinary activity intent and the missing system
		// context is never touched.
		return false;
	}
}
