/*
 * Plays a queue of AnimationTask steps, one frame per render call, moving, scaling and fading one
 * sprite state. When no task is running, render takes the next one, records the current x, y,
 * scale and alpha as start values, and interpolates from them toward the task targets by elapsed
 * time. Drawing is handed to the AnimationListener, which is also told when the queue runs out.
 */
package com.torvomex.android.xmxx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

/**
 * Animation 管理视频的所有动画，AnimationTask 构成 Animation 的每一帧
 */
public class Animation {

	public final int id; // 用于标识
	public final boolean blocked; // 禁用其他操作
	
	private int x0;
	private int y0;
	private float scale0;
	private float alpha0;
	
	private int x;
	private int y;
	private float scale;
	private float alpha;
	private boolean twinkle;
	
	private AnimationTask currentTask; // 当前执行的任务
	private CountdownTimer interval; // 闪烁间隔
	private BasicTimer timer; // 任务计时器
	private AnimationListener listener; // 接收 Animation 的回调事件
	private ArrayList<AnimationTask> taskList; // 等待执行的任务队列

	public Animation(int id, int x, int y, float scale, float alpha, boolean blocked, AnimationListener listener) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.alpha = alpha;
		this.blocked = blocked;
		this.listener = listener;
		
		interval = new CountdownTimer(50);
		timer = new BasicTimer();
		taskList = new ArrayList<AnimationTask>();
	}
	
	public void addTask(AnimationTask task) {
		taskList.add(task);
	}
	
	/** @return true 表示动画结束(taskList为空) */
	public boolean render(SpriteBatch batch) {
		// A new task starts only after the previous one reached rate 1, so tasks run one after
		// another in the order they were added.
		if (currentTask == null) {
			if (taskList.size() > 0) {
				currentTask = taskList.get(0);
				taskList.remove(0);
				
				// Snapshot of the state where the previous task ended; every task interpolates
				// from here, so its targets are absolute values, not offsets.
				x0 = x;
				y0 = y;
				alpha0 = alpha;
				scale0 = scale;
				twinkle = false;
				
				interval.setMillis(currentTask.interval);
				interval.reset();
				interval.start();
				timer.setMillis(0);
				timer.reset();
				timer.start();
			} else {
				// With an empty queue, end is called and true returned on this render and on every
				// later one until another task is added.
				listener.end(this);
				return true;
			}
		}

		// rate runs from 0 to 1, for example 150 of 300 ms gives 0.5; a task with millis of 0 is at
		// 1 at once, so it finishes in one frame.
		float rate = currentTask.millis == 0 ? 1f : Math.min(1f, (float) ((double) timer.getMillis() / currentTask.millis));
		switch (currentTask.type) {
		case AnimationTask.TASK_MOVE:
			x = (int) (x0 + (currentTask.targetX - x0) * rate);
			y = (int) (y0 + (currentTask.targetY - y0) * rate);
			alpha = alpha0 + (currentTask.alpha - alpha0) * rate;
			break;
		case AnimationTask.TASK_SCALE:
			scale = scale0 + (currentTask.targetScale - scale0) * rate;
			alpha = alpha0 + (currentTask.alpha - alpha0) * rate;
			break;
		case AnimationTask.TASK_MOVE_SCALE:
			x = (int) (x0 + (currentTask.targetX - x0) * rate);
			y = (int) (y0 + (currentTask.targetY - y0) * rate);
			scale = scale0 + (currentTask.targetScale - scale0) * rate;
			alpha = alpha0 + (currentTask.alpha - alpha0) * rate;
			break;
		case AnimationTask.TASK_DELAY:
			alpha = alpha0 + (currentTask.alpha - alpha0) * rate;
			// Flips twinkle each time the interval runs out; an interval of 200 toggles it about
			// every 200 ms, checked only once per frame, and an interval of 0 or less never
			// toggles it.
			if (interval.getMillis() > 0 && interval.getSurplusMillis() == 0) {
				interval.reset();
				interval.start();
				twinkle = !twinkle;
			}
			break;
		}
		
		// Hidden tasks still advance in time but draw nothing.
		if (!currentTask.hide) {
			listener.renderAnimation(id, x, y, scale, alpha, twinkle, currentTask.tag, batch);
		}

		if (rate == 1f) {
			currentTask = null;
		}

		return false;
	}
}
