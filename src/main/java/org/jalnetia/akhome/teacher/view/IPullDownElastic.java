/*
 * Declares what a pull-down refresh header must offer: switching among the four state codes,
 * toggling its progress bar and arrow, setting tip text, running or clearing an animation, and
 * reporting its height and view.
 */
package org.jalnetia.akhome.teacher.view;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
	
	/**
	 * Interface fields are implicitly static and final, so these codes are shared constants.
	 */
	public final int RELEASE_TO_REFRESH = 0;
	public final int PULL_TO_REFRESH = 1;
	public final int REFRESHING = 2;
	public final int DONE = 3;

	/**
	 * 改变弹性滚动view的状态
	 */
	public void changeElasticState(int state, boolean isBack);
	
	/**
	 * 显示或隐藏进度条
	 */
	public void showProgressBar(int visibility);
	
	/**
	 * 显示或隐藏箭头
	 */
	public void showArrow(int visibility);
	
	/**
	 * 设置提示语
	 */
	public void setTips(String willReplace);
	
	/**
	 * 清除动画
	 */
	public void clearAnimation();
	
	/**
	 * 开始动画
	 */
	public void startAnimation(Animation animation);
	
	/**
	 * 获取弹性滚动view的高度
	 */
	public int getElasticHeight();
	
	/**
	 * 获取弹性滚动view实体
	 */
	public View getElasticLayout();

}
