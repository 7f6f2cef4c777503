/*
 * Hosts the share page for one ride result, which is passed in through Intent extras. The "type"
 * extra decides how BikeShareFragment is fed: a value beginning with "DAY" binds a day's segment,
 * day string, day record and date, and any other value binds the totals record. An empty or
 * missing type adds no fragment and skips setSwipeEnable(false). The activity also registers as
 * the Weibo share response handler, and that callback only logs.
 */
package com.valrario.globalapp.ui.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.data.fragment.share.BikeShareFragment;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class BikeShareActivity extends BaseActivity implements IWeiboHandler.Response {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_main_layout_activity);

        BikeShareFragment fragment = new BikeShareFragment();

        String day = getIntent().getStringExtra("day");
        // Each serializable extra is cast only when it is present, so a missing one reaches the
        // fragment as null.
        BikeSegment segment = getIntent().getSerializableExtra("seg") != null ? (BikeSegment) getIntent().getSerializableExtra("seg") : null;
        BikeTotalInfo totalInfo = getIntent().getSerializableExtra("info") != null ? (BikeTotalInfo) getIntent().getSerializableExtra("info") : null;
        BikeDayInfo dayInfo = getIntent().getSerializableExtra("day_info") != null ? (BikeDayInfo) getIntent().getSerializableExtra("day_info") : null;
        String typeInfo = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(typeInfo)) {
            // The prefix test also accepts longer types that start with "DAY"; the whole type
            // string is passed on to the fragment either way.
            if (typeInfo.startsWith("DAY")) {
                fragment.bindSegmentInfo(segment, day, dayInfo, typeInfo, getIntent().getStringExtra("date"));
            } else {
                fragment.bindTotalInfo(totalInfo, typeInfo);
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.bike_data_main_content, fragment)
                    .commit();
            setSwipeEnable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
    }

    /**
     * Logs the Weibo share result and does nothing else, so success and failure are handled the
     * same way.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        Log.e(TAG, "onResponse");

    }
}
