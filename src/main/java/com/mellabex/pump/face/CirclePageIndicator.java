/*
 * Draws one circle per page of the attached ViewPager and fills the one for the current page.
 * Looks come from XML attributes, with resource defaults. The view sets itself as the pager's
 * page-change listener and forwards every event to the listener given through
 * setOnPageChangeListener. setViewPager must be called before setCurrentItem, and whenever the
 * page count changes notifyDataSetChanged re-measures the width.
 */
package com.mellabex.pump.face;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mellabex.pump.R;

/**
 * A row of circles, one per page of the pager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private float radius;
	private boolean centered;
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Kept in sync by onPageSelected and setCurrentItem; onDraw uses it unchecked against the page
	 * count.
	 */
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		// The TypedArray is shared and must be recycled once every attribute is read.
		a.recycle();
	}

	private int getPageCount() {
		// Without a pager the count is 0, so the view measures to stroke width plus 1 and draws
		// nothing.
		return viewPager == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Circles are 2 radii wide with 1 radius between them.
		int count = getPageCount();
		// With radius 4 and 3 pages: 3*4*3 - 4 = 32 for the circles, plus stroke width and 1 for
		// rounding. With 0 pages, max keeps the span at 0 instead of -4.
		int w = getPaddingLeft() + getPaddingRight() + (int) Math.max(0, 3 * radius * count - radius)
				+ (int) strokePaint.getStrokeWidth() + 1;
		// Room for one circle's diameter plus its stroke.
		int h = getPaddingTop() + getPaddingBottom() + (int) (2 * radius + strokePaint.getStrokeWidth()) + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		// x is the centre of the first circle, one radius in from the left padding.
		float x = getPaddingLeft() + radius;
		if (centered) {
			// Width 100, no padding, radius 4, 3 pages: span 32, so x = 4 + (100 - 32) / 2 = 38.
			x += (getWidth() - getPaddingLeft() - getPaddingRight() - (step * count - radius)) / 2;
		}
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, pagePaint);
			// The outline is skipped when the stroke width is 0.
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(x + i * step, y, radius, strokePaint);
			}
		}
		// Drawn last so the current page's filled circle covers its outline.
		canvas.drawCircle(x + currentPage * step, y, radius, fillPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// The indicator takes the pager's only listener and passes the calls on to its own one.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// requestLayout is needed because the measured width depends on the page count.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// Moves the pager first; it will also report onPageSelected, which sets the same page.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Events reach this listener only through the forwarding below, since the indicator holds
		// the pager's own listener slot.
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		// Stored before forwarding, so the forwarded listener sees the indicator already updated.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
