/*
 * Countdown built on System.currentTimeMillis that reports how much of a set duration remains,
 * never less than zero. The caller's pause flag and the application's pause flag share one
 * pauseTime, and the paused stretch is added back on resume. It is paused after construction.
 */
package com.torvomex.android.xmxx;

/**
 * 倒计时计时器
 */
public class CountdownTimer {
	
	private long startTime; // 起始时间
	private long pauseTime; // 暂停时间
	private long millisecond; // 自定义一个毫秒数
	private boolean paused; // 是否暂停计时
	private boolean appPaused; // 程序是否暂停
	
	public CountdownTimer(long millis) {
		setMillis(millis);
		reset();
	}
	
	/**
	 * 重置计时器为暂停状态,同时重置开始时间和暂停时间
	 */
	public void reset() {
		paused = true;
		pauseTime = System.currentTimeMillis();
		startTime = pauseTime;
	}
	
	/**
	 * 使倒计时器一次性结束
	 */
	public void timeout() {
		// With startTime at zero the remaining time is far below zero, so it reads as 0.
		startTime = 0;
	}
	
	/**
	 * 设定计时器定义的毫秒数
	 * @param millis 毫秒
	 */
	public void setMillis(long millis) {
		millisecond = millis;
	}
	
	/**
	 * 获取计时器定义的毫秒数
	 * @return 毫秒
	 */
	public long getMillis() {
		return millisecond;
	}
	
	public void setSurplusMillis(long millis) {
		pauseTime = System.currentTimeMillis();
		// Sets startTime so the remaining time equals millis: with a duration of 50 and millis of
		// 20, startTime lands 30 ms before now.
		startTime = pauseTime + millis - millisecond;
	}
	
	/**
	 * 获取倒计时剩余的毫秒数
	 * @return 毫秒
	 */
	public long getSurplusMillis() {
		long currentTime = System.currentTimeMillis();
		// Remaining time is start plus duration minus now, plus any paused stretch: a duration of
		// 50 started 30 ms ago gives 20.
		long surplusTime = startTime + millisecond - currentTime + (paused || appPaused ? currentTime - pauseTime : 0);
		return surplusTime <= 0 ? 0 : surplusTime;
	}
	
	/**
	 * 开始计时
	 */
	public void start() {
		if (paused) {
			paused = false;
			if (!appPaused) {
				startTime += System.currentTimeMillis() - pauseTime;
			}
		}
	}
	
	/**
	 * 暂停计时
	 */
	public void pause() {
		if (!paused) {
			paused = true;
			if (!appPaused) {
				pauseTime = System.currentTimeMillis();
			}
		}
	}
	
	public boolean paused() {
		return paused;
	}
	
	/**
	 * 通知程序已经开始
	 */
	public void notifyStarted() {
		if (appPaused) {
			appPaused = false;
			if (!paused) {
				startTime += System.currentTimeMillis() - pauseTime;
			}
		}
	}
	
	/**
	 * 通知程序已经暂停
	 */
	public void notifyPaused() {
		if (!appPaused) {
			appPaused = true;
			if (!paused) {
				pauseTime = System.currentTimeMillis();
			}
		}
	}
}
