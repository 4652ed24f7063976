/*
 * Draws the faction territory map from the static spawn and zones that FacFragment sets, and lets
 * the user pan it by dragging. Each zone is a 200-pixel square, with cell (0, 0) centred in the
 * view. The spawn is a circle placed inside that cell at 200/16 pixels per unit of its 0 to 15
 * offset, so offset (5, 11) lands 62 and 137 pixels into the cell.
 */
package net.dalbenia.breakdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.dalbenia.breakdown.util.BlockPos;

public class FacView extends View {
	Paint paint = new Paint();
	private float mPreviousX;
	private float mPreviousY;
	public static BlockPos spawn;
	public static ArrayList<BlockPos> zones;
	int movedX, movedY;
	public FacView(Context context) {
		super(context);
	}
	public FacView(Context context, Paint paint) {
		super(context);
		this.paint = paint;
	}
	public FacView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	public FacView(Context context, AttributeSet attrs, Paint paint) {
		super(context, attrs);
		this.paint = paint;
	}
	public FacView(Context context, AttributeSet attrs, int defStyleAttr, Paint paint) {
		super(context, attrs, defStyleAttr);
		this.paint = paint;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (spawn != null && !zones.isEmpty()) {
			for (BlockPos pos : zones) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.parseColor("#FFBF00"));
				paint.setStrokeWidth(10);
				int x = getWidth()/2-100+pos.x*200+movedX;
				int y = getHeight()/2-100+pos.y*200+movedY;
				canvas.drawRect(x, y, x+200, y+200, paint);
			}
			paint.setColor(Color.parseColor("#31B404"));
			paint.setStrokeWidth(10);
			int x = getWidth()/2-100+spawn.x*200/16+movedX;
			int y = getHeight()/2-100+spawn.y*200/16+movedY;
			canvas.drawCircle(x, y, 20, paint);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Drag deltas add up in movedX and movedY, which shift every shape drawn. Other
				// actions only update the previous point, so a new touch does not make the map
				// jump.
				float dx = x - mPreviousX;
				float dy = y - mPreviousY;
				movedX += (int) dx;
				movedY += (int) dy;
		}

		// Redraw at most every 50 ms
		if (lastInv+50 < System.currentTimeMillis()) {
			lastInv = System.currentTimeMillis();
			invalidate();
		}
		mPreviousX = x;
		mPreviousY = y;
		return true;
	}
	long lastInv;
}
