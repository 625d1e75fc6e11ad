/*
 * Drives an animated memory-usage display made of a percentage or freeable-size label, a wave view
 * and a background colour gradient. A background HandlerThread runs TimerHandler, which ticks
 * every mTimeExtend ms and posts the next value to InterHandler, whose thread applies it to the
 * views; ColorGradual calls back into the same handler with each new colour. Both handlers share
 * mPercentSize, mOrignalSize, mFreeableSize and the mIsTimeHandlerStoped flag, which ends a tick
 * loop and is cleared by resartTimeHandler. Callers start a rise with increasePercentFrom and a
 * drop with decreasePercent or decreaseFreeableSize; in low mode (isLowFlag) no thread is created
 * and values are set without animation.
 */
package com.alterel.ui.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.ui.boost.BoostUiUtils;
import com.alterel.ui.widget.BillowView;
import com.alterel.ui.widget.ShadowSizeView;
import com.ixvatra.security.util.ColorGradual;

import java.lang.ref.WeakReference;

public class SunshineController {

	//增大量
	private int mPercentSize = 0;
	/**
	 * Message codes shared by both handlers: the timer handler reschedules itself with UPDATE_SIZE
	 * and DECREASE_SIZE and forwards the same codes to InterHandler, while UPDATE_COLOR is sent
	 * only to InterHandler.
	 */
	private static final int MSG_HANDLER_UPDATE_SIZE=45;
	private static final int MSG_HANDLER_UPDATE_COLOR=47;
	private static final int MSG_HANDLER_DECREASE_SIZE=48;
	

	private TimerHandler mTimeHandler;
	private Handler mHandler;
	private volatile Looper mMonitorLooper;
	private HandlerThread mThread=null;
	/**
	 * Runs on the looper of the thread that built the controller and applies values to the views;
	 * holding the controller weakly means queued messages do not keep it reachable, and messages
	 * arriving after it is collected are dropped.
	 */
	private static class InterHandler extends Handler{
		private final WeakReference<SunshineController>mController;
		public InterHandler(SunshineController c) {
			mController=new WeakReference<SunshineController>(c);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SunshineController ctl=mController.get();
			if (ctl==null) {
				return;
			}
			if (ctl.mIsDebug) {
				Log.d("test", "----------InterHandler------handleMessage--------------arg1-----"+msg.arg1);
			}
			// For UPDATE_SIZE and UPDATE_COLOR, arg1 carries the percentage or colour;
			// DECREASE_SIZE ignores it and reads the controller's fields instead.
			int mGetSize = msg.arg1;
			switch (msg.what) {
			case MSG_HANDLER_UPDATE_SIZE:{
				ctl.updateGradualLevel(mGetSize, true);
				float percent=mGetSize/100.f;
				if (!ctl.isLowFlag) {
					ctl.mBillowView.setPercentage(percent);
					// Each UI frame advances the shared percentage by mPercentExtend until it
					// reaches the target: with target 42 and step 5 it goes 0, 5, ... 40, 45, and
					// at 45 the rise ends and the end callback runs, while the timer's last
					// message then shows exactly 42.
					if (ctl.mPercentSize < ctl.mOrignalSize) {
						ctl.mPercentSize += ctl.mPercentExtend;
						if(ctl.mPercentSize>=ctl.mOrignalSize){
							ctl.mIsInPercentIncreaseState = false;
							if (ctl.mEndCallback!=null) {
								ctl.mEndCallback.end();
							}
						}
					}else{
						// Target already reached, as with the timer's final frame, so the tick
						// loop is marked finished.
						ctl.mIsTimeHandlerStoped=true;
					}
				}
				if (ctl.mIsDebug) {
					Log.d("test", mGetSize+"______________________MSG_HANDLER_UPDATE_SIZE____________isLowFlag:"+ctl.isLowFlag);
				}
				// In freeable-size mode the label shows mFreeableSize rather than the percentage
				// carried in arg1.
				if (ctl.mIsInFreeableSizeState) {
					ctl.mPercentView.DirectSetSize(ctl.mFreeableSize);
				}else{
					if (ctl.mUsedText!=null) {
						ctl.mPercentView.setText(ctl.mUsedText);
					}
					ctl.mPercentView.setPercent(mGetSize);
				}
				break;
			}
			case MSG_HANDLER_DECREASE_SIZE:
				if (ctl.mIsDebug) {
					Log.d("test", "InterHandler----------------mIsInFreeableSizeState:"+ctl.mIsInFreeableSizeState);
				}
				if (ctl.mIsInFreeableSizeState) {
					// A remainder below one step, including a negative one after the last
					// subtraction, is shown as zero, as is everything once the result is shown or
					// the drop has been declared over.
					if(ctl.mFreeableSize<ctl.mSizeExtend || ctl.mIsShowResult || ctl.isDecreaseOver){
					ctl.mFreeableSize=0;
					}
					if (ctl.mIsDebug) {
						Log.d("test", "InterHandler---设置当前内存大小-------------"+ctl.mFreeableSize);
					}
					ctl.mPercentView.DirectSetSize(ctl.mFreeableSize);
				}else{
					if (ctl.mUsedText!=null) {
						ctl.mPercentView.setText(ctl.mUsedText);
					}
					// The timer subtracts whole steps, so the percentage can pass below zero; it
					// is clamped before display.
					if(ctl.mPercentSize<0)ctl.mPercentSize=0;
					ctl.mPercentView.setPercent(ctl.mPercentSize);
				}
				if(ctl.mIsDebug)
				Log.e("test", ctl.mFreeableSize+"<----ctl.mFreeableSize----InterHandler-------"+ctl.mSizeExtend +"--->"+ctl.mSizeExtend/(1024*1024));
				// Colour follows the current percentage; in low mode it is set directly instead of
				// animated.
				ctl.updateGradualLevel(ctl.mPercentSize, !ctl.isLowFlag);
				float percent=ctl.mPercentSize / 100.f;
				if (!ctl.isLowFlag) {
					ctl.mBillowView.setPercentage(percent);
				}
				if (ctl.mIsDebug) {
					Log.d("test", ctl.mPercentSize+"______________________InterHandler____________isLowFlag:"+ctl.isLowFlag);
				}
				
					// Either the caller ended the drop through setDecreaseOver or there is no
					// timer in low mode: drop queued decrease frames, consume the over flag and
					// mark the loop finished.
					if (ctl.isDecreaseOver || ctl.isLowFlag) {
						removeMessages(MSG_HANDLER_DECREASE_SIZE);
						ctl.isDecreaseOver=false;
						ctl.mIsTimeHandlerStoped=true;
					}
				break;
			case MSG_HANDLER_UPDATE_COLOR:
				// Colour changes are ignored while the result is displayed, leaving that
				// background in place.
				if (!ctl.mIsShowResult) {
					ctl.mColorGradualView.setBackgroundColor(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}
	private ShadowSizeView mPercentView;
	private View mColorGradualView;
	private BillowView mBillowView;
	private ColorGradual cg=null;  
	private String mUsedText;
	private boolean mIsShowResult;
	private IncreaseEndCallback mEndCallback;
	private boolean mIsDebug=false;
	/**
	 * When set, updateGradualLevel uses the extreme abnormal red level whatever the percentage.
	 */
	private boolean mIsAlertState=false;
	public void setDecreaseTotalTime(long time) {
		mDecreaseTotalTime=time;
	}
	private boolean mIsInFreeableSizeState=false;
	private boolean mIsInPercentIncreaseState=false;
	
	public void setUsedText(String t){
		mUsedText = t;
	}
	public void setIsShowResult(boolean is){
		mIsShowResult = is;
	}
	public boolean isShowResult(){
		return mIsShowResult;
	}
	public void setFreeableSizeState(boolean is,long orignalSize){
		mIsInFreeableSizeState = is;
		mFreeableSize = orignalSize;
	}
	
	public boolean isFreeableSizeState(){
		return mIsInFreeableSizeState;
	}
	
	public boolean isInPercentIncreaseState(){
		return mIsInPercentIncreaseState;
	}
	
	public ColorGradual getColorGradual() {
	    return cg;
	}
	
	public void setIncreaseEndCallback(IncreaseEndCallback back){
		mEndCallback=back;
	}
	
	public interface IncreaseEndCallback{
		void end();
	}
	
	/**
	 * Creates the colour gradient and routes each colour it produces through mHandler, so the
	 * background is painted on that handler's thread; it starts at level 1.
	 */
	private void initColorGradual(){
    	cg = new ColorGradual();  
        cg.bindCallBack(new ColorGradual.RefreshColorCallBack() {  
            @Override  
            public void refreshColor(int newColor) {  
            	// Discarding the pending colour first means only the latest one is applied if
            	// several arrive before the handler runs.
            	mHandler.removeMessages(MSG_HANDLER_UPDATE_COLOR);
            	mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_COLOR, newColor, 0));
            }  
        });  
        cg.setColorByLevel(1);
    }
	public void setAlertState(boolean is){
		mIsAlertState=is;
	}
	/**
	 * Picks the gradient level from BoostUiUtils for the percentage, or red in alert state;
	 * animation chooses a gradual transition over an immediate set.
	 */
	private void updateGradualLevel(int percent,boolean animation){
		if(mIsDebug)Log.d("test", percent+"______________________updateGradualLevel");
		if (mIsAlertState) {
			if (animation) {
				cg.gradual(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
			}else{
				cg.setColorByLevel(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
			}
		}else{
			if (animation) {
				cg.gradual(BoostUiUtils.getMemoryIconBgLevel(percent));
			}else{
				cg.setColorByLevel(BoostUiUtils.getMemoryIconBgLevel(percent));
			}
		}
	}
	
	/**
	 * Percentage added or removed per tick and the tick interval in milliseconds; at 5 per 30 ms,
	 * rising to 100 takes 20 ticks, about 600 ms.
	 */
	private int mPercentExtend=5;
	private int mTimeExtend=30;
	/**
	 * Duration that decreaseFreeableSize spreads the freeable-size drop over, used to derive
	 * mSizeExtend.
	 */
	private long mDecreaseTotalTime=400;
	/**
	 * Amount taken off mFreeableSize per decrease tick; 1024*1024 unless decreaseFreeableSize
	 * recomputes it.
	 */
	private long mSizeExtend=1024*1024;
	/**
	 * Ends a tick loop: TimerHandler returns without rescheduling while it is true and
	 * resartTimeHandler clears it; setRestartState and setProcessSize only act once it is set or
	 * their size is not positive.
	 */
	private boolean mIsTimeHandlerStoped=false;
	/**
	 * Target percentage of a rise, and the starting point of a decrease.
	 */
	private int mOrignalSize=0;
	/**
	 * Remaining freeable amount shown in freeable-size mode, counted down by mSizeExtend per tick.
	 */
	private long mFreeableSize=0;
	private boolean isDecreaseOver=false;
	/**
	 * Low mode: no timer thread, wave view hidden and stopped, values applied in one step.
	 */
	private boolean isLowFlag=false;
	/**
	 * Normal mode starts the wave and the timer thread before initTimeHandler, since that needs
	 * the thread's looper; the label starts at 0%.
	 */
	public SunshineController(ShadowSizeView percentView,View gradualView,BillowView billowView,boolean lowFlag) {
		mPercentView = percentView;
		mColorGradualView = gradualView;
		mHandler=new InterHandler(SunshineController.this);
		mBillowView = billowView;
		mBillowView.setPercentage(0.1f);
		isLowFlag=lowFlag;
		mBillowView.setLowFlag(isLowFlag);
		if(isLowFlag){
			mBillowView.stop();
			mBillowView.setVisibility(View.GONE);
		}else{
			mBillowView.start();
			// A still-valid previous scan result doubles the step to 10, so a rise takes half as
			// many ticks.
			if (MemoryLastCleanHelper.getInst().isLastProcessScanResultValid()) {
				mPercentExtend*=2;
			}
			if (mMonitorLooper!=null) {
				mMonitorLooper.quit();
				mMonitorLooper=null;
			}
			// The tick loop gets its own background-priority thread; ticks only compute values and
			// post them to mHandler.
			mThread=new HandlerThread("Timer["+this.getClass().getSimpleName()+".L]",android.os.Process.THREAD_PRIORITY_BACKGROUND);
			mThread.start();
			initTimeHandler();
		}
		if (mUsedText!=null) {
			percentView.setText(mUsedText);
		}
		percentView.setPercent(mPercentSize);
		initColorGradual();
	}
	/**
	 * 初始化timehandler
	 */
	private void initTimeHandler(){
		// Clears previous timer state, then binds TimerHandler to the thread's looper; getLooper
		// waits until the started thread has one, and the null check means only the first call
		// creates the handler.
		if (!isLowFlag) {
			stopTimerHandler();
			mIsTimeHandlerStoped=false;
			if(mTimeHandler==null&&mThread!=null){
				mMonitorLooper=mThread.getLooper();
				if(mMonitorLooper!=null){
					mTimeHandler=new TimerHandler(mMonitorLooper);
				}
			}
		}
	}
	/**
	 * 重启timehandler
	 */
	private void resartTimeHandler(int what){
		if (!isLowFlag) {
			// The stop flag must be cleared before sending, otherwise TimerHandler would return on
			// the first message; mTimeHandler exists only in normal mode, which this branch
			// ensures.
			mIsTimeHandlerStoped=false;
			mTimeHandler.sendEmptyMessage(what);
		}
	}
	/**
	 * 结束handler
	 */
	public synchronized void stopTimerHandler(){
		// Flags first so any tick handled afterwards returns, then drops queued ticks and quits
		// the thread's looper; isTimerHandlerStop reports true afterwards.
		mIsTimeHandlerStoped=true;
		if(mTimeHandler!=null){
			mTimeHandler.removeMessages(MSG_HANDLER_UPDATE_SIZE);
			mTimeHandler.removeMessages(MSG_HANDLER_DECREASE_SIZE);
		}
		if(mMonitorLooper!=null){
			mMonitorLooper.quit();
			mMonitorLooper=null;
		}
		if(mIsDebug)
		Log.i("test", "_____________stopTimerHandler_________________"+mPercentSize+":"+mOrignalSize);
	}
	/**
	 * Runs each tick on the timer thread: it reads the shared state, posts the value to show to
	 * mHandler and reschedules itself mTimeExtend ms later until the end point is reached.
	 */
	private final class TimerHandler extends Handler {
		public TimerHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mIsDebug) {
				Log.e("test", "----TimerHandler-------handleMessage----------------"+msg.what);
			}
			// In low mode ticks do nothing but mark the loop finished.
			if (isLowFlag) {
				mIsTimeHandlerStoped=true;
			}else{
				if (mIsTimeHandlerStoped) {
					return;
				}
				switch (msg.what) {
				case MSG_HANDLER_UPDATE_SIZE:{
					mHandler.removeMessages(MSG_HANDLER_UPDATE_SIZE);
					// While below a positive target, forward the current value and tick again,
					// leaving the incrementing to the UI handler; otherwise send the exact target
					// as the final frame and stop.
					if (mOrignalSize>0&&mPercentSize < mOrignalSize) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_SIZE, mPercentSize, 0));
						sendEmptyMessageDelayed(MSG_HANDLER_UPDATE_SIZE, mTimeExtend);
						
					}else{
						mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_SIZE, mOrignalSize, 0));
						mIsTimeHandlerStoped=true;
					}
					break;
				}
				case MSG_HANDLER_DECREASE_SIZE:
					// Removing pending copies on both handlers keeps a single decrease loop
					// running even if a drop is started again mid-way.
					mHandler.removeMessages(MSG_HANDLER_DECREASE_SIZE);
					removeMessages(MSG_HANDLER_DECREASE_SIZE);
					boolean isNeedDcrease=false;
					if(mIsInFreeableSizeState){
						if (mFreeableSize>0) {
							isNeedDcrease=true;
						}
					}else{
						// Percentage mode continues until the percentage reaches the floor
						// mDecreaseMinSize set by decreasePercent.
						if(mPercentSize>mDecreaseMinSize)isNeedDcrease=true;
					}
					if (mIsDebug) {
						Log.i("test", "isNeedDecrease:"+ isNeedDcrease+"__________________TimerHandler_______________"+mFreeableSize);
					}
					if (mIsDebug) {
					Log.e("test", "-----------decreasePercent-当前次数---------------times:"+tempTime);
					tempTime++;
					}
					// One step off both counters per tick: from 60 with floor 45 and step 5, ticks
					// show 55, 50, 45, then the final frame pins 45.
					if (isNeedDcrease) {
						mPercentSize-=mPercentExtend;
						mFreeableSize-=mSizeExtend;
						mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_DECREASE_SIZE, mPercentSize, 0));
						sendEmptyMessageDelayed(MSG_HANDLER_DECREASE_SIZE, mTimeExtend);
					}else{
						// Finished: pin the value to its end point, zero or the floor, so stepping
						// overshoot is not shown.
						if (mIsInFreeableSizeState) {
							mFreeableSize=0;
						}else{
							mPercentSize=mDecreaseMinSize;
						}
						mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_DECREASE_SIZE, mIsInFreeableSizeState?0:mDecreaseMinSize, 0));
						mIsTimeHandlerStoped=true;
					}
					break;
				default:
					break;
				}
				if(mIsDebug)
				Log.d("test", mPercentSize+"______________________handleMessage_______________"+mOrignalSize);
			}
		}
	}
	/**
	 * 增大进度
	 */
	public void increasePercentFrom(int size){
		// Animates the label from 0 up to size in normal mode; in low mode shows size at once with
		// an immediate colour.
		mOrignalSize = size;
		if(mIsDebug)Log.e("test", "-----------increasePercentFrom----------------isLowFlag:"+isLowFlag+"------mOrignalSize:"+mOrignalSize);
		if(isLowFlag){
			mPercentSize = mOrignalSize;
			if (mUsedText!=null) {
				mPercentView.setText(mUsedText);
			}
			mPercentView.setPercent(mPercentSize);
			updateGradualLevel(mPercentSize, false);
		}else{
			// The first frame of 0 goes straight to the UI, then the timer takes over.
			mIsInPercentIncreaseState=true;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_SIZE, 0, 0));
			resartTimeHandler(MSG_HANDLER_UPDATE_SIZE);
		}
	}
	public int getOrignalSize(){
		return mOrignalSize;
	}
	/**
	 * 马上重置参数
	 */
	public void resetBackground(){
		if(mIsDebug)
		Log.d("test", "______________________resetBackground_______________");
		// Drops queued UI frames so a late one cannot repaint old values after the reset.
		mHandler.removeMessages(MSG_HANDLER_UPDATE_SIZE);
		mHandler.removeMessages(MSG_HANDLER_DECREASE_SIZE);
		mOrignalSize = 0;
		mPercentSize = 0;
		cg.resetColor();
		cg.setColorByLevel(1);
		if (!isLowFlag) {
			mBillowView.setPercentage(0);
		}
		mPercentView.clearAnimation();
		if (mUsedText!=null) {
			mPercentView.setText(mUsedText);
		}
		mPercentView.setPercent(0);
		if (mIsInFreeableSizeState) {
			mIsInFreeableSizeState = false;
			mPercentView.DirectSetSize(0);
			if(mIsDebug)
			Log.d("test", "______________________resetBackground_____强制设置大小为0__________");
		}
		mColorGradualView.invalidate();
	}
	/**
	 * 显示或隐藏背景
	 * @param isVisiable
	 */
	public void setBillowViewVisiable(boolean isVisiable){
		
		// In low mode only the label is toggled and the wave view stays hidden; hiding stops the
		// wave and showing restarts it if stopped.
		if (isVisiable) {
			if (!isLowFlag) {
				mBillowView.setVisibility(View.VISIBLE);
				if (mBillowView.isBillowStopped()) {
					mBillowView.start();
				}
			}
			mPercentView.setVisibility(View.VISIBLE);
		}else{
			if (!isLowFlag) {
				mBillowView.setVisibility(View.INVISIBLE);
				mBillowView.stop();
			}
			mPercentView.setVisibility(View.INVISIBLE);
			
		}
	}
	/**
	 * 强制清理结束，浪潮和color重新开始
	 * @param size
	 */
	public void setRestartState(int size){
		// Acts only once no tick loop runs or when size is not positive: with no previous target
		// the display is reset, otherwise the wave resumes if visible and the display jumps
		// straight to size without animation.
		if (mIsTimeHandlerStoped||size<=0) {
			if (mOrignalSize<=0) {
				resetBackground();
			}else{
				if (mBillowView!=null && !isLowFlag && mBillowView.getVisibility() == View.VISIBLE) {
					mBillowView.start();
				}
				mPercentSize=size;
				mOrignalSize=size;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_SIZE, size, 0));
			}
				
		}
	}
	/**
	 * 设置当前进度和可释放大小
	 * @param size
	 */
	public void setProcessSize(int size,long decreaseOverTime){
		// Same gate as setRestartState; sets the target and freeable amount and posts one frame
		// showing size.
		if (mIsTimeHandlerStoped||size<=0) {
			mOrignalSize=size;
			mFreeableSize = decreaseOverTime;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_SIZE, size, 0));
		}
	}
	private int mDecreaseMinSize=0;
	
	private int tempTime=0;
	/**
	 * 减少进度
	 */
	public void decreasePercent(int freeableSize){
		// A decrease always starts from the rise target, not from wherever the animation was.
		mPercentSize=mOrignalSize;
		if (mIsDebug) {
			Log.e("test", "-----------decreasePercent----------------isLowFlag:"+isLowFlag);
		}
		if (mIsInFreeableSizeState) {
			decreaseFreeableSize(mFreeableSize);
		}else{
			if (isLowFlag) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_DECREASE_SIZE, mPercentSize, 0));
			}else{
				isDecreaseOver=false;
				// Floor is the start minus the freed percentage, clamped at 0: from 70 freeing 25
				// the loop stops at 45.
				mDecreaseMinSize=mPercentSize-freeableSize;
				if(mDecreaseMinSize<0)mDecreaseMinSize=0;
				resartTimeHandler(MSG_HANDLER_DECREASE_SIZE);
			}
		}
	}
	
	/**
	 * 当减少动画结束时设置为true
	 * @param isOver false继续
	 */
	public void setDecreaseOver(boolean isOver){
		// True makes the next UI decrease frame cancel the loop and clear this flag again.
		isDecreaseOver=isOver;
		if (isOver) {
			mIsTimeHandlerStoped=true;
		}
	}
	/**
	 * 重置当前timerhandler
	 */
	public void restartIncreaseState(){
		if (mIsDebug) {
			Log.i("test", "_____________restartIncreaseState_________________"+mPercentSize+":"+mOrignalSize);
		}
		if (mBillowView!=null && !isLowFlag && mBillowView.getVisibility() == View.VISIBLE) {
			mBillowView.start();
		}
		// Resumes a rise that was interrupted before reaching its target.
		if (mIsTimeHandlerStoped && mPercentSize<mOrignalSize) {
			resartTimeHandler(MSG_HANDLER_UPDATE_SIZE);
		}
	}
	/**
	 * 更新减小进度到为0
	 */
	public void decreaseFreeableSize(long size){
		if (mIsDebug) {
			Log.e("test", "-----------decreasePercent----------------isLowFlag:"+isLowFlag);
		}
		if (isLowFlag) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_DECREASE_SIZE, mPercentSize, 0));
		}else{
			isDecreaseOver=false;
			
			if(mDecreaseTotalTime>0){
			// Step count is the total time in ticks minus two: 400 / 30 = 13, less 2 gives 11, so
			// 110 units of freeable size drop 10 per tick; a total under 90 ms leaves the previous
			// step.
			long times=(mDecreaseTotalTime/mTimeExtend-2);
			if(mIsDebug){
			Log.e("test", "-----------decreasePercent-次数---------------times:"+times);
			}
			if(times>0)mSizeExtend=mFreeableSize/times;
			}
			// A freeable size smaller than the step count divides to 0, so the step falls back to
			// 1024*1024.
			if(mSizeExtend<=0)mSizeExtend=1024*1024;
			resartTimeHandler(MSG_HANDLER_DECREASE_SIZE);
		}
	}
	/**
	 * 设置动画为终点
	 */
	public void stopBillowView(){
		if (mBillowView!=null)
			mBillowView.stop();
		mIsTimeHandlerStoped=true;
	}
	public boolean isTimerHandlerStop(){
		// True once stopTimerHandler has quit the looper; in low mode no looper is ever taken, so
		// it is always true.
		return mMonitorLooper==null;
	}
}
