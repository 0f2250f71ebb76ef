/*
 * Stand-in for the Egame payment SDK's result listener (the SDK can't be had here); EgamePay in
 * this folder answers through it.
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {

	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorCode);

	void payCancel(Map<String, String> params);
}
