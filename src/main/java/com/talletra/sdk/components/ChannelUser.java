/*
 * Singleton for account features: init fetches the user component from ComponentFactory, and each
 * call is then forwarded to it. Every forwarder except login checks for a null component and does
 * nothing, so calls made before init are dropped without notice.
 */
package com.talletra.sdk.components;

import android.app.Activity;

import com.talletra.http.UpdateApi;
import com.talletra.sdk.ComponentFactory;
import com.talletra.sdk.IUser;

import java.util.Map;

public class ChannelUser {
	
	private static ChannelUser instance;
	private IUser userComponent;

	private ChannelUser() {

	}

	public void init() {
		userComponent = (IUser) ComponentFactory.getInstance().initComponent(1);
	}

	public static ChannelUser getInstance() {
		if (instance == null) {
			instance = new ChannelUser();
		}
		return instance;
	}

 
	
	/**
	 * 用户功能支持包括：
	 * "exit", 退出回调
	 *"login" ,登录
	 *"logout" ,注销
	 *"showToolBar" ,显示悬浮窗
	 *"hideToolBar" ,隐藏悬浮窗
	 *"accountSwitch" 切换帐号
	 *"submitData"，上传数据
	 */
	public boolean isFunctionSupport(String functionName) {
		// Returns false when no component is loaded, so callers can ask about support at any time
		// without a null check.
		return userComponent == null ? false : userComponent.isFuncitonSupport(functionName);
	}

	/**
	 * 登录
	 */
	public void login(Activity activity) {
		//登录直接检测SDK升级
		UpdateApi updateApi = new UpdateApi();
		// login never calls userComponent.login itself. It passes the component to the SDK update
		// check without a null check, along with the activity and a resource name.
		updateApi.checkSDKUpdate(activity,"channel_ic_download",userComponent);
	}
	
	/**
	 * 显示浮窗
	 */
	public void showToolBar(Activity activity) {
		if (userComponent != null) {
			userComponent.showToolBar(activity);
		}

	}

	/**
	 * 隐藏浮窗 
	 * */
	public void hideToolBar(Activity activity) {
		if (userComponent != null) {
			userComponent.hideToolBar(activity);
		}
	}

	/**
	 * 登出接口
	 */
	public void logout(Activity activity) {
		if (userComponent != null) {
			userComponent.logout(activity);
		}
	}
	
	
	/**
	 * 账号切换
	 */
	public void accountSwitch(Activity activity){
		if (userComponent != null) {
			userComponent.accountSwitch(activity);
		}
	}

	
	/**
	 * 应用退出
	 */
	public void exit(Activity activity) {
		if (userComponent != null) {
			userComponent.exit(activity);
		}
	}
	
	/**
	 * 暂停
	 */
	public void pause(Activity activity){
		if(userComponent != null) {
			userComponent.pause(activity);
		}
	}
	
	/**
	 * 防沉迷查询接口
	 */
	public void antiAddictionQuery(Activity activity) {
		if(userComponent != null) {
			System.out.println("U8User 防沉迷接口");
			userComponent.antiAddictionQuery(activity);
		}
	}
	
	
	/**
	 * 实名制接口
	 */
	public void realNameRegister(Activity activity) {
		if(userComponent !=null) {
			userComponent.realNameRegister(activity);
		}
	}
	
	/**
	 * 角色扩展数据上传接口，以K-V形式传入角色信息，
	 * "_id" 为 "enterServer"、"createRole" 或 "levelUp"
	 */
	public void submitData(Map<String, String> data,Activity activity) {
		// The map is forwarded unchanged as submitLoginGameRole; its "_id" entry tells the
		// component which role event this is.
		if (userComponent != null) {
			userComponent.submitLoginGameRole(data, activity);
		}

	}
}
