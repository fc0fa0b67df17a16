package com.mellabex.pump.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host setup: the framework's own ActivityGroup and LocalActivityManager run. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
