/*
 * Tracks how far a pull-to-refresh header has been pulled and answers threshold questions about
 * that distance. Touch input arrives through onPress and then onMove for each event. onMove
 * computes the finger delta from the last touch point and passes it to updatePos. The position
 * itself changes only through setCurrentPos, which keeps the old value in mLastPos. mRefreshOffset
 * is kept in step with mHeaderHeight and mRatioToRefresh, and each of their setters recomputes it.
 * The crossing checks compare mLastPos with mCurrentPos, so they are true only for the one update
 * that crossed the line.
 */
package com.lorvevia.ergedd.view.pulltorefresh.indicator;

import android.graphics.PointF;

public class PullToRefreshIndicator {

    /**
     * Derived as ratio times header height. It stays 0 until setHeaderHeight or setRatio runs.
     */
    public int mRefreshOffset = 0;


    public int mCurrentPos = 0;
    public int mLastPos = 0;
    public int mHeaderHeight;
    public float mCurrentX;

    /**
     * Raw coordinates of the previous touch event, used as the baseline for the next onMove delta.
     * They are reset on press and after every move.
     */
    public PointF mLastTouchPoint = new PointF();

    public float mCurrentY;

    // 刷新线的位置to顶部的比率
    public float mRatioToRefresh = 1.2f;
    /**
     * Divides the vertical finger delta. With 1.7, a 34 px move is recorded as 20.
     */
    public float mBounceRatio = 1.7f;

    /**
     * Position captured at press time, which isPosChanged compares against.
     */
    public int mPressPos = 0;

    // indicators for touching
    public boolean mIsTouching = false;

    /**
     * A negative value means unset, so getRefreshPos falls back to the header height.
     */
    public int mOverridePos = -1;
    /**
     * Set only by markCurrentPos and read by isOverMark.
     */
    public int mMarkPos = 0;

    public PullToRefreshIndicator() {
    }

    /**
     * 触摸坐标轴发生改变时的回调
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public void updatePos(float x, float y, float xChanged, float yChanged) {
        // Only the deltas are stored, with the vertical one damped by mBounceRatio. The absolute x
        // and y are not kept here.
        setCurrentPoint(xChanged, yChanged / mBounceRatio);
    }

    public void onPosChanged(int change, int to) {

    }

    /**
     * Saves the old position before overwriting it, then passes the new and previous values to
     * onPosChanged. onPosChanged is an empty hook in this class.
     */
    public final void setCurrentPos(int current) {
        mLastPos = mCurrentPos;
        mCurrentPos = current;
        onPosChanged(current, mLastPos);
    }

    /**
     * Recomputes the offset from the stored ratio. With the default 1.2 and a height of 100, the
     * offset becomes 120. Ratio and height can therefore be set in either order.
     */
    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        updateRefreshOffset();
    }

    public void setCurrentPoint(float x, float y) {
        mCurrentX = x;
        mCurrentY = y;
    }

    public void setOverridePos(int pos) {
        mOverridePos = pos;
    }

    public void setRefreshOffset(int refreshOffset) {
        // This is the inverse of setRatio. For example, a header of 100 and an offset of 50 give a
        // ratio of 0.5. A header height of 0 makes the float division return infinity or NaN rather than throw.
        mRatioToRefresh = refreshOffset * 1.0f / mHeaderHeight;
        // Unlike setRatio, this setter needs the header height set first, because the ratio is
        // divided by the height.
        mRefreshOffset = refreshOffset;
    }

    public void setRatio(float ratio) {
        mRatioToRefresh = ratio;
        // The cast truncates. A ratio of 0.75 with a height of 150 gives 112.
        mRefreshOffset = (int) (mHeaderHeight * ratio);
    }

    public void setBounceRatio(float ratio) {
        mBounceRatio = ratio;
    }

    public void updateRefreshOffset() {
        mRefreshOffset = (int) (mRatioToRefresh * mHeaderHeight);
    }

    public boolean isNegative(int value) {
        return value < 0;
    }

    /**
     * Copies only the positions and the header height. Ratios, offsets, touch state and the mark
     * are not copied.
     */
    public void copyFrom(PullToRefreshIndicator src) {
        mCurrentPos = src.mCurrentPos;
        mLastPos = src.mLastPos;
        mHeaderHeight = src.mHeaderHeight;
    }

    public boolean isCrossingRefresh() {
        // With an offset of 120, a move from 110 to 125 returns true. The next move from 125 to
        // 130 returns false.
        return mLastPos < getRefreshOffset() && mCurrentPos >= getRefreshOffset();
    }

    public float getPercent() {
        if (mHeaderHeight == 0) {
            return 0;
        }
        // The result can exceed 1. A position of 150 with a header of 100 gives 1.5.
        return mCurrentPos * 1.0f / mHeaderHeight;
    }

    public int getCurrentPos() {
        return mCurrentPos;
    }

    public int getLastPos() {
        return mLastPos;
    }


    public int getRefreshPos() {
        return mOverridePos < 0 ? mHeaderHeight : mOverridePos;
    }

    public int getRefreshOffset() {
        return mRefreshOffset;
    }

    public float getCurrentX() {
        return mCurrentX;
    }

    public float getCurrentY() {
        return mCurrentY;
    }

    public float getRatio() {
        return mRatioToRefresh;
    }

    public float getBounceRatio() {
        return mBounceRatio;
    }

    public boolean isOverMark() {
        return mCurrentPos  >= mMarkPos;
    }

    public boolean isRestoring() {
        // True when the position has just returned to 0 from a nonzero value.
        return mLastPos != 0 && isAtStart();
    }

    public boolean isStartedPulling() {
        return mLastPos == 0 && isPulled();
    }

    public boolean isCrossingHeader() {
        return mLastPos < mHeaderHeight && mCurrentPos >= mHeaderHeight;
    }

    public boolean isPulled() {
        return mCurrentPos > 0;
    }

    public boolean isPosChanged() {
        // Compares against the position at press time, not the previous update.
        return mCurrentPos != mPressPos;
    }


    public boolean isAt(int pos) {
        return mCurrentPos == pos;
    }

    public boolean isAtStart() {
        return mCurrentPos == 0;
    }

    public boolean isOverOverridePos() {
        // Strictly greater, whereas isOverRefreshOffset also accepts equality.
        return mCurrentPos > getRefreshPos();
    }

    public boolean isOverRefreshOffset() {
        return mCurrentPos >= getRefreshOffset();
    }

    public boolean isTouching() {
        return mIsTouching;
    }

    public final void onMove(float currentX, float currentY) {
        final float offsetX = currentX - mLastTouchPoint.x;
        // Both deltas are computed before mLastTouchPoint is overwritten. Updating the point first
        // would make every delta zero.
        final float offsetY = currentY - mLastTouchPoint.y;

        updatePos(currentX, currentY, offsetX, offsetY);

        mLastTouchPoint.set(currentX, currentY);

    }

    public void onPress(float x, float y) {
        mIsTouching = true;
        mPressPos = mCurrentPos;
        mLastTouchPoint.set(x, y);
    }

    public void onRelease() {
        mIsTouching = false;
    }

    public void markCurrentPos() {
        mMarkPos = mCurrentPos;
    }
}
