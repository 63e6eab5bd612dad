/*
 * Draws a filled arrow centred in its parent and rotated by applyRotation. When the
 * configuration's isNyTree is set, the arrow is a stepped tree outline with coloured circles. The
 * path is built in the constructor with default sizes and rebuilt in onDraw whenever the parent's
 * size changes. Field initializers run before the constructor body, so the paints already exist
 * when the constructor configures them.
 */
package com.weltatro.locationdetector.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NavigationArrow extends View {

	/**
	 * Defaults used until the parent has a size. onDraw then sets the height to one third of the
	 * parent's height and the width to one quarter of its width.
	 */
	private int arrowHeight = 150;
	private int arrowWidth = 100;

	/**
	 * Degrees passed to Canvas.rotate, which turns clockwise around the arrow's centre.
	 */
	private float rotation;

	private View parent;

	public NavigationArrow(Context context, View parent) {
		super(context);
		this.parent = parent;
		greenPaint.setAntiAlias(true);
		greenPaint.setARGB(0xff, 0x54, 0xf9, 0x96);
		greenPaint.setStyle(Paint.Style.FILL);

		bluePaint.setStyle(Paint.Style.FILL);
		bluePaint.setARGB(0xff, 0x62, 0xe0, 0xff);

		yellowPaint.setStyle(Paint.Style.FILL);
		yellowPaint.setARGB(0xff, 0xf6, 0xff, 0x62);

		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setARGB(0xff, 0xff, 0x68, 0x68);

		drawArrow();

	}

	private Paint greenPaint = new Paint();
	private Paint bluePaint = new Paint();
	private Paint yellowPaint = new Paint();
	private Paint redPaint = new Paint();

	private Path mPath = new Path();

	List<Path> circles = new ArrayList<Path>();

	public void applyRotation(float degrees) {

		rotation = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Rebuilds only on a size change, not every frame. A parent of 600×900 gives a height of
		// 300 and a width of 150. A zero-sized parent keeps the previous sizes.
		if ((parent.getHeight() > 0 && parent.getWidth() > 0)
				&& (arrowHeight != parent.getHeight() / 3 || arrowWidth != parent
						.getWidth() / 4)) {
			arrowHeight = parent.getHeight() / 3;
			arrowWidth = parent.getWidth() / 4;
			drawArrow();
		}
		// Moves the origin to the arrow's centre, because the path is drawn around (0,0). With the
		// numbers above this is (300, 375), so the rotation pivots there.
		canvas.translate(parent.getWidth() / 2,
				(parent.getHeight() - arrowHeight / 2) / 2);
		canvas.rotate(rotation);

		canvas.drawPath(mPath, greenPaint);

		// isNyTree is read on each draw, but the path is rebuilt only on a size change, so the
		// circles follow a config change immediately while the outline changes later.
		if (ApplicationCommonConfiguration.getInstance().isNyTree()) {
			drawCircles(canvas);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Coordinates are centred on the origin, with the tip at (0, -h/2) pointing up. Division is
	 * integer: with h=300 and w=150 the barbs sit at (±75, 30) and the shaft at ±37 from y=30 to
	 * y=150.
	 */
	private void drawArrow() {
		float scalingFactor = 1f;

		mPath.reset();

		if (ApplicationCommonConfiguration.getInstance().isNyTree()) {

			// Three tiers widen from ±3/10 to ±5/10 of the width, followed by a trunk ±1/10 wide
			// between 5/12 and 6/12 of the height. Each fraction is computed in int before the
			// float multiplication, so w=150 gives 45.
			mPath.moveTo(0, -arrowHeight / 2);
			mPath.lineTo(-arrowWidth * 3 / 10 * scalingFactor, -arrowHeight * 3
					/ 12 * scalingFactor);
			mPath.lineTo(-arrowWidth * 1 / 10 * scalingFactor, -arrowHeight * 3
					/ 12 * scalingFactor);

			mPath.lineTo(-arrowWidth * 4 / 10 * scalingFactor, arrowHeight * 1
					/ 12 * scalingFactor);
			mPath.lineTo(-arrowWidth * 1 / 10 * scalingFactor, arrowHeight * 1
					/ 12 * scalingFactor);
			mPath.lineTo(-arrowWidth * 5 / 10 * scalingFactor, arrowHeight * 5
					/ 12 * scalingFactor);
			mPath.lineTo(-arrowWidth * 1 / 10 * scalingFactor, arrowHeight * 5
					/ 12 * scalingFactor);

			mPath.lineTo(-arrowWidth * 1 / 10 * scalingFactor, arrowHeight * 6
					/ 12 * scalingFactor);
			mPath.lineTo(arrowWidth * 1 / 10 * scalingFactor, arrowHeight * 6
					/ 12 * scalingFactor);
			mPath.lineTo(arrowWidth * 1 / 10 * scalingFactor, arrowHeight * 5
					/ 12 * scalingFactor);

			mPath.lineTo(arrowWidth * 5 / 10 * scalingFactor, arrowHeight * 5
					/ 12 * scalingFactor);
			mPath.lineTo(arrowWidth * 1 / 10 * scalingFactor, arrowHeight * 1
					/ 12 * scalingFactor);

			mPath.lineTo(arrowWidth * 4 / 10 * scalingFactor, arrowHeight * 1
					/ 12 * scalingFactor);
			mPath.lineTo(arrowWidth * 1 / 10 * scalingFactor, -arrowHeight * 3
					/ 12 * scalingFactor);
			mPath.lineTo(arrowWidth * 3 / 10 * scalingFactor, -arrowHeight * 3
					/ 12 * scalingFactor);

		} else {
			mPath.moveTo(0, -arrowHeight / 2);
			mPath.lineTo(-arrowWidth / 2, arrowHeight / 10);
			mPath.lineTo(-arrowWidth / 4, arrowHeight / 10);
			mPath.lineTo(-arrowWidth / 4, arrowHeight / 2);
			mPath.lineTo(arrowWidth / 4, arrowHeight / 2);
			mPath.lineTo(arrowWidth / 4, arrowHeight / 10);
			mPath.lineTo(arrowWidth / 2, arrowHeight / 10);
		}

		// Joins the last point back to the tip so the fill covers the whole outline.
		mPath.close();
	}

	/**
	 * Drawn in the same translated and rotated frame as the path, each with radius h/15 (20 when
	 * h=300).
	 */
	private void drawCircles(Canvas canvas) {

		canvas.drawCircle(arrowWidth / 4, arrowHeight / 4, arrowHeight / 15,
				bluePaint);
		canvas.drawCircle(-arrowWidth / 8, arrowHeight / 9, arrowHeight / 15,
				redPaint);
		canvas.drawCircle(arrowWidth / 10, -arrowHeight / 8, arrowHeight / 15,
				redPaint);
		canvas.drawCircle(-arrowWidth / 15, -arrowHeight / 3, arrowHeight / 15,
				yellowPaint);
		canvas.drawCircle(-arrowWidth / 4, arrowHeight / 3, arrowHeight / 15,
				bluePaint);

		canvas.drawCircle(arrowWidth / 25, arrowHeight / 4, arrowHeight / 15,
				yellowPaint);

	}
}
