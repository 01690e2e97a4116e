/*
 * Draws a filled pie in a 36 dp square that starts as a full circle and shrinks in 500 ms steps
 * while a countdown runs. startSweep sets the step size and schedules handler messages, and each
 * message moves the start angle forward. When the next step would reach 270, the handler restores
 * the full circle and calls the finish listener. stop halts the steps and leaves the current
 * wedge, while reset also restores the full circle.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

public class ArcView extends View {
	/**
	 * 动画帧消息
	 */
	private static final int MSG_RESET = 100;
	/**
	 * 帧间隔
	 */
	private final int frameDelay = 500;
	/**
	 * 起始角度
	 */
	public float startAngle = -90;

	/**
	 * 范围
	 */
	private RectF arcBounds = null;

	private Paint paint = null;

	/**
	 * 完成时的事件
	 */
	private OnFinishListener finishListener = null;

	/**
	 * 每一帧的角度增加值
	 */
	private float angleStep = 0f;

	/**
	 * 是否在进行中
	 */
	private boolean running = false;

	public ArcView(Context context) {
		super(context);
		initialize();
	}

	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	void initialize() {
		if (paint == null)
			paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(4.0f);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.twentyFivePercentWhite));

		if (arcBounds == null)
			arcBounds = new RectF(0, 0, DensityUtils.dip2px(getContext(), 36),
					DensityUtils.dip2px(getContext(), 36));

		angleStep = 0.0f;
		startAngle = -90.0f;
		running = false;
	}

	/**
	 * 开始画弧来显示cd的完成进度
	 *
	 * @param duration
	 *            多少毫秒能扫完一圈
	 * @param listener
	 *            完成时的回调
	 */
	public void startSweep(long duration, OnFinishListener listener) {
		finishListener = listener;
		// Each 500 ms frame adds 360 divided by the frame count; 10000 ms gives 20 frames of 18
		// degrees. A duration of 0 gives an infinite step, so the first frame finishes the sweep.
		angleStep = 360 / (duration / 500f);
		running = true;
		startAngle = -90;
		// Dropping a pending frame first keeps a restarted sweep from running two frame chains at
		// once.
		handler.removeMessages(MSG_RESET);
		invalidate();
		handler.sendEmptyMessageDelayed(MSG_RESET, frameDelay);

	}

	/**
	 * 清空扇形
	 */
	public void reset() {
		handler.removeMessages(MSG_RESET);
		running = false;
		startAngle = -90.0f;
		invalidate();
	}

	/**
	 * 停止弧动画，区别于reset
	 */
	public void stop() {
		handler.removeMessages(MSG_RESET);
		running = false;
	}

	/**
	 * The wedge starts at startAngle and always ends at 270, the top; at startAngle 0 the sweep is
	 * 270 degrees, leaving three quarters of the disc.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 360-(水平位置逆时针转角)
		canvas.drawArc(arcBounds, startAngle,
				360 - (Math.abs(startAngle + 90)), true, paint);
	}

	/**
	 * Bound to the looper of the thread that constructs the view, which then runs every frame.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESET) {
				if (running) {
					// Stepping stops before the start would reach 270, where the sweep would drop
					// to 0 or below.
					if (startAngle + angleStep < 270) {
						startAngle += angleStep;
						invalidate();
						handler.sendEmptyMessageDelayed(MSG_RESET, frameDelay);
					} else {
						// 结束了
						startAngle = -90.0f;
						invalidate();
						running = false;
						// The listener may be null; the sweep then simply ends with the full
						// circle redrawn.
						if (finishListener != null)
							finishListener.onFinish();
					}
				}
			}
		}
	};

	public interface OnFinishListener {
		public void onFinish();
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
	}

}
