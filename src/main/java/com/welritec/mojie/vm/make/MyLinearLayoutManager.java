/*
 * Grid layout manager for RecyclerView that adds nothing of its own, so items are placed exactly
 * as GridLayoutManager places them.
 */
package com.welritec.mojie.vm.make;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager whose overrides only delegate to the superclass.
 */
public class MyLinearLayoutManager extends GridLayoutManager {

  /**
   * Code constructor; spanCount is the number of columns in the default vertical orientation.
   */
  public MyLinearLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  /**
   * Constructor used when the manager is declared in XML, with span count and orientation read
   * from attrs.
   */
  public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
    super.measureChildWithMargins(child, widthUsed, heightUsed);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    super.onLayoutChildren(recycler, state);
  }

  @Override
  public void setMeasuredDimension(int widthSize, int heightSize) {
    super.setMeasuredDimension(widthSize, heightSize);
  }
}
