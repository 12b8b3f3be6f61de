/*
 * Gives every cell of a RecyclerView grid equal gaps by setting offsets for each item from its
 * adapter position and the grid's span count. The spacing is converted from dp on each call, and
 * the column is the position modulo the span count.
 */
package app.common.ui.list.adapter;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a RecyclerView grid: the same gap (5dp) between columns, between rows and at the
 * outer edges. The column count is read from the GridLayoutManager; any other layout manager is
 * treated as one column.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public static final int SPACING_DP = 5;

    public GridSpacingDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no offsets set here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING_DP,
                parent.getResources().getDisplayMetrics());
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        int column = position % spanCount;
        // Each column gives up the same total width, so all cells stay the same size.
        outRect.left = spacing - column * spacing / spanCount;
        // With 3 spans and 15 px spacing, the columns get left/right offsets of 15/5, 10/10 and
        // 5/15, so every inner gap is 15 px and every cell loses 20 px.
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top offset, and every row gets a bottom offset, so rows end up
        // one spacing apart.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
