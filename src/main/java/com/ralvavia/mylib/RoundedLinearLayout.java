/*
 * LinearLayout that draws a rounded border around its children, with a filled title box and title
 * text at its top-left. init reads the XML attributes once, builds the three paints and sizes the
 * title box from the measured title. onSizeChanged then fits the border rectangle to the view
 * size. dispatchDraw paints the border, the box and the text over the children, in that order.
 * Sizes are read with getFloat and used directly as pixel coordinates.
 */
package com.ralvavia.mylib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvavia.vehicules.R;

public class RoundedLinearLayout extends LinearLayout {

	private RectF shape;
	private Paint rectPaint;
	private Paint textPaint;
	private Paint textRectPaint;

	private RectF textRectShape;

	private String title;
	private int titleColor;
	private int rectColor;
	private Rect textBounds;
	private float rectRadius = 0;
	private float borderTopMargin = 0;
	private float borderStrokeWidth = 0;
	/**
	 * Title text size; unlike the other fields, init does not reset it, so 16 stays unless
	 * titleSize is set.
	 */
	private float textSize = 16;

	public RoundedLinearLayout(Context context) {
		super(context);
		init(context, null);
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// The loop below visits only attributes that have a value, so unset ones keep the defaults
		// assigned here.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedLinearLayout);
		title = "";
		titleColor = 0xFFFFFFFF;
		rectColor = 0xFF000000;
		rectRadius = 5;
		borderTopMargin = 0;
		borderStrokeWidth = 0;

		final int nbIdx = a.getIndexCount();
		for (int i = 0 ; i < nbIdx ; i++) {
			final int attr = a.getIndex(i);
			// Indices within the RoundedLinearLayout styleable
			switch (attr) {
			case R.styleable.RoundedLinearLayout_title:
				title = a.getString(attr);
				break;
			case R.styleable.RoundedLinearLayout_titleColor:
				titleColor = a.getColor(attr, 0x00000000);
				break;
			case R.styleable.RoundedLinearLayout_titleSize:
				textSize = a.getFloat(attr, 0);
				break;
			case R.styleable.RoundedLinearLayout_rectColor:
				rectColor = a.getColor(attr, 0x00000000);
				break;
			case R.styleable.RoundedLinearLayout_rectRadius:
				rectRadius = a.getFloat(attr, 0);
				break;
			case R.styleable.RoundedLinearLayout_borderTopMargin:
				borderTopMargin = a.getFloat(attr, 0);
				break;
			case R.styleable.RoundedLinearLayout_borderStrokeWidth:
				borderStrokeWidth = a.getFloat(attr, 0);
				break;
			default:
				break;
			}
		}
		// The TypedArray is pooled: it must be recycled once read and not touched afterwards.
		a.recycle();

		textPaint = new Paint();
		textPaint.setColor(titleColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setStyle(Paint.Style.STROKE);

		textRectPaint = new Paint();
		textRectPaint.setColor(rectColor);
		textRectPaint.setStyle(Paint.Style.FILL);

		rectPaint = new Paint();
		rectPaint.setColor(rectColor);
		rectPaint.setTextAlign(Paint.Align.CENTER);
		rectPaint.setTypeface(Typeface.DEFAULT_BOLD);
		rectPaint.setStyle(Paint.Style.STROKE);
		// The border line width is fixed at 5 here; borderStrokeWidth only insets the shapes.
		rectPaint.setStrokeWidth(5);

		shape = new RectF();

		textBounds = new Rect();
		// Title bounds and the title box depend only on the title and attributes, so they are
		// computed once here rather than in onSizeChanged.
		textPaint.getTextBounds(title, 0, title.length(), textBounds);

		// With rectRadius 5, borderStrokeWidth 0 and a title 40 px wide and 12 px tall, the box
		// spans left 5, right 47, top 0, bottom 13.
		textRectShape = new RectF();
		textRectShape.top = borderStrokeWidth;
		textRectShape.bottom = textBounds.height() + 1 + 2*borderStrokeWidth;
		textRectShape.left = rectRadius;
		textRectShape.right = rectRadius + textPaint.measureText(title) + 2 + 3*borderStrokeWidth;
	}

	@Override
	protected final void onSizeChanged (int w, int h, int oldw, int oldh) {
		// Inset by borderStrokeWidth on every side, pushed down by borderTopMargin and one more
		// pixel on the right and bottom; for w=200, h=100, stroke 2, margin 10 it is (2, 12, 197,
		// 97).
		shape = new RectF(borderStrokeWidth, borderTopMargin + borderStrokeWidth, w - (borderStrokeWidth + 1), h - (borderStrokeWidth + 1));

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the border, box and title paint over them; the box is drawn
		// after the border and hides the part of the line it overlaps.
		super.dispatchDraw(canvas);

		canvas.drawRoundRect(shape, rectRadius, rectRadius, rectPaint);
		canvas.drawRoundRect(textRectShape, 1, 1, textRectPaint);
		// The baseline sits at the measured title height minus one, offset by the stroke inset, so
		// the glyphs fall inside the box computed in init.
		canvas.drawText(title, rectRadius + borderStrokeWidth, textBounds.height() - 1  + borderStrokeWidth , textPaint);
	}
}
