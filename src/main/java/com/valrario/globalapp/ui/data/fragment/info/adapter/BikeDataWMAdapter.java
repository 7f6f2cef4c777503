/*
 * Shows a list of BikeTotalInfo items, each drawn by a GrapView, with exactly one position marked
 * as selected. markSelected changes that position and redraws the list, getSelectedPos reports it,
 * and getView applies the mark while binding each row.
 */
package com.valrario.globalapp.ui.data.fragment.info.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.chart.GrapView;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.globalapp.ui.base.adapter.DefaultAdapter;

public class BikeDataWMAdapter extends DefaultAdapter<BikeTotalInfo>{
    /**
     * Starts at 0, so the first item is shown as selected before markSelected is ever called.
     */
    private int mSelectIndex = 0;

    public BikeDataWMAdapter(Context context) {
        super(context);
    }

    //标记选中
    public void markSelected(int pos) {
        // When pos is already selected, the redraw is skipped, so repeated taps on the same item
        // do not rebind every visible row.
        if (this.mSelectIndex != pos){
            this.mSelectIndex = pos;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPos(){
        return this.mSelectIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
           holder = new ViewHolder();
           convertView = mInflater.inflate(R.layout.bike_data_week_month_item_layout,parent,false);
           holder.grapView = (GrapView) convertView.findViewById(R.id.grapview);
           convertView.setTag(holder);
        }else{
           holder = (ViewHolder) convertView.getTag();
        }
        // The selected state is set on every bind because a recycled row still carries the state
        // of the row it last showed.
        holder.grapView.setSelected(mSelectIndex == position);
        holder.grapView.bindData(mData.get(position));
        return convertView;
    }

   class ViewHolder{
       GrapView grapView;
   }
}
