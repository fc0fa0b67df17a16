/*
 * Plain stand-in for the Baidu map SDK's BMapManager, which can't be had here: the engine
 * lifecycle calls MapDemo makes, doing nothing.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	public BMapManager(Application app) {}
	/** listener: the SDK's general listener; MapDemo passes null. */
	public boolean init(String key, Object listener) { return true; }
	public void start() {}
	public void stop() {}
	public void destroy() {}
}
