package com.talletra.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * 帐号相关接口
 */
public interface IUser {
	
	/**
	 * 登入接口
	 */
	public void login();
	
	/**
	 * 提交游戏里平台给游戏的用户ID和token,并且告诉SDK 登入游戏的区服、用户key、游戏用户ID、用户名称
	 * @param data Map类型的参数data	
	 */
	public void submitLoginGameRole(Map<String,String>data,Activity activity);
	
	/**
	 * 是否支持指定功能
	 * @param name 功能名
	 * @return boolean true:支持，false:不支持
	 */
	public boolean isFuncitonSupport(String name);
	
	/**
	 * 显示浮标工具条
	 * @param activity
	 */
	public void showToolBar(Activity activity);
	
	/**
	 * 隐藏浮标工具条
	 * @param activity
	 */
	public void hideToolBar(Activity activity);
	
	/**
	 * 切换帐号
	 * @param activity
	 */
	public void accountSwitch(Activity activity);
	
	/**注销接口
	 */
	public void logout(Activity activity);
	
	/**
	 * 实名注册
	 * @param activity
	 */
	public void realNameRegister(Activity activity);
	
	/**
	 *用户防沉迷查询
	 * @param activity
	 */
	public void antiAddictionQuery(Activity activity);
	
	/**
	 * Like the other activity calls here this returns nothing, so any outcome must reach the game
	 * through the implementation's own callbacks.
	 */
	public void pause(Activity activity);
	
	/**
	 * Takes the activity to act on; the interface defines no result.
	 */
	public void exit(Activity activity);

}
