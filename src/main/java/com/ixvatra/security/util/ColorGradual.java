/*
 * Animates a background colour between four levels (1 blue, 2 green, 3 yellow, 4 red) and passes
 * each ARGB value to a bound callback. setColorByLevel jumps straight to a level. gradual instead
 * splits the distance into twentieths and runs a Timer that adds one step per tick, then snaps to
 * the target. mRgbCurrent and mRgbTo are shared between the caller and the Timer thread, so the
 * callback may run on that thread. destroy nulls both arrays, and the tick checks for null.
 */
package com.ixvatra.security.util;

import java.util.Timer;
import java.util.TimerTask;

public class ColorGradual {
	/**
	 * Target RGB channels, each expected in 0..255.
	 */
	private int[] mRgbTo = new int[3];
	
	private Timer mGradualTimer = null;
	
	//保存当前颜色
	private int mCurrColorLevel = 1;

	/**
	 * Not final, so these values can be reassigned; 1, 3 and 4 match the level switch cases.
	 */
	public static int BG_LEVEL_PERFECT_BLUE = 1;  //蓝色
	public static int BG_LEVEL_ABNORMAL_YELLOW = 3;  //黄色
	public static int BG_LEVEL_EXTREME_ABNORMAL_RED = 4; //红色
	public static int BLUE_COLOR = 0xff2c64d9;
	
	//步进
	private int mStep = 0;
	
	//刷新颜色callback
	private RefreshColorCallBack mColorCallBack = null;
	
	/**
	 * Only the array references are final; setStandardFourColor overwrites their contents.
	 */
	private final int[] RgbBlue = new int[]{0x2c, 0x64, 0xd9};
	private final int[] RgbGreen = new int[]{0x26, 0x32, 0x37};
	private final int[] RgbYellow = new int[]{0xec, 0x70, 0x2e};
	private final int[] RgbRed = new int[]{0xef, 0x5e, 0x55};
	
	private int[] mRgbCurrent = new int[3];
	
	private int mrIncrease = 0;
	private int mgIncrease = 0;
	private int mbIncrease = 0;
	
	public ColorGradual(){
		mRgbCurrent[0] = RgbBlue[0];
		mRgbCurrent[1] = RgbBlue[1];
		mRgbCurrent[2] = RgbBlue[2];
		mRgbTo[0] = RgbBlue[0];
		mRgbTo[1] = RgbBlue[1];
		mRgbTo[2] = RgbBlue[2];
	}
	
	//刷新背景callback
	public interface RefreshColorCallBack{
		public void refreshColor(int color);
	}
	
	//绑定callback
	public void bindCallBack(RefreshColorCallBack callBack){
		mColorCallBack = callBack;
	}
	
	//设置起始颜色
	public void setStartColor(int[] color){
		if(null == color || color.length != 3){
			return;
		}
		// Values are copied into the existing array, so later changes to the caller's array have
		// no effect.
		mRgbCurrent[0] = color[0]; 
		mRgbCurrent[1] = color[1]; 
		mRgbCurrent[2] = color[2];
	}
	
	//设置四种标准色
	public void setStandardFourColor(int[] cBlue, int[] cGreen, int[] cYellow, int[] cRed){
		if(null != cBlue && cBlue.length == 3){
			RgbBlue[0] = cBlue[0]; 
			RgbBlue[1] = cBlue[1];
			RgbBlue[2] = cBlue[2];
		}
		if(null != cGreen && cGreen.length == 3){
			RgbGreen[0] = cGreen[0]; 
			RgbGreen[1] = cGreen[1];
			RgbGreen[2] = cGreen[2];
		}
		if(null != cYellow && cYellow.length == 3){
			RgbYellow[0] = cYellow[0]; 
			RgbYellow[1] = cYellow[1];
			RgbYellow[2] = cYellow[2];
		}
		if(null != cRed && cRed.length == 3){
			RgbRed[0] = cRed[0]; 
			RgbRed[1] = cRed[1];
			RgbRed[2] = cRed[2];
		}
	}
	
	//按级别设置颜色
	public void setColorByLevel(int colorLevel){
		// An unknown level leaves mRgbTo as it was, but that colour is still applied and the
		// unknown level stored.
		switch(colorLevel){
			case 1:{
				mRgbTo[0] = RgbBlue[0];
				mRgbTo[1] = RgbBlue[1];
				mRgbTo[2] = RgbBlue[2];
				break;
			}
			case 2:{
				mRgbTo[0] = RgbGreen[0];
				mRgbTo[1] = RgbGreen[1];
				mRgbTo[2] = RgbGreen[2];
				break;
			}
			case 3:{
				mRgbTo[0] = RgbYellow[0];
				mRgbTo[1] = RgbYellow[1];
				mRgbTo[2] = RgbYellow[2];
				break;
			}
			case 4:{
				mRgbTo[0] = RgbRed[0];
				mRgbTo[1] = RgbRed[1];
				mRgbTo[2] = RgbRed[2];
				break;
			}
			default: break;
		}
		
		if(null != mRgbTo){
			mRgbCurrent[0] = mRgbTo[0];
			mRgbCurrent[1] = mRgbTo[1];
			mRgbCurrent[2] = mRgbTo[2];
			mCurrColorLevel = colorLevel;
			setColor();
		}
	}
	
	//默认渐变间隔100毫秒
	public void gradual(int colorLevel){
		gradual(colorLevel, 100);
	}
	
	//渐变到参数颜色，保存当前目标颜色;参数中的一些常量应该从配置文件中读取
	public void gradual(int colorLevel, int gradualTime){
		// Levels outside 1..4 and repeats of the current level return before any timer is touched.
		if(mCurrColorLevel == colorLevel || colorLevel > 4 || colorLevel < 1){
			return;
		}
		if(mRgbTo == null){
			mRgbTo = new int[3];
		}
		
		switch(colorLevel){
			case 1:{
				mRgbTo[0] = RgbBlue[0];
				mRgbTo[1] = RgbBlue[1];
				mRgbTo[2] = RgbBlue[2];
				break;
			}
			case 2:{
				mRgbTo[0] = RgbGreen[0];
				mRgbTo[1] = RgbGreen[1];
				mRgbTo[2] = RgbGreen[2];
				break;
			}
			case 3:{
				mRgbTo[0] = RgbYellow[0];
				mRgbTo[1] = RgbYellow[1];
				mRgbTo[2] = RgbYellow[2];
				break;
			}
			// No break here, but the default case does nothing.
			case 4:{
				mRgbTo[0] = RgbRed[0];
				mRgbTo[1] = RgbRed[1];
				mRgbTo[2] = RgbRed[2];
			}
			default: break;
		}
		
		mStep = 0;
		mCurrColorLevel = colorLevel;
		
		if(mRgbCurrent == null){
			resetColor();
		}
		
		// Integer division truncates. For blue to red, the red channel moves (0xef - 0x2c) / 20 =
		// 195 / 20 = 9 per step. Twenty steps reach 224, and the final tick snaps it to 239.
		mrIncrease = (mRgbTo[0] - mRgbCurrent[0])/20;
		mgIncrease = (mRgbTo[1] - mRgbCurrent[1])/20;
		mbIncrease = (mRgbTo[2] - mRgbCurrent[2])/20;
		
		// Cancels a running animation so two timers never step the same arrays.
		stopTimer();
		
		mGradualTimer = new Timer();
		// The first tick runs with no delay. Ticks 1 to 20 add the increments and tick 21 snaps,
		// so a run lasts about 21 × gradualTime ms.
		mGradualTimer.schedule(new TimerTask(){
			@Override
			public void run(){
				int[] current = mRgbCurrent;
				int[] to = mRgbTo;
				if(current == null || to == null){
					stopTimer();
					return;
				}
				if((++mStep) > 20){
					if(to != null){
						current[0] = to[0];
						current[1] = to[1];
						current[2] = to[2];
						setColor();
					}
					stopTimer();
					return;
				}
				current[0] += mrIncrease;
				current[1] += mgIncrease;
				current[2] += mbIncrease;
				setColor();
			}
		},0, gradualTime);
	}
	
	private void stopTimer(){
		if(mGradualTimer != null){
			mGradualTimer.cancel();
			mGradualTimer = null;
		}
	}
	
	//刷新当前颜色
	public void setColor(){
		int[] current = mRgbCurrent;
		if(current != null){
			// Opaque alpha; adding the shifted channels equals OR-ing them while each stays within
			// 0..255.
			int color = 0xFF000000;
			color += current[0]<<16;
			color += current[1]<<8;
			color += current[2];
			if(mColorCallBack != null){
				mColorCallBack.refreshColor(color);
			}
		}
	}
	
	//刷新当前颜色
	public void setColor(int[] current, int level){
		if(null != current && current.length == 3){
			mRgbCurrent[0] = current[0]; 
			mRgbCurrent[1] = current[1];
			mRgbCurrent[2] = current[2];
		}
		// The callback fires before the level is stored.
		setColor();
		mCurrColorLevel = level;
	}
	
	//颜色重置为蓝色
	public void resetColor(){
		stopTimer();
		if(mRgbCurrent == null){
			mRgbCurrent = new int[3];
			mRgbCurrent[0] = RgbBlue[0]; 
			mRgbCurrent[1] = RgbBlue[1];
			mRgbCurrent[2] = RgbBlue[2];
		}else if(mRgbCurrent.length == 3){
			mRgbCurrent[0] = RgbBlue[0]; 
			mRgbCurrent[1] = RgbBlue[1];
			mRgbCurrent[2] = RgbBlue[2];
		}

		int color = 0xFF000000;
		color += mRgbCurrent[0]<<16;
		color += mRgbCurrent[1]<<8;
		color += mRgbCurrent[2];
		if(mColorCallBack != null){
			mColorCallBack.refreshColor(color);
		}
	}
	
	public void destroy(){
		stopTimer();
		mRgbCurrent = null;
		mRgbTo = null;
	}
	
	/**
	 * Always returns the fixed default blue, unaffected by the current colour or by
	 * setStandardFourColor.
	 */
	public int getResultColor(){
		int[] mResultColor = {0x2c, 0x64, 0xd9};
		int color = 0xFF000000;
		color += mResultColor[0] << 16;
		color += mResultColor[1] << 8;
		color += mResultColor[2];
		return color;
	}
}
