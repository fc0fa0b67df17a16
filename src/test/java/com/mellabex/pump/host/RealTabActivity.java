package com.mellabex.pump.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host setup: the framework's own TabActivity runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
