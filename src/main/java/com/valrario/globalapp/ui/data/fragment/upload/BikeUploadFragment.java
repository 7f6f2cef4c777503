/*
 * Loads the signed-in user's stored spot records in the background, splits them into groups of at
 * most 1000 and lists one row per group. The title's right button sends every group at once as
 * bracketed array text, one request per group. Each success removes that group from mList, deletes
 * its rows from the local store and updates the percentage. An error hides the progress header and
 * resets the counters to the groups left. mList is shared by the loader, the adapter and both
 * callbacks, while mGroup and mUploadCount give the progress as uploaded groups over the run's
 * total.
 */
package com.valrario.globalapp.ui.data.fragment.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.toptitle.TopTitleView;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.spots.BleSpotsDao;
import com.valrario.globalapp.persistence.db.spots.BleSpotsEntity;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.transport.http.model.request.ble.BleSpotUploadRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.globalapp.ui.base.adapter.DefaultAdapter;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

import java.util.ArrayList;

public class BikeUploadFragment extends BaseHttpFragment {
    private final static String TAG = BikeUploadFragment.class.getSimpleName();
    private UserLogInfoPref mSharePre;
    private LinearLayout mHeaderLayout;
    private TopTitleView mTopTitleView;
    private BikeUploadAdapter adapter;
    private ListView mListView;
    private TextView mFrameTextView;
    /**
     * Each inner list is one group of up to 1000 records in the order the DAO returns them; the
     * adapter reads this list directly, so removing a group removes its row.
     */
    private ArrayList<ArrayList<BleSpotsEntity>> mList;
    private BleSpotsDao mBleSpotsDao;
    /**
     * Groups of the current run not yet uploaded; each success lowers it by one.
     */
    private int mGroup = 0;
    /**
     * Group total of the current run, used as the denominator of the percentage.
     */
    private int mUploadCount = 0;
    private int mPercent = 0;
    /** Groups sent and not yet answered; the upload button sends nothing again until all are. */
    private int mPending = 0;
    private HttpCommonService service;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_upload, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        mTopTitleView = (TopTitleView) mRootView.findViewById(R.id.top_title_view);
        mHeaderLayout = (LinearLayout) mRootView.findViewById(R.id.header_layout);
        mFrameTextView = (TextView) mRootView.findViewById(R.id.tvFrame);
        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent while an earlier group is unanswered or when there are no
                // groups; the loop does not wait between requests, so replies may come back in any
                // order.
                if (mPending == 0 && mList != null && mList.size() > 0) {
                    mHeaderLayout.setVisibility(View.VISIBLE);
                    mFrameTextView.setText(String.format(getResources().getString(R.string.bike_upload_uploading), 0));
                    for (int i = 0; i < mList.size(); i++) {
                        uploadSpot(mList.get(i));
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        mSharePre = new UserLogInfoPref(getActivity());
        adapter = new BikeUploadAdapter(getActivity());
        mList = new ArrayList<ArrayList<BleSpotsEntity>>();
        new AsyncTask<Void, Integer, ArrayList<ArrayList<BleSpotsEntity>>>() {

            @Override
            protected ArrayList<ArrayList<BleSpotsEntity>> doInBackground(Void... params) {
                try {
                    mBleSpotsDao = (BleSpotsDao) PersistenceManager.getInstance().getDao(BleSpotsEntity.class);
                    int count = (int) mBleSpotsDao.getBleSpotsCount(mSharePre.getUserId());
                    Log.i(TAG, "count " + count);
                    // Ceiling division into groups of 1000, e.g. 2500 records gives 2 + 1 = 3
                    // groups, 2000 gives 2, and 0 gives 0, so nothing is listed.
                    if (count % 1000 == 0)
                        mGroup = count / 1000;
                    else
                        mGroup = count / 1000 + 1;
                    mUploadCount = mGroup;
                    Log.i(TAG, mSharePre.getUserId());
                    for (int i = 0; i < mGroup; i++) {
                        // Offset i * 1000 and limit 1000, so for 2500 records the third group
                        // covers records 2000 to 2499 (500 rows).
                        ArrayList<BleSpotsEntity> group = (ArrayList<BleSpotsEntity>) mBleSpotsDao.getBleSpotsEntity(mSharePre.getUserId(), i * 1000,
                                1000);
                        mList.add(group);
                    }
                } catch (Exception e) {
                    // A failure keeps whatever groups were added before it; the task always
                    // returns null and onPostExecute reads mList instead.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<ArrayList<BleSpotsEntity>> result) {
                super.onPostExecute(result);
                dismissDialog();
                // The adapter is attached only when at least one group was loaded.
                if (mList.size() > 0)
                    mListView.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * Builds text such as [[version,"timestamp",lat,lng,alt,speed,mileage,"timezone"],[...]] from
     * one group, with a comma after every record but the last. A null or empty group sends nothing
     * and leaves mPending unchanged.
     */
    private void uploadSpot(final ArrayList<BleSpotsEntity> spots) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (spots != null && spots.size() > 0) {
            for (int i = 0; i < spots.size(); i++) {
                if (spots.size() - 1 > i) {
                    sb.append("[" + spots.get(i).getVersion() + ",\"" + spots.get(i).getTimestamp() + "\"," + spots.get(i).getLatitude() + "," + spots.get(i).getLongitude() + ","
                            + spots.get(i).getAltitude() + "," + spots.get(i).getSpeed() + "," + spots.get(i).getMileage() + ",\"" + spots.get(i).getTimezone() + "\"],");
                } else
                    sb.append("[" + spots.get(i).getVersion() + ",\"" + spots.get(i).getTimestamp() + "\"," + spots.get(i).getLatitude() + "," + spots.get(i).getLongitude() + ","
                            + spots.get(i).getAltitude() + "," + spots.get(i).getSpeed() + "," + spots.get(i).getMileage() + ",\"" + spots.get(i).getTimezone() + "\"]");
            }
            sb.append("]");
            BleSpotUploadRequest request = new BleSpotUploadRequest();
            Log.i(TAG, request.getImei());
            request.setData(sb.toString().trim());
            service = ServiceManager.getInstance().getService(HttpCommonService.class);
            // Counted before the request goes out so the button's guard already sees it; each
            // callback lowers the count exactly once.
            mPending++;
            service.excute(request, new TypeToken<SimpleData>() {
            }, new HttpCallbackListener<SimpleData>() {

                @Override
                public void onSuccess(SimpleData data) {
                    Log.i(TAG, "onSuccess");
                    mPending--;
                    if (mList.size() > 0) {
                        mGroup--;
                        // With mUploadCount 3, the first success leaves mGroup 2 and gives (3 - 2)
                        // * 100 / 3 = 33; the third gives 100, which updateUI treats as finished.
                        mPercent = (mUploadCount - mGroup) * 100 / mUploadCount;
                        mList.remove(spots);
                        updateUI(mPercent);
                        // Deletes the stored rows of this user whose ids run from the group's
                        // first record to its last; this still happens when the screen has been
                        // left, since only updateUI checks for that.
                        mBleSpotsDao.deletetBleSpotsEntity(mSharePre.getUserId(), spots.get(0).getId(), spots.get(spots.size() - 1).getId());
                    }
                }

                @Override
                public void onError(ErrorCode errorData) {
                    Log.i(TAG, "onError" + errorData);
                    mPending--;
                    mHeaderLayout.setVisibility(View.GONE);
                    if (mList.size() > 0) {
                        // Restarts the counters from the groups still listed, so the next press
                        // measures progress over what remains, e.g. 3 groups with one uploaded
                        // gives 2 and 2.
                        mGroup = mList.size();
                        mUploadCount = mList.size();
                    }
                    mPercent = 0;
                    // The screen may have been left while the group was on its way.
                    if (isAdded()) {
                        defaultHandleError(errorData);
                    }
                }
            });
        }
    }

    private void updateUI(int percent) {
        // The screen may have been left while the group was on its way; its rows are still deleted.
        if (!isAdded()) {
            return;
        }
        // At 100 the header is hidden and the success message shown; the text and the list are
        // still refreshed below.
        if (percent == 100) {
            mHeaderLayout.setVisibility(View.GONE);
            alterSuccess(getResources().getString(R.string.bike_upload_success));
        }
        mFrameTextView.setText(String.format(getResources().getString(R.string.bike_upload_uploading), percent));
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per group, labelled with the timestamp of the group's first record; its counts
     * and items come straight from mList, not from the base class's data.
     */
    public class BikeUploadAdapter extends DefaultAdapter<BikeSegment> {

        public BikeUploadAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // Inflates and tags a holder only for a new row; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.bike_upload_list_item, parent, false);
                holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ArrayList<BleSpotsEntity> item = mList.get(position);
            holder.timeView.setText(item.get(0).getTimestamp());
            return convertView;
        }

        class ItemViewHolder {

            TextView timeView;
        }
    }
}
