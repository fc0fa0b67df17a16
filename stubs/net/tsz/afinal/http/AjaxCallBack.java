/*
 * Plain stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), which no registry here serves:
 * the callbacks FinalHttp calls on the main thread, with empty bodies to override.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	public void onStart() {}
	public void onLoading(long count, long current) {}
	public void onSuccess(T t) {}
	public void onFailure(Throwable t, String strMsg) {}
}
