// Stand-in for the kankan wheel widget (Android-wheel): a small working wheel picker. It shows
// rows of the adapter's texts (as many as setVisibleItems asks) with the current item in the
// middle band; a vertical drag scrolls it item by item, a tap on a row above or below the middle
// selects that row, and each change of the current item is told to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Unlike the kankan WheelView, there is no fling, no animated settling and no scrolling or
 * clicking listeners: a drag moves the rows with the finger, and on release the current item
 * simply rests in the middle band again.
 */
public class WheelView extends View {
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;
    private float lastY;
    private float downY;
    private float scrollOffset; // pixels the items are moved up from their rest position
    private boolean dragged;

    /**
     * Unlike the kankan WheelView, there is no constructor taking an AttributeSet, so this view
     * can be made in code but not inflated from a layout.
     */
    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(Color.rgb(0xE3, 0xEE, 0xFA));
        itemHeight = (int) (40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise; so is any index on an empty wheel. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            CharSequence t = adapter.getItemText(i);
            if (t != null) {
                widest = Math.max(widest, textPaint.measureText(t.toString()));
            }
        }
        int w = (int) widest + 2 * itemHeight;
        int h = itemHeight * visibleItems;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
        int count = count();
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic || count == 0) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight - scrollOffset;
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float baseline = rowCenter - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text.toString(), getWidth() / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                scrollBy();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap makes the tapped row current and so fires the changing listeners,
                    // whereas the kankan wheel only tells its clicking listeners which item was
                    // tapped.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    setCurrentItem(currentItem + rows);
                }
                scrollOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Turns whole items of scrollOffset into steps of the current item; the ends stop a non-cyclic wheel. */
    private void scrollBy() {
        while (scrollOffset > itemHeight / 2f) {
            if (!cyclic && currentItem >= count() - 1) {
                scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
                return;
            }
            scrollOffset -= itemHeight;
            setCurrentItem(currentItem + 1);
        }
        while (scrollOffset < -itemHeight / 2f) {
            if (!cyclic && currentItem <= 0) {
                scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
                return;
            }
            scrollOffset += itemHeight;
            setCurrentItem(currentItem - 1);
        }
    }
}
