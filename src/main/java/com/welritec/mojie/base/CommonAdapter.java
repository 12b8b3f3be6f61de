/*
 * List adapter base that keeps the items in mData and lets subclasses supply one row layout and a
 * setData binder. getView gets a ViewHolder from the recycled row or inflates a new one, binds the
 * item at that position and returns the row. Each ViewHolder sits in its row's tag and caches
 * child views by id, so findViewById runs once per id per row.
 */
package com.welritec.mojie.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    public List<T> mData;

    public CommonAdapter(List<T> mData) {
        this.mData = mData;
    }

    public CommonAdapter(T[] array) {
        // Arrays.asList gives a fixed-size list backed by the array, so array changes show through
        // and the list can't grow or shrink.
        mData = Arrays.asList(array);
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(view, parent, position, setLayoutRes());
        setData(holder, mData.get(position));
        return holder.getConvertView();
    }

    /**
     * Replaces the list reference and refreshes; null is allowed and shows zero rows through
     * getCount.
     */
    public void resetData(List<T> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 给出布局的索引
     */
    public abstract int setLayoutRes();

    /**
     * 设置数据的填充
     */
    public abstract void setData(ViewHolder holder, T t);

    /**
     * ViewHolder
     */
    public static class ViewHolder {

        public View convertView;
        public SparseArray<View> array;
        public int position;

        public ViewHolder() {
        }

        public ViewHolder(ViewGroup parent, int position, int bindLayout) {
            this.position = position;
            // 创建根布局
            this.convertView = LayoutInflater.from(parent.getContext()).inflate(
                    bindLayout, parent, false);
            // The holder is stored in the row's tag so getHolder can find it when the row is
            // recycled.
            this.convertView.setTag(this);
            this.array = new SparseArray<View>();
        }

        public static ViewHolder getHolder(View convertView, ViewGroup parent,
                                           int position, int bindLayout) {
            if (convertView == null) {
                return new ViewHolder(parent, position, bindLayout);
            } else {
                // A recycled row must carry this adapter's holder, or the cast fails; its position
                // is updated to the row now shown.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.position = position;
                return holder;
            }
        }

        // 获取根布局
        public View getConvertView() {
            return convertView;
        }

        // 获取当前条目位置
        public int getPosition() {
            return position;
        }

        // 获取控件
        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            // The first lookup of an id searches the row and caches the result; later calls for
            // that id return the cached view.
            View view = array.get(id);
            if (null == view) {
                view = convertView.findViewById(id);
                array.put(id, view);
            }
            return (T) view;
        }

    }


}
