package com.ralterio.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round scrolling picker: a drag moves the items, the one in the middle is the selected one,
 * and it is reported when the finger lifts. The list wraps, so the item before the first is the last.
 */
public class WoDePickerView extends View {

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private float mItemHeight;
	private float mMoveLen;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public WoDePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = 40 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = mDataList.size();
		float center = getHeight() / 2f;
		for (int i = -3; i <= 3 && size > 0; i++) {
			float y = center + i * mItemHeight + mMoveLen;
			// 1 in the middle, fading out two and a half rows away
			float scale = Math.max(0f, 1 - Math.abs(y - center) / (2.5f * mItemHeight));
			mPaint.setTextSize(mItemHeight * (0.35f + 0.35f * scale));
			mPaint.setColor(Color.argb((int) (255 * scale), 0x33, 0x33, 0x33));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			String text = mDataList.get(((mCurrentSelected + i) % size + size) % size);
			canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// Past half a row the next item takes the middle.
			while (mMoveLen > mItemHeight / 2) {
				mMoveLen -= mItemHeight;
				mCurrentSelected = (mCurrentSelected - 1 + mDataList.size()) % mDataList.size();
			}
			while (mMoveLen < -mItemHeight / 2) {
				mMoveLen += mItemHeight;
				mCurrentSelected = (mCurrentSelected + 1) % mDataList.size();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
