/*
 * Caches one page of device info as JSON in the private "device_detail" preferences. save
 * serializes it with its full generic type under "device_info", and get reads that key back
 * through the inherited getObjData, which parses exactly that type.
 */
package com.valrario.globalapp.persistence.sharedpref;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;
import com.valrario.globalapp.transport.http.model.response.bike.device.DeviceInfo;

public class DeviceDetailDao extends BaseSharedPrefDao {

    private static DeviceDetailDao sDeviceDetailDao;
    private Context mContext;

    public static DeviceDetailDao getInstance(Context context) {
        if (sDeviceDetailDao == null) {
            // Created on the first call only; later calls return this instance and ignore their
            // context argument.
            sDeviceDetailDao = new DeviceDetailDao(context);
        }
        return sDeviceDetailDao;
    }

    public DeviceDetailDao(Context context) {
        this.mContext = context;
        mSharePre = this.mContext.getSharedPreferences("device_detail", Context.MODE_PRIVATE);
    }

    public void save(Data<PageData<DeviceInfo>> deviceInfo) {
        String json = JsonUtil.toJson(deviceInfo, new TypeToken<Data<PageData<DeviceInfo>>>() {
        });
        saveData("device_info", json);
    }

    public Data<PageData<DeviceInfo>> get() {
        return getObjData("device_info");
    }

}
