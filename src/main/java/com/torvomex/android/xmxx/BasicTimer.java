/*
 * Stopwatch built on System.currentTimeMillis that counts elapsed time without the paused
 * stretches. The caller's pause flag and the application's pause flag share one pauseTime. It is
 * recorded by whichever pauses first, and startTime is shifted forward only once both are cleared.
 * It starts paused, so start must be called before it counts.
 */
package com.torvomex.android.xmxx;

/**
 * 基本定时器
 */
public class BasicTimer {
	
	private long startTime; // 起始时间
	private long pauseTime; // 暂停时间
	private boolean paused; // 是否暂停计时
	private boolean appPaused; // 程序是否暂停
	
	public BasicTimer() {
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
	 * 设定计时器已计时的毫秒数
	 * @param millis 毫秒
	 */
	public void setMillis(long millis) {
		pauseTime = System.currentTimeMillis();
		startTime = pauseTime - millis;
	}
	
	/**
	 * 获取计时器已计时的毫秒数
	 * @return 毫秒
	 */
	public long getMillis() {
		long currentTime = System.currentTimeMillis();
		// While paused, the time since pauseTime is subtracted: reset at 0, started at 1000,
		// paused at 3000 and read at 4000 gives 2000.
		long surplusTime = currentTime - startTime - (paused || appPaused ? currentTime - pauseTime : 0);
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
