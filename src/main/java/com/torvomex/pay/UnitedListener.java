package com.torvomex.pay;

/**
 * Receives UnitedPay results. init runs once, from the UnitedPay constructor.
 */
public interface UnitedListener {

	void init();

	/**
	 * 返回支付请求的处理结果。
	 * 
	 * @param type
	 *            支付类型，可以是 {@code PROVIDER_CMCC}、{@code PROVIDER_CUCC}、{@code
	 * 					PROVIDER_CTCC} 或 {@code PROVIDER_UNKNOWN}。
	 * @param requestCode
	 *            请求码，即 {@code UnitedPay.pay(int)} 方法的参数。
	 */
	void pay(int type, int requestCode);

	/**
	 * 用户取消了本次支付请求。
	 * 
	 * @param requestCode
	 *            请求码，即 {@code UnitedPay.pay(int)} 方法的参数。
	 */
	void cancel(int requestCode);

}
