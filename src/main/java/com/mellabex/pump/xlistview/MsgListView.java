package com.mellabex.pump.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.pump.R;

/**
 * Chat list with pull to refresh: pulled down at the top it shows message_header and, released once
 * the header is fully out, calls onRefresh (older messages); pulled up at the bottom it shows
 * xlistview_footer and calls onLoadMore the same way.
 */
public class MsgListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private View header, footer;
	private TextView headerHint, footerHint;
	private int headerHeight, footerHeight;
	// How far header and footer are pulled out, in px (0 = hidden).
	private int headerPull, footerPull;
	private float lastY = -1;

	public MsgListView(Context context) {
		this(context, null);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.message_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// measure(0, 0) is UNSPECIFIED in both directions, which gives the header's natural height
		// before any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.measure(0, 0);
		footerHeight = footer.getMeasuredHeight();
		// Both start hidden, with padding of minus their full height.
		setHeaderPull(0);
		setFooterPull(0);
		// Not selectable. Header and footer count in getCount() and in positions, so position
		// getCount() - 1 is the footer.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	// A negative top padding hides the header's content above its top edge.
	private void setHeaderPull(int pull) {
		headerPull = Math.max(0, pull);
		// For example, height 60 and pull 20 give a top padding of -40, so the bottom 20 px show.
		header.setPadding(0, headerPull - headerHeight, 0, 0);
		headerHint.setText(headerPull >= headerHeight ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}

	private void setFooterPull(int pull) {
		footerPull = Math.max(0, pull);
		// Does the same for the footer through its bottom padding.
		footer.setPadding(0, 0, 0, footerPull - footerHeight);
		footerHint.setText(footerPull >= footerHeight ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a stream whose ACTION_DOWN went elsewhere, so the first move still has a starting
		// point.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Header and footer follow the finger at half its speed.
			int dy = (int) ((ev.getRawY() - lastY) / 2);
			// lastY is kept on a zero step, so movements under 2 px add up instead of being lost.
			if (dy == 0) {
				break;
			}
			lastY = ev.getRawY();
			// The header takes the move only while the footer is hidden. Once it is out, it keeps
			// following the finger back up until it reaches 0.
			if (getFirstVisiblePosition() == 0 && footerPull == 0 && (headerPull > 0 || dy > 0)) {
				setHeaderPull(headerPull + dy);
				// Holds the list at its top while the header grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || dy < 0)) {
				// Pulling up (dy < 0) makes the footer grow.
				setFooterPull(footerPull - dy);
				setSelection(getCount() - 1);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released: a fully pulled out header or footer fires its call; both hide again.
			lastY = -1;
			// Both states are read before the reset to 0; if both were ready, only onRefresh
			// fires.
			boolean refresh = headerPull >= headerHeight, loadMore = footerPull >= footerHeight;
			setHeaderPull(0);
			setFooterPull(0);
			if (listener != null && refresh) {
				listener.onRefresh();
			} else if (listener != null && loadMore) {
				listener.onLoadMore();
			}
			break;
		}
		// The list still receives every event, so it scrolls and clicks as usual.
		return super.onTouchEvent(ev);
	}
}
