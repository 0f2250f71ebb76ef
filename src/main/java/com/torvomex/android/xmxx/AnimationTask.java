/*
 * Immutable description of one animation step, built only through the four static factories, which
 * fill the fields their type does not use with zero or false. Animation reads the package-private
 * fields directly and picks the interpolation by type.
 */
package com.torvomex.android.xmxx;

/**
 * Animation 的每一帧
 */
public class AnimationTask {
	static final int TASK_MOVE = 0; // 移动
	static final int TASK_SCALE = 1; // 缩放
	static final int TASK_MOVE_SCALE = 2; // 移动和缩放
	static final int TASK_DELAY = 3; // 延时
	
	/**
	 * Targets are absolute coordinates and scale, reached from whatever values the previous step
	 * left.
	 */
	final float targetX;
	final float targetY;
	final float targetScale;
	final float alpha; // 目标透明度
	final long millis; // 动画时长
	final long interval; // 闪烁间隔：ms，不大于0则不闪烁
	final int type; // 动画类型
	final boolean hide; // 隐藏动画
	final int tag; // 用来标识任务

	private AnimationTask(float targetX, float targetY, float targetScale, float alpha, long millis, long interval, boolean hide, int type, int tag) {
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetScale = targetScale;
		this.alpha = alpha;
		this.millis = millis;
		this.interval = interval;
		this.hide = hide;
		this.type = type;
		this.tag = tag;
	}
	
	public static AnimationTask move(float targetX, float targetY, float alpha, long millis, int tag) {
		return new AnimationTask(targetX, targetY, 0, alpha, millis, 0, false, TASK_MOVE, tag);
	}
	
	public static AnimationTask scale(float targetScale, float alpha, long millis, int tag) {
		return new AnimationTask(0, 0, targetScale, alpha, millis, 0, false, TASK_SCALE, tag);
	}
	
	public static AnimationTask moveAndScale(float targetX, float targetY, float targetScale, float alpha, long millis, int tag) {
		return new AnimationTask(targetX, targetY, targetScale, alpha, millis, 0, false, TASK_MOVE_SCALE, tag);
	}
	
	/**
	 * Delay is the only factory that takes an interval and a hide flag, so only delay steps can
	 * blink or be hidden.
	 */
	public static AnimationTask delay(long millis, float alpha, long interval, boolean hide, int tag) {
		return new AnimationTask(0, 0, 0, alpha, millis, interval, hide, TASK_DELAY, tag);
	}
}
