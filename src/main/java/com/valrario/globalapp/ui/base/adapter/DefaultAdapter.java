package com.valrario.globalapp.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base list adapter over a bound ArrayList: the list is shared with the caller, so a change to it
 * shows after notifyDataSetChanged.
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<T> mData;

    public DefaultAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void bindData(ArrayList<T> data) {
        mData = data;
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
}
