/*
 * Draws a camera viewfinder overlay for scanning an ID card. It dims everything outside a centred
 * portrait frame, draws two tip texts rotated 90 degrees beside the frame, adds green corner marks
 * and optional full edges, and can show a success badge. onDraw recomputes the frame from the
 * canvas size on every pass and ends by scheduling its own redraw, so changes made through the
 * edge setters or setSuccess appear on a following pass. The drawing steps share one Paint, so
 * each step sets the colour and style it needs.
 */
package com.nornetec.android.srm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.android.srm.R;
import com.nornetec.android.srm.utils.QTools;

public final class ViewfinderView extends View {
	/**
	 * Delay in ms between the self-scheduled redraws at the end of onDraw, about 20 passes per
	 * second.
	 */
	private static final long ANIMATION_DELAY = 50L;
	/**
	 * Thickness in pixels of the corner marks and highlighted edges, and the inset of the success
	 * fill.
	 */
	private static final int FRAME_LINE_WIDTH = 6;

	private final Paint paint;
	private Rect frame;
	private int slideTop;
	private int width;
	private int height;
	/**
	 * Guards the one-time setup of slideTop, which is set to the frame's top on the first draw.
	 */
	private boolean isFirst;
	/**
	 * Edge flags: a value of exactly 1 draws that whole edge of the frame in green; any other
	 * value leaves only the corner marks.
	 */
	private int checkLeftFrame = 0;
	private int checkTopFrame = 0;
	private int checkRightFrame = 0;
	private int checkBottomFrame = 0;
	/**
	 * When true, each redraw adds the success fill, ring and icon over the frame.
	 */
	private boolean isSuccess = false;
	private Context context;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
	}

	public int getCheckLeftFrame() {
		return checkLeftFrame;
	}

	public void setCheckLeftFrame(int checkLeftFrame) {
		this.checkLeftFrame = checkLeftFrame;
	}

	public int getCheckTopFrame() {
		return checkTopFrame;
	}

	public void setCheckTopFrame(int checkTopFrame) {
		this.checkTopFrame = checkTopFrame;
	}

	public int getCheckRightFrame() {
		return checkRightFrame;
	}

	public void setCheckRightFrame(int checkRightFrame) {
		this.checkRightFrame = checkRightFrame;
	}

	public int getCheckBottomFrame() {
		return checkBottomFrame;
	}

	public void setCheckBottomFrame(int checkBottomFrame) {
		this.checkBottomFrame = checkBottomFrame;
	}

	@Override
	public void onDraw(Canvas canvas) {
		width = canvas.getWidth();
		height = canvas.getHeight();

		// Reset to FILL on every pass because the success branch leaves the shared paint in STROKE
		// mode.
		paint.setStyle(Paint.Style.FILL);
		// The frame is 0.55 of the height wide, centred horizontally, and runs from 8% to 92% of
		// the height; on a 1920x1080 canvas this gives left 663, top 86, right 1257, bottom 993.
		frame = new Rect((int) (width - 0.55 * height) / 2, (int) (height * 0.08), (int) (width + 0.55 * height) / 2,
				(int) (height * 0.92));
		if (frame == null) {
			return;
		}

		if (!isFirst) {
			isFirst = true;
			slideTop = frame.top;
		}

		// Four rectangles cover everything outside the frame with black at alpha 48; the +1
		// offsets start the right and bottom strips one pixel past the frame edge.
		paint.setColor(Color.argb(48, 0, 0, 0));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		paint.setColor(Color.argb(255, 255, 255, 255));
		int TEXT_SIZE_LEVEL2 = QTools.dip2px(getContext(), 13);
		paint.setTextSize(TEXT_SIZE_LEVEL2);
		paint.getTextSize();

		String topTips = "请将身份证正面置于次区域内，并对齐扫描框的边缘";
		String bottomTips = "身份证扫描仅用于便捷录入证件上的信息，并不验证身份证真伪";
		float topTipsTextlenth = QTools.getTextViewLength(paint, topTips);
		float bottomTipsTextlenth = QTools.getTextViewLength(paint, bottomTips);
		float textHeight = paint.descent() - paint.ascent();
		// Rotated 90 degrees, each tip runs downward and is centred vertically by subtracting its
		// measured length from the height. The glyphs extend to the right of x, so the left tip is
		// pulled back by the text height and ends about 5 px before the frame.
		drawText(canvas, topTips, frame.right + 13, (height - topTipsTextlenth) / 2.0f, paint, 90.0f);
		drawText(canvas, bottomTips, frame.left - 5 - textHeight, (height - bottomTipsTextlenth) / 2.0f, paint, 90.0f);

		paint.setColor(Color.rgb(77, 217, 101));

		// Each corner gets an L of two 60 px arms, FRAME_LINE_WIDTH thick, drawn inside the frame.
		canvas.drawRect(frame.left, frame.top, frame.left + 60, frame.top + FRAME_LINE_WIDTH, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + FRAME_LINE_WIDTH, frame.top + 60, paint);

		canvas.drawRect(frame.right - FRAME_LINE_WIDTH, frame.top, frame.right, frame.top + 60, paint);
		canvas.drawRect(frame.right - 60, frame.top, frame.right, frame.top + FRAME_LINE_WIDTH, paint);
		canvas.drawRect(frame.left, frame.bottom - 60, frame.left + FRAME_LINE_WIDTH, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - FRAME_LINE_WIDTH, frame.left + 60, frame.bottom, paint);
		canvas.drawRect(frame.right - FRAME_LINE_WIDTH, frame.bottom - 60, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 60, frame.bottom - FRAME_LINE_WIDTH, frame.right - FRAME_LINE_WIDTH, frame.bottom, paint);

		if (checkLeftFrame == 1) {
			canvas.drawRect(frame.left, frame.top, frame.left + FRAME_LINE_WIDTH, frame.bottom, paint);// left
		}
		if (checkTopFrame == 1) {
			canvas.drawRect(frame.left, frame.top, frame.right, frame.top + FRAME_LINE_WIDTH, paint);// top
		}
		if (checkRightFrame == 1) {
			canvas.drawRect(frame.right - FRAME_LINE_WIDTH, frame.top, frame.right, frame.bottom, paint);// right
		}
		if (checkBottomFrame == 1) {
			canvas.drawRect(frame.left, frame.bottom - FRAME_LINE_WIDTH, frame.right, frame.bottom, paint);// bottom
		}

		// Inside the edges it draws a half-transparent fill, then a white disc of radius 50 dp,
		// then a 12 px ring in the theme colour 18 px inside the disc, all centred on the frame.
		if (isSuccess) {
			paint.setColor(context.getResources().getColor(R.color.half_transparent));
			canvas.drawRect(frame.left + FRAME_LINE_WIDTH, frame.top + FRAME_LINE_WIDTH, frame.right - FRAME_LINE_WIDTH, frame.bottom- FRAME_LINE_WIDTH, paint);
			paint.setColor(Color.argb(255, 255, 255, 255));
			int radius = QTools.dip2px(context, 50);
			canvas.drawCircle((frame.right + frame.left) / 2, (frame.bottom + frame.top) / 2, radius, paint);
			paint.setColor(context.getResources().getColor(R.color.theme_color_1));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(12);
			canvas.drawCircle((frame.right + frame.left) / 2, (frame.bottom + frame.top) / 2, radius - 18, paint);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_success);
			// The icon is drawn with the canvas rotated 90 degrees about the frame centre to match
			// the rotated tips. The rotation is undone afterwards so later drawing is not
			// affected.
			canvas.rotate(90, (frame.right + frame.left) / 2, (frame.bottom + frame.top) / 2);
			canvas.drawBitmap(bitmap, (frame.right + frame.left) / 2 - (bitmap.getWidth() / 2), (frame.bottom + frame.top) / 2 - (bitmap.getHeight() / 2), paint);
			canvas.rotate(-90, (frame.right + frame.left) / 2, (frame.bottom + frame.top) / 2);
		}
		// Schedules another pass over the whole view, so onDraw runs again ANIMATION_DELAY ms
		// after each draw.
		postInvalidateDelayed(ANIMATION_DELAY, 0, 0, width, height);
	}

	/**
	 * Rotates the canvas about the text origin by angle, draws, then rotates back so the canvas
	 * matrix is left as it was; an angle of 0 draws without rotating.
	 */
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	/**
	 * Only the false case invalidates at once; turning the badge on relies on the delayed redraw
	 * already scheduled by onDraw.
	 */
	public void setSuccess(boolean showSuccessDraw) {
		this.isSuccess = showSuccessDraw;
		if (!isSuccess) {
			invalidate();
		}
	}
}
