package com.torvomex.android.xmxx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Animation 的事件监听器
 */
public interface AnimationListener {
	
	/**
	 * 动画结束
	 */
	public void end(Animation source);
	
	/**
	 * 绘制动画
	 * 
	 * @param x 动画的当前水平坐标
	 * @param y 动画的当前垂直坐标
	 * @param scale 动画的当前缩放比例
	 * @param alpha 动画的当前透明度
	 * @param twinkle 是否具有闪烁效果
	 * @param taskTag 当前任务的标签
	 */
	public void renderAnimation(int animationId, int x, int y, float scale, float alpha, boolean twinkle, int taskTag, SpriteBatch batch);
	
}
