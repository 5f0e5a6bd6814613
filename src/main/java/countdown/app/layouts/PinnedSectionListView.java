/*
 * Installs its own scroll listener in every constructor and forwards each call to the listener the
 * caller sets, so each scroll recomputes the pinned header. updatePinnedView finds the header of
 * the top section and builds or rebinds a detached copy through the adapter's getView. It measures
 * and lays that copy out itself and works out a negative offset when the next header reaches it.
 * dispatchDraw then paints the copy over the children. The data observer and setAdapter drop the
 * copy whenever the rows change, so the next scroll callback builds it again.
 */
package countdown.app.layouts;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter marks some view types as section headers. While the list scrolls, the
 * header of the section at the top is drawn over the top edge, and the next header pushes it up
 * as it arrives.
 */
public class PinnedSectionListView extends ListView {

    /**
     * The adapter says which of its view types are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives a view type from getItemViewType; true makes every row of that type a header.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The header drawn at the top, or null when none needs pinning.
     */
    private View mPinnedView = null;
    /**
     * Adapter position of the row that mPinnedView shows, or -1 when none is shown.
     */
    private int mPinnedPosition = -1;
    /**
     * 0 or negative: how far the next header pushes the pinned one up.
     */
    private int mTranslateY = 0;
    /**
     * Receives the calls forwarded by mOnScrollListener; null when the caller has set none.
     */
    private OnScrollListener mDelegateOnScrollListener = null;

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    /**
     * The rows change, so the pinned header is built again on the next layout.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinnedView();
        }

        @Override
        public void onInvalidated() {
            clearPinnedView();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // super is called directly because the override below only stores a delegate; without this
        // the pinning listener would never be installed.
        super.setOnScrollListener(mOnScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mOnScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mOnScrollListener);
    }

    /**
     * The list keeps its own listener for pinning and passes every call on to this one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Passing null removes only the delegate, and pinning carries on.
        mDelegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter oldAdapter = getAdapter();
        // The observer moves to the new adapter, so later changes in the old one no longer clear
        // the pin.
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        // Cleared before the swap so that no header from the old adapter is drawn over the new
        // rows.
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private void clearPinnedView() {
        mPinnedView = null;
        mPinnedPosition = -1;
        mTranslateY = 0;
        invalidate();
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // The cast holds because updatePinnedView checks instanceof before any call reaches here.
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        // There is nothing to pin without a header-aware adapter, with no visible rows, or when
        // the first visible position lies past the adapter's end.
        if (!(adapter instanceof PinnedSectionListAdapter) || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
            clearPinnedView();
            return;
        }
        // The header of the top section is the nearest pinned row at or above the first one.
        int section = firstVisibleItem;
        // With headers at positions 0 and 5 and the first visible row at 7, the walk stops at 5;
        // with no header at or above the first row it ends at -1.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        View firstChild = getChildAt(0);
        // When the header is itself the first row and its top sits at or below the padding, the
        // real row shows whole. Once it scrolls partly off, section still equals firstVisibleItem
        // but its top is above the padding, so it gets pinned.
        if (section < 0 || (section == firstVisibleItem && firstChild != null && firstChild.getTop() >= getListPaddingTop())) {
            // No section above, or its header is fully in place already.
            clearPinnedView();
            return;
        }
        // Rebuilt only for a new section or after a clear, so the same laid-out copy is reused
        // across scrolls within one section.
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = createPinnedView(adapter, section);
            mPinnedPosition = section;
        }
        mTranslateY = 0;
        // With a top padding of 0 and a header height of 40, a next header whose top is at 25
        // gives mTranslateY = 25 - 40 = -15, which moves the pinned copy 15 pixels up.
        int pinnedBottom = getListPaddingTop() + mPinnedView.getHeight();
        int last = Math.min(firstVisibleItem + visibleItemCount, adapter.getCount());
        for (int i = firstVisibleItem + 1; i < last; i++) {
            if (isPinned(adapter, i)) {
                // Children are indexed from the first visible row, so position i is child i -
                // firstVisibleItem. Only the first header below matters, hence the break.
                View next = getChildAt(i - firstVisibleItem);
                if (next != null && next.getTop() < pinnedBottom) {
                    mTranslateY = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private View createPinnedView(ListAdapter adapter, int position) {
        // A header view of the same type can be bound again instead of inflating a new one.
        View convertView = mPinnedView != null && mPinnedPosition >= 0 && mPinnedPosition < adapter.getCount()
                && adapter.getItemViewType(mPinnedPosition) == adapter.getItemViewType(position) ? mPinnedView : null;
        View view = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is the list's inner width, kept at 0 or more before the list has a size. The
        // height is the header's fixed layout height, or its own wanted height for wrap or match
        // parent.
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        // Laid out at 0,0 because the copy is never attached; dispatchDraw translates the canvas
        // to put it in place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned copy lies on top of them.
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            int saveCount = canvas.save();
            // The clip keeps a header pushed upward from painting over the top padding.
            canvas.clipRect(getListPaddingLeft(), getListPaddingTop(), getWidth() - getListPaddingRight(), getHeight() - getListPaddingBottom());
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + mTranslateY);
            mPinnedView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
