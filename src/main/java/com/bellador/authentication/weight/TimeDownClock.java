/*
 * Counts down 60 seconds in one-second steps, writing the seconds left into a TextView and a retry
 * label when done. A running flag keeps startClock from restarting a countdown already in
 * progress.
 */
package com.bellador.authentication.weight;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeDownClock extends CountDownTimer {
	private Context	mContext		= null;
	private TextView mTVDown			= null;
	private long		time;
	private boolean  isRunningFlag = false;
	/**总共时间60秒**/
	private static final long		TOTLE_TIME		= 60;
	/**间隔时间 1000MS*/
	private static final long		INTERVAL		= 1000;


	public TimeDownClock(Context context, TextView timeDown) {
		super(TOTLE_TIME * INTERVAL /** 总时间 60秒 **/,
				INTERVAL/** 一秒回调一次  间隔时间 1000MS*/);
		this.mContext = context;
		this.mTVDown = timeDown;
	}


	/**
	 * Without a TextView, ticks and finish change no text; only the running flag is kept.
	 */
	public TimeDownClock(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}


	public void startClock(){
		if (!isRunningFlag){
			this.start();//开始计时
			isRunningFlag = true;
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(null!=mTVDown){
			// Integer division: 59,950 ms left shows 59.
			time = millisUntilFinished/INTERVAL;
			mTVDown.setText("重新发送("+time+")");
		}
	}

	@Override
	public void onFinish() {
		// Cleared here so the next startClock call can start again; cancel() leaves it set unless
		// setRunningFlag(false) is called.
		isRunningFlag = false;
		if(null!=mTVDown){
			mTVDown.setText(" 重新获取 ");
		}
	}

	public boolean getRunningFlag() {
		return isRunningFlag;
	}

	public void setRunningFlag(boolean runningFlag) {
		isRunningFlag = runningFlag;
	}


}
