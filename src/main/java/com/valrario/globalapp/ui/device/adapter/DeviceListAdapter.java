/*
 * Binds a list of DeviceInfo records to rows that show the nickname, the date the device was bound
 * and a radio button marking the default device. Taps on the radio button of a non-default row go
 * to an OnSetDefaultListener. Rows reuse their views through ViewHolder. Whether a row shows as
 * default comes only from each record's isDefault value, so the list changes only when new data is
 * bound.
 */
package com.valrario.globalapp.ui.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.transport.http.model.response.bike.device.DeviceInfo;
import com.valrario.globalapp.ui.base.adapter.BaseListPicAdapter;

import java.util.HashMap;

public class DeviceListAdapter extends BaseListPicAdapter<DeviceInfo> {

    private OnSetDefaultListener mSetDefaultListener;
    /**
     * Default state by row position; getView rewrites the entry for a row before its radio button
     * reads it.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

    public interface OnSetDefaultListener {
        /**
         * Receives the position of the row whose radio button was tapped while that row is not the
         * default.
         */
        void setDefault(int position);
    }

    public DeviceListAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the adapter so the setter can be chained after construction.
     */
    public DeviceListAdapter setOnSetDefaultListener(OnSetDefaultListener listener) {
        this.mSetDefaultListener = listener;
        return this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final DeviceInfo device = mData.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bike_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.add_date_textview);
            holder.selectCheckbox = (RadioButton) convertView.findViewById(R.id.device_select_checkbox);
            holder.deviceLayout = (RelativeLayout) convertView.findViewById(R.id.device_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(device.getNickname());
        if (LocaleUtils.isChinese(mContext)) {
            String bindTime = device.getBindTime();
            // Keeps the text before the first space, so the bind time must contain one; the two
            // replacements and the suffix then turn Y-M-D hh:mm:ss into Y年M月D日.
            bindTime = bindTime.substring(0, bindTime.indexOf(" "));

            bindTime = bindTime.replaceFirst("-", "年");
            bindTime = bindTime.replaceFirst("-", "月");
            bindTime = bindTime + "日";

            holder.dateView.setText(String.format(mContext.getResources().getString(R.string.add_bike_date), bindTime));
        } else {
            // Other locales pass the full bind time string to DateUtil.formatDate.
            holder.dateView.setText(String.format(mContext.getResources().getString(R.string.add_bike_date), DateUtil.formatDate(device.getBindTime())));
        }

        // isDefault 1 gives the selected background; any other value gets the unselected one and
        // an unchecked button.
        if (device.getIsDefault() == 1) {
            holder.deviceLayout.setBackgroundResource(R.drawable.device_seleted_shape);
            checkedMap.put(position, true);
        } else {
            holder.deviceLayout.setBackgroundResource(R.drawable.device_unseleted_shape);
            checkedMap.put(position, false);
        }
        holder.selectCheckbox.setChecked(checkedMap.get(position));
        holder.selectCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the default row does nothing. For any other row the button is unchecked
                // again at once, so it keeps showing the stored default until the listener changes
                // the data.
                if (device.getIsDefault() == 0) {
                    ((RadioButton) v).setChecked(false);
                    if (mSetDefaultListener != null) {
                        mSetDefaultListener.setDefault(position);
                    }
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        RadioButton selectCheckbox;
        TextView nameView;
        TextView dateView;
        RelativeLayout deviceLayout;
    }
}
