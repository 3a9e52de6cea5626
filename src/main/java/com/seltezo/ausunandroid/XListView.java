/*
 * Adds an inflated header and footer to the list and resizes the header's pulled area by hand on
 * each move. onTouchEvent tracks the finger: at the top it grows or shrinks the header, at the end
 * of the list it adds up an upward pull in pullUp, and on release it starts a refresh or load or
 * springs back. pullRefreshing and pullLoading stay set until the owner calls stopRefresh or
 * stopLoadMore. Every event is still passed on to ListView for normal scrolling.
 */
package com.seltezo.ausunandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (always at position 0) and a load-more footer.
 * Pulling the header down past its height and letting go calls onRefresh; a click on the footer,
 * or pulling up at the bottom of the list, calls onLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 108 px drag opens the header by 60 px.
	 */
	private static final float PULL_RATE = 1.8f;
	private static final int LOAD_MORE_PULL = 50; // dp

	private IXListViewListener listener;
	private LinearLayout headerView;
	private View headerPulled;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View headerArrow;
	private View headerProgress;
	/**
	 * The trigger height, 60 dp in pixels; the header also rests at this height while refreshing.
	 */
	private int headerHeight;
	private LinearLayout footerView;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;

	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	/**
	 * -1 means no tracked position; a down sets it and up or cancel clears it.
	 */
	private float lastY = -1;
	/**
	 * Upward pull gathered at the list end, in pixels after PULL_RATE; reset on each down and
	 * release.
	 */
	private float pullUp = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		// The content's parent is the view whose height changes, while the header row itself stays
		// in the list.
		headerPulled = (View) headerContent.getParent();
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Passing false for isSelectable keeps the header from acting as a selectable item.
		addHeaderView(headerView, null, false);
		setHeaderHeight(0);

		footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		// Load-more starts disabled with the footer content hidden until the owner turns it on.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Toggling clears any load in progress, so a later stopLoadMore finds nothing to stop.
		pullLoading = false;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		// Only acts while refreshing, so extra calls do nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(false);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	// the header shows its content from the bottom up, as far as it is pulled
	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerPulled.getLayoutParams();
		// Negative heights, from pushing up while the header is open, are clamped to 0.
		lp.height = Math.max(height, 0);
		headerPulled.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return headerPulled.getLayoutParams().height;
	}

	// ready: letting go now refreshes
	private void setHeaderState(boolean ready) {
		// While refreshing, the spinner replaces the arrow and the loading text overrides ready.
		headerArrow.setVisibility(pullRefreshing ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(pullRefreshing ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(pullRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	// ready: letting go now loads more
	private void setFooterState(boolean ready) {
		footerProgress.setVisibility(pullLoading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(pullLoading ? View.GONE : View.VISIBLE);
		footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		pullRefreshing = true;
		setHeaderHeight(headerHeight);
		setHeaderState(false);
		if (listener != null) listener.onRefresh();
	}

	private void startLoadMore() {
		// Ignored when disabled or already loading, so a footer click during a load does not call
		// onLoadMore a second time.
		if (!enablePullLoad || pullLoading) return;
		pullLoading = true;
		setFooterState(false);
		if (listener != null) listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down was seen, this move starts tracking with a zero delta.
			if (lastY == -1) lastY = ev.getRawY();
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only while the top row is showing and either it is
			// already open or the finger moves down; a 90 px drag adds 50 px.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATE));
				setHeaderState(getHeaderHeight() > headerHeight);
				// Pins the list to its first row so it does not scroll while the header is being
				// pulled.
				setSelection(0);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1) {
				// Upward moves (negative deltaY) add to pullUp and downward ones take it back,
				// never below 0.
				pullUp = Math.max(0, pullUp - deltaY / PULL_RATE);
				setFooterState(pullUp > LOAD_MORE_PULL * getResources().getDisplayMetrics().density);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release at the top, a header past the trigger height starts a refresh; anything
			// less collapses it.
			if (getFirstVisiblePosition() == 0 && !pullRefreshing) {
				if (enablePullRefresh && getHeaderHeight() > headerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					setHeaderState(false);
				}
			}
			// Load-more needs the gathered pull to pass 50 dp in pixels, e.g. 100 px at density 2.
			if (pullUp > LOAD_MORE_PULL * getResources().getDisplayMetrics().density) {
				startLoadMore();
			} else if (!pullLoading) {
				setFooterState(false);
			}
			pullUp = 0;
			break;
		}
		// ListView still handles every event, so scrolling and item clicks keep working alongside
		// the pull handling.
		return super.onTouchEvent(ev);
	}
}
