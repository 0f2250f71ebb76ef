/*
 * Stand-in for the exit service's callback (the service can't be had here); CheckTool in this
 * folder calls it.
 */
package cn.play.dserv;

public interface ExitCallBack {

	void exit();

	void cancel();
}
