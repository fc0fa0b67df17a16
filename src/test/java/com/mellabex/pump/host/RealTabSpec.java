package com.mellabex.pump.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setup: the framework's own TabHost.TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
