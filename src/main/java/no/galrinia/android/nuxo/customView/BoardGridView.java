/*
 * Displays a square board of cells as a GridView that the user can pinch-zoom and drag, and hands
 * a tap to the cell under the finger. Column count and column width come from the setters and the
 * adapter, and onMeasure, fitToScreen, the scale listener and the drag clamping all derive the
 * board's content size from them. Zoom (scaleFactor) and pan offset (mPosX, mPosY) are shared
 * state: the touch and scale handlers change them, and onDraw applies them by scaling and then
 * translating the canvas. Because of that order, offsets are in unscaled board units. The drawing
 * order of children can be overridden so chosen cells appear on top.
 */
package no.galrinia.android.nuxo.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.galrinia.android.nuxo.activities.adapter.BoardCellArrayAdapter;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;

public class BoardGridView extends GridView {

    /**
     * Upper bound for pinch zoom; the lower bound is computed in onScale from the view and board
     * sizes.
     */
    public static final float MAX_SCALE = 1.2f;
    private static final int SPACING = 2;
    /**
     * Pan offset in unscaled board units, applied after the scale in onDraw; drag clamping keeps
     * each value at or below zero.
     */
    private float mPosX;
    private float mPosY;
    private float mLastTouchX;
    private float mLastTouchY;
    private float scaleFactor = 1.f;
    private int numColumns;
    private int columnWidth;
    private ScaleGestureDetector scaleGestureDetector;
    private int height;
    private int width;
    private int spacing;
    private float lastFocusX;
    private float lastFocusY;
    private Rect rect = new Rect();
    private int calculatedWidth;
    private float gridStartX;
    private float gridStartY;
    private float pointerStartX;
    private float pointerStartY;
    /**
     * Largest movement, in pixels, that still counts as a tap on release.
     */
    private int mTouchSlop = 0;
    private float canvasX;
    private float canvasY;
    private float scaleFocusX;
    private float scaleFocusY;
    private boolean fitToScreenOnStartup = false;
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Accumulates the pinch ratio, then clamps it so the board can shrink no further than
            // fitting both view dimensions.
            scaleFactor *= detector.getScaleFactor();
            float calculatedWidth = ((columnWidth + getPaddingLeft()) * numColumns) + (spacing * (numColumns - 1)) + (getPaddingLeft());
            float scaledWidthFactor = width / calculatedWidth;
            float scaledHeightFactor = height / calculatedWidth;
            // Smaller of the two fit factors, e.g. content 600 in a 480x800 view gives 0.8 and
            // 1.33, so 0.8.
            float MIN_SCALE = (scaledWidthFactor > scaledHeightFactor) ? scaledHeightFactor : scaledWidthFactor;
            scaleFactor = Math.max(MIN_SCALE, Math.min(scaleFactor, MAX_SCALE));
            invalidate();
            return true;
        }
    };
    /**
     * Maps drawing slot to child index; an empty map means natural order.
     */
    private Map<Integer, Integer> childrenOrder;

    public BoardGridView(Context context) {
        super(context);
        init(context);
    }

    public BoardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoardGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
        // Spacing is converted to screen scale once and reused by the size formulas.
        spacing = AndroidSdkHelper.getWidthToScale(getContext(), SPACING);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Needed for getChildDrawingOrder to be consulted; children are not clipped, so cells
        // drawn on top may extend past their slot.
        setChildrenDrawingOrderEnabled(true);
        this.setClipChildren(false);
        resetOrder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // E.g. column width 40 and scaled spacing 2 give a 42-pixel cell.
        int cellWidth = columnWidth + AndroidSdkHelper.getWidthToScale(getContext(), SPACING); // add the SPACING of a cell
        // The view is at least as wide as offered: 5 such cells with no padding make 210, so a
        // 300-wide offer stays 300.
        calculatedWidth = Math.max((numColumns * cellWidth) + getPaddingRight(), width);
        setMeasuredDimension(calculatedWidth, calculatedWidth); // square, only the length of the longest side is needed
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Forces the bounds to the measured square, regardless of the right and bottom passed in.
        super.onLayout(changed, left, top, right, bottom);
        this.setLeft(left);
        this.setTop(top);
        this.setRight(left + calculatedWidth);
        this.setBottom(top + calculatedWidth);
    }

    public void fitToScreen() {
        float calculatedWidth = ((columnWidth + getPaddingLeft()) * numColumns) + (spacing * (numColumns - 1)) + (getPaddingRight());
        float calculatedHeight = ((columnWidth + getPaddingLeft()) * numColumns) + (spacing * (numColumns - 1)) + (getPaddingRight());
        float scaledWidthFactor = width / calculatedWidth;
        float scaledHeightFactor = height / calculatedHeight;
        // Picks the smaller factor so the whole board fits in both directions.
        float scaleFactor = (scaledWidthFactor > scaledHeightFactor) ? scaledHeightFactor : scaledWidthFactor;
        this.scaleFactor = scaleFactor;
        mPosX = 0;
        mPosY = 0;
        // When the scaled board is narrower than the view, its right edge is aligned with the
        // view's right edge. The offset is applied before scaling, so the gap is divided by it.
        float calculatedScaledWidth = (((columnWidth + getPaddingLeft()) * numColumns) + (spacing * (numColumns - 1)) + (getPaddingLeft())) * scaleFactor;
        if (calculatedScaledWidth <= width) {
            mPosX = (width - calculatedScaledWidth) / scaleFactor;
        }
        invalidate();
    }

    public Point getCellPosition(int position) {
        BoardCell cell = (BoardCell) getAdapter().getItem(position);
        // Cell centre in view pixels: offset in board units first, then scaled, matching the
        // transform in onDraw.
        return new Point(Math.round((cell.getX() + cell.getWidth() / 2 + mPosX) * scaleFactor), Math.round((cell.getY() + cell.getHeight() / 2 + mPosY) * scaleFactor));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Assumes a square board and a non-null adapter; 49 items give 7 columns, and 50 truncate
        // to 7.
        numColumns = (int) Math.sqrt(adapter.getCount());
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaling first means the later translation is multiplied by scaleFactor.
        canvas.scale(scaleFactor, scaleFactor);
        canvas.translate(mPosX, mPosY);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Keys run from 0 to the child count minus one, so every slot maps to a child once a
        // custom order is set.
        return (!childrenOrder.isEmpty()) ? childrenOrder.get(i) : i;
    }

    public void setIndexesToBeDrawnInFront(List<Integer> indexes) {
        List<Integer> cells = new ArrayList<Integer>();
        for (int i = 0; i < ((BoardCellArrayAdapter) getAdapter()).getButtons().size(); i++) {
            cells.add(i);
        }
        for (Integer index : indexes) {
            // Moves the entry at this position to the end, last drawn, shifting later entries
            // forward; each index applies to the list as already rotated.
            Collections.rotate(cells.subList(index, cells.size()), -1);
        }
        Map<Integer, Integer> order = new TreeMap<Integer, Integer>();
        for (int i = 0; i < cells.size(); i++) {
            order.put(i, cells.get(i));
        }
        childrenOrder = order;
    }

    public void resetOrder() {
        // An empty map restores natural drawing order.
        this.childrenOrder = new TreeMap<Integer, Integer>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleGestureDetector.onTouchEvent(event)) {
        }
        boolean retVal = true;
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Start positions of grid and pointer, compared on release to tell a tap from a
                // drag.
                gridStartX = mPosX;
                gridStartY = mPosY;
                pointerStartX = x;
                pointerStartY = y;
                mLastTouchX = x;
                mLastTouchY = y;

                canvasX = (x - mPosX);
                canvasY = (y - mPosY);

                Log.d(getClass().getSimpleName(), String.format("Action DOWN +++++++++++"));
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                // Panning by the raw finger delta; clamping at zero keeps the board's left and top
                // edges from moving right of or below the view's.
                mPosX += dx;
                mPosY += dy;
                mPosX = Math.min(mPosX, 0);
                mPosY = Math.min(mPosY, 0);
                float calculatedScaledWidth = (((columnWidth + getPaddingLeft()) * numColumns) + (spacing * (numColumns - 1)) + (getPaddingLeft())) * scaleFactor;
                // The offset that puts the board's right edge at the view's right edge.
                float rightAlignedX = (width - calculatedScaledWidth) / scaleFactor;
                // When the scaled board fits horizontally, it is pinned to the right edge at most.
                if (calculatedScaledWidth <= width) {
                    if (rightAlignedX >= mPosX) {
                        mPosX = rightAlignedX;
                    }
                    float calculatedHeight = (((columnWidth + getPaddingLeft()) * numColumns) + (spacing * (numColumns - 1)) + (getPaddingRight())) * scaleFactor;
                    if (height < calculatedHeight) {
                        // Offset that lines the board's bottom edge up with the view's bottom,
                        // allowing for the view's top position.
                        float bottomAlignedY = (Math.abs(height - getTop() - calculatedHeight) * -1) / scaleFactor;
                        if (bottomAlignedY >= mPosY) {
                            mPosY = bottomAlignedY;
                        }
                    } else if (calculatedHeight <= height) {
                        mPosY = 0;
                    }
                } else {
                    // Wider than the view: the offset may go no further left than right alignment.
                    if (calculatedScaledWidth > width) {
                        mPosX = Math.max(mPosX, rightAlignedX);
                    }
                    if (calculatedScaledWidth > height) {
                        // The board is square, so its scaled width also stands for its height
                        // here.
                        mPosY = Math.max(mPosY, (height - calculatedScaledWidth) / scaleFactor);
                    }
                }
                mLastTouchX = x;
                mLastTouchY = y;

                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Positive distances mean the grid moved left or up since the press.
                final float xDistance = gridStartX - mPosX;
                final float yDistance = gridStartY - mPosY;
                final float pointerXDistance = pointerStartX - x;
                final float pointerYDistance = pointerStartY - y;

                // click the board cell under the pointer when neither the grid nor the pointer moved beyond the touch slop
                if (Math.abs(xDistance) < mTouchSlop && Math.abs(yDistance) < mTouchSlop
                        && Math.abs(pointerXDistance) < mTouchSlop && Math.abs(pointerYDistance) < mTouchSlop) {

                    // Inverts the draw transform: with zero focus values this is x / scaleFactor -
                    // mPosX, so x 200, scale 0.8 and mPosX -50 give board x 300.
                    final float focusX = (x - lastFocusX) / scaleFactor;
                    final float focusY = (y - lastFocusY) / scaleFactor;

                    canvasX = focusX - mPosX + lastFocusX;
                    canvasY = focusY - mPosY + lastFocusY;

                    int position = pointToPosition((int) canvasX, (int) canvasY);
                    BoardCell boardCell = (BoardCell) getChildAt(position);
                    if (boardCell != null) {
                        boardCell.performClick();
                    }

                    // A tap returns false; all other events report as handled.
                    retVal = false;
                    gridStartX = 0.0f;
                    gridStartY = 0.0f;
                }
                break;
            }

            default:
                break;
        }
        return retVal;
    }

    public void setState(BoardButtonState state, List<Integer> buttons) {
        // A null list changes nothing; each id is an adapter position.
        if (buttons != null) {
            for (Integer buttonId : buttons) {
                BoardCell boardCell = (BoardCell) getAdapter().getItem(buttonId);
                boardCell.setState(state);
            }
        }
    }

    public BoardCell getCell(Integer position) {
        return (BoardCell) getAdapter().getItem(position);
    }
}
