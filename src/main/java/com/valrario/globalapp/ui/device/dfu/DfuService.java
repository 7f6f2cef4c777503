package com.valrario.globalapp.ui.device.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Only supplies the notification target; the update itself is done by DfuBaseService.
 */
public class DfuService extends DfuBaseService {
    /**
     * @return the {@link NotificationActivity} class, opened from the DFU notification
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
