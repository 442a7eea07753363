/*
 * TableLayout that arranges a list of views into rows of a fixed column count. It spreads dp-based
 * horizontal and vertical gaps as margins split between neighbours. Callers set columns and
 * spacing first, then call populate. populate adds the needed TableRows and puts each view in row
 * i / columns at position i % columns. It pads a short last row with blank weighted cells so every
 * column keeps the same width. Row indexing assumes the table starts empty, since each populate
 * call appends new rows after any existing ones.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.List;

import unnamed.AppCardView;
import unnamed.RatingFormatter;

public class DynamicTableLayout<T extends View> extends TableLayout {

    /**
     * Rows made by the last populate call; fillEmptyCells targets the last of them.
     */
    private int rowCount;
    private int columns;
    private int horizontalSpacing, verticalSpacing;
    /**
     * Blank cells needed to complete the last row; 0 when the views divide evenly by columns.
     */
    private int paddingCount;
    private int cellPadding;

    public DynamicTableLayout(Context context) {
        super(context);
        init();
    }

    public DynamicTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 2dp converted to pixels once, then added on every side of each AppCardView cell.
        cellPadding = (int) RatingFormatter.dpToPx(getContext(), 2);
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        // Inputs are in dp and are stored as pixels truncated to int. Changing them after populate
        // does not affect cells already placed.
        this.horizontalSpacing = (int) RatingFormatter.dpToPx(getContext(), horizontalSpacing);
        this.verticalSpacing = (int) RatingFormatter.dpToPx(getContext(), verticalSpacing);
    }

    public void populate(List<T> views) {
        rowCount = addRows(views.size(), columns);
        // With 7 views in 3 columns, 7 % 3 = 1, so 3 - 1 = 2 padding cells; 6 views give 0.
        paddingCount = (views.size() % columns == 0) ? 0 : (columns - views.size() % columns);
        for (int i = 0; i < views.size(); i++) {
            applyCellLayout(i, views.get(i));
            ((TableRow) getChildAt(i / columns)).addView(views.get(i), i % columns);
        }

        if (paddingCount > 0) {
            fillEmptyCells(rowCount - 1);
        }
    }

    private void applyCellLayout(int cellIndex, View cell) {
        // Width 0 with weight 1 gives every cell, padding cells included, an equal share of the
        // row width.
        TableRow.LayoutParams desiredLayoutParams = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, 1);
        if (cell instanceof AppCardView) {
            // Card cells stretch to the row's height, and cellPadding is added on top of the zero
            // default margins.
            desiredLayoutParams.height = TableRow.LayoutParams.MATCH_PARENT;
            desiredLayoutParams.setMargins(desiredLayoutParams.leftMargin + cellPadding,
                    desiredLayoutParams.topMargin + cellPadding,
                    desiredLayoutParams.rightMargin + cellPadding,
                    desiredLayoutParams.bottomMargin + cellPadding);
        }
        cell.setLayoutParams(desiredLayoutParams);
        applyMargins(cellIndex, cell);
    }

    private void applyMargins(int index, View cell) {
        TableRow.LayoutParams desiredLayoutParams =
                (TableRow.LayoutParams) cell.getLayoutParams();
        // The first column gets half the gap on its right, the last half on its left, middle ones
        // half on both sides. Each gap between two cells totals horizontalSpacing and the outer
        // edges get none. With 16px and three columns: (0,8), (8,8), (8,0). With one column, index
        // % 1 is always 0, so only this first branch runs.
        if (index % columns == 0) {
            desiredLayoutParams.setMargins(desiredLayoutParams.leftMargin, desiredLayoutParams.topMargin,
                    desiredLayoutParams.rightMargin + (horizontalSpacing / 2),
                    desiredLayoutParams.bottomMargin);
        } else if (index % columns == columns - 1) {
            desiredLayoutParams.setMargins(desiredLayoutParams.leftMargin + (horizontalSpacing / 2),
                    desiredLayoutParams.topMargin, desiredLayoutParams.rightMargin,
                    desiredLayoutParams.bottomMargin);
        } else {
            desiredLayoutParams.setMargins(desiredLayoutParams.leftMargin + (horizontalSpacing / 2),
                    desiredLayoutParams.topMargin, desiredLayoutParams.rightMargin + horizontalSpacing / 2,
                    desiredLayoutParams.bottomMargin);
        }
        cell.setLayoutParams(desiredLayoutParams);
    }

    private void fillEmptyCells(int rowIndex) {
        TableRow row = (TableRow) getChildAt(rowIndex);
        // Padding cells take the slots after the last real view and pass their true column index
        // to applyMargins, so the gap pattern holds. With 7 views in 3 columns they go at columns
        // 1 and 2 of the last row.
        int startIndex = columns - paddingCount;
        for (int i = 0; i < paddingCount; i++) {
            View emptyCell = new View(getContext());
            TableRow.LayoutParams desiredLayoutParams = new TableRow.LayoutParams(0,
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            emptyCell.setLayoutParams(desiredLayoutParams);
            applyMargins(startIndex + i, emptyCell);
            row.addView(emptyCell, startIndex + i);
        }
    }

    private int addRows(int viewsCount, int columns) {
        // Ceiling division: 7 views in 3 columns gives 2 + 1 = 3 rows. With 0 views, rows is 0,
        // yet the loop below still adds one empty row and 0 is returned.
        int rows = (viewsCount / columns) + ((viewsCount % columns > 0) ? 1 : 0);
        int i = 0;
        // At least one row is always added
        do {
            TableRow row = new TableRow(getContext());
            addView(row);

            // Split the vertical spacing between adjacent rows
            if (verticalSpacing > 0 && rows > 1) {
                TableLayout.LayoutParams desiredTableLayoutParams =
                        (TableLayout.LayoutParams) row.getLayoutParams();
                if (i == 0) {
                    desiredTableLayoutParams.setMargins(desiredTableLayoutParams.leftMargin,
                            desiredTableLayoutParams.topMargin,
                            desiredTableLayoutParams.rightMargin,
                            desiredTableLayoutParams.bottomMargin + verticalSpacing / 2);
                } else if (i == rows - 1) {
                    desiredTableLayoutParams.setMargins(desiredTableLayoutParams.leftMargin,
                            desiredTableLayoutParams.topMargin + verticalSpacing / 2,
                            desiredTableLayoutParams.rightMargin,
                            desiredTableLayoutParams.bottomMargin);
                } else {
                    desiredTableLayoutParams.setMargins(desiredTableLayoutParams.leftMargin,
                            desiredTableLayoutParams.topMargin + verticalSpacing / 2,
                            desiredTableLayoutParams.rightMargin,
                            desiredTableLayoutParams.bottomMargin + verticalSpacing / 2);
                }
            }
        } while (++i < rows);

        return rows;
    }
}
