/*
 * Camera choices with integer flags; getCameraType maps an int back, so 0 or less gives front, 2
 * gives rear, and 3 or more gives all.
 */
package com.talvetra.game.video.sdk;

/**
 * android摄像头类型
 */
public enum CameraType {
	
	MVKFrontCamera(1),MVKRearCamera(2),MVKAllCamera(3);
	
    private int flag;
	
	private CameraType(int flag){
		this.flag = flag;
	}
	
    public int getFlag() {
		return flag;
	}

	public static CameraType getCameraType(int type){
		if(type <= 1){
			return MVKFrontCamera;
		}else if(type <= 2){
			return MVKRearCamera;
		}else{
		    return MVKAllCamera;
		}
	}
}
