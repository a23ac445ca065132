package com.brilaRia.mohamedwardi;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * On large screens, this raises the column count until each column's width comes closest to the
 * width a column would have across the whole screen at the initial count.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * Held weakly so the manager never keeps the RecyclerView alive; reset to empty on detach.
   */
  protected WeakReference<RecyclerView> recyclerRef =
      new WeakReference<RecyclerView>(null);

  /**
   * Tracks the last value passed to setSpanCount by the manager's users, not the counts it
   * computes, and is used as the starting count for each recomputation.
   */
  protected int spanCount;

  public ColumnGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  /**
   * One-shot: removes itself on the first layout pass, then recomputes now that the width is
   * known. The older removal method is used below API 16.
   */
  protected final class SpanCountListener
      implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;

    public SpanCountListener(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @Override
    final public void onGlobalLayout() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        final ViewTreeObserver obs = recyclerView.getViewTreeObserver();
        obs.removeGlobalOnLayoutListener(this);
      } else {
        final ViewTreeObserver obs = recyclerView.getViewTreeObserver();
        obs.removeOnGlobalLayoutListener(this);
      }

      ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
    }
  }

  protected final int computeSpanCount(int initialSpanCount) {
    RecyclerView recyclerView = recyclerRef.get();
    int columnCount = initialSpanCount;
    if (null == recyclerView) {
      // The layout manager is not yet attached to a RecyclerView.
      // Return early; when attached the layout manager is notified and
      // eventually can start calculating this again.
    } else if (recyclerView.getWidth() == 0) {
      final ViewTreeObserver obs = recyclerView.getViewTreeObserver();
      obs.addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
    } else {
      Context context = recyclerView.getContext();
      if (DisplayUtils.isLargeScreen(context)) {
        int recyclerViewWidth = recyclerView.getWidth();
        int desiredSpanSize = DisplayUtils.getScreenWidth(context) / initialSpanCount;
        int spanSizeDiff = Integer.MAX_VALUE;
        int spanSizeDiffPrevious;
        // Tries counts from initial up to initial+8, stopping once the difference grows; a tie
        // neither updates nor stops. Example: screen 1200, initial 2, so desired width 600. With a
        // view 2000 wide, 2 columns give 1000 (diff 400), 3 give 666 (diff 66), 4 give 500 (diff
        // 100, stop), so the result is 3. The count never drops below the initial one.
        for (int i = 0; i < 9; ++i) {
          int newColumnCount = initialSpanCount + i;
          int newSpanSize = recyclerViewWidth / newColumnCount;
          spanSizeDiffPrevious = spanSizeDiff;
          spanSizeDiff = Math.abs(newSpanSize - desiredSpanSize);
          if (spanSizeDiff < spanSizeDiffPrevious) {
            columnCount = newColumnCount;
          } else if (spanSizeDiff > spanSizeDiffPrevious) {
            // spanSizeDiff is getting larger; stop looking for improvements
            break;
          }
        }
      }
    }

    return columnCount;
  }

  @Override
  public void onAttachedToWindow(RecyclerView recyclerView) {
    super.onAttachedToWindow(recyclerView);
    recyclerRef = new WeakReference<RecyclerView>(recyclerView);
    // Recomputed on attach, since recyclerRef was empty before this point. The computed count
    // goes to the grid only, so spanCount keeps the count to start from.
    super.setSpanCount(computeSpanCount(spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    recyclerRef = new WeakReference<RecyclerView>(null);
  }

  @Override
  public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);
    this.spanCount = spanCount;
  }
}
