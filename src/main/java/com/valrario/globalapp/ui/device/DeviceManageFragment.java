/*
 * A list of the user's devices built on BasePageFragment, with a footer that opens the scanner to
 * add a device. fetchDeviceLst first renders the cached list from DeviceDetailDao, then requests
 * the list from the server; on success it clears the list, renders the response and saves it as
 * the new cache. handleResult appends rows and calls checkDefault, which copies the flagged
 * device's IMEI into UserSession and saves it. Tapping a row opens DeviceDetailActivity, and
 * qualifying results from child screens clear and reload the list. Choosing a default goes through
 * a confirmation dialog and a settings request, then updates UserSession and each row's flag
 * locally.
 */
package com.valrario.globalapp.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;
import com.valrario.globalapp.component.zxing.activity.CaptureActivity;
import com.valrario.globalapp.persistence.sharedpref.DeviceDetailDao;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.device.DeviceListRequest;
import com.valrario.globalapp.transport.http.model.request.setting.AppSettingSaveReq;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;
import com.valrario.globalapp.transport.http.model.response.bike.device.DeviceInfo;
import com.valrario.globalapp.ui.base.fragment.BasePageFragment;
import com.valrario.globalapp.ui.device.adapter.DeviceListAdapter;

import java.util.ArrayList;

public class DeviceManageFragment extends BasePageFragment<DeviceInfo> implements DeviceListAdapter.OnSetDefaultListener {

    private ActionDialog mSelectDv;

    /**
     * A result code that a child screen returns to make this list reload.
     */
    public static final int RESULT_REFRESH_LIST = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.device_manage_layout_fragment, null);
        mFooter = inflater.inflate(R.layout.add_bike_footer, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeakActivity.get().finish();
            }
        });
        initPageView(new DeviceListAdapter(mWeakActivity.get()).setOnSetDefaultListener(this));
        // Both pull gestures are turned off, and onRefresh and onLoadMore below are empty.
        mXlistview.setPullRefreshEnable(false);
        mXlistview.setPullLoadEnable(false);
        mXlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are shifted by one relative to mData, because position - 1 indexes
                // it. Position mData.size() + 1 is the footer, which has its own click listener.
                if (position == mData.size() + 1) {
                    return;
                }

                Intent intent = new Intent(mWeakActivity.get(), DeviceDetailActivity.class);
                intent.putExtra(DeviceDetailActivity.IMEI, mData.get(position - 1).getImei());
                startActivityFromFragmentForResult(intent, 0);
            }
        });
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mWeakActivity.get(), CaptureActivity.class);
                intent.putExtra("type", 300);
                intent.putExtra("FromDeviceMPage", true);
                startActivityFromFragmentForResult(intent, 0);
            }
        });
    }

    @Override
    protected void initData() {
        mShowXListview = true;
        fetchDeviceLst();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both accepted results clear mData before fetching, because handleResult appends rather
        // than replaces.
        if (resultCode == RESULT_REFRESH_LIST) {
            mData.clear();
            fetchDeviceLst();
        } else if (resultCode == 200) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getBoolean("success")) {
                    mData.clear();
                    fetchDeviceLst();
                }
            }
        }
    }

    /**
     * A null response leaves the list and views untouched. Callers must clear mData first when
     * reloading.
     */
    private void handleResult(final Data<PageData<DeviceInfo>> response) {
        if (response != null) {
            mData.addAll(response.getData().getList());
            dealWithPage(response.getData().getList().size(), 10);
            mXlistview.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            checkDefault(response.getData().getList());
        }
    }

    private void fetchDeviceLst() {
        // show the cached list first, then refresh it from the server
        handleResult(DeviceDetailDao.getInstance(getActivity()).get());

        final DeviceListRequest request = new DeviceListRequest();
        mCommonService.excute(request, new TypeToken<Data<PageData<DeviceInfo>>>() {

        }, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object obj) {
                handleResponse((Data<PageData<DeviceInfo>>) obj);
            }

            public void handleResponse(Data<PageData<DeviceInfo>> response) {
                // The rows shown from the cache are dropped here before the server list is
                // appended, so no device appears twice.
                mData.clear();
                mAdapter.notifyDataSetChanged();
                handleResult(response);
                // The server response replaces the cache, so the next fetch renders it at once.
                DeviceDetailDao.getInstance(getActivity()).save(response);
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code, request.getErrorRes());
            }
        });
    }

    /**
     * Every device flagged 1 writes its IMEI to UserSession and saves it, so if several are
     * flagged the last one wins. An empty list clears hasDefaultDevice. A null list, or a list
     * with no flagged device, leaves the session as it was.
     */
    private void checkDefault(ArrayList<DeviceInfo> devices) {
        if (devices != null) {
            if (devices.size() > 0) {
                for (DeviceInfo device : devices) {
                    if (device.getIsDefault() == 1) {
                        UserSession.imei = device.getImei();
                        saveImei();
                        if (!UserSession.hasDefaultDevice) {
                            UserSession.hasDefaultDevice = true;
                        }
                    }
                }
            } else {
                UserSession.hasDefaultDevice = false;
            }
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void setDefault(final int position) {
        DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
        // The switch_tips string is filled with the chosen device's nickname.
        builder.setMessage(String.format(mWeakActivity.get().getResources().getString(R.string.switch_tips), mData.get(position).getNickname()));
        builder.setCancelable(false);
        builder.setMessageGravity(Gravity.NO_GRAVITY);
        builder.setButtonIds(new int[]{R.string.cancel, R.string.sure});
        builder.setButtonTexts(new String[]{mWeakActivity.get().getResources().getString(R.string.cancel),
                mWeakActivity.get().getResources().getString(R.string.sure)});
        // Only the confirm button gets a listener; the request is sent only after the user
        // confirms.
        builder.setButtonListener(R.string.sure, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                final AppSettingSaveReq request = new AppSettingSaveReq();
                // The same position is read again in the success handler, so it assumes mData
                // keeps the same order until the response arrives.
                request.setDefaultDevice(mData.get(position).getImei());

                mCommonService.excute(request, new TypeToken<SimpleData>() {

                }, new UICallbackListener(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(Object obj) {
                        handleResponse((SimpleData) obj);
                    }

                    public void handleResponse(SimpleData response) {
                        UserSession.imei = mData.get(position).getImei();
                        UserSession.hasDefaultDevice = true;
                        saveImei();
                        int size = mData.size();
                        // Exactly one row ends up flagged 1. Example: with three devices and
                        // position 1, the flags become 0, 1, 0.
                        for (int i = 0; i < size; i++) {
                            if (position == i) {
                                mData.get(i).setIsDefault(1);
                            } else {
                                mData.get(i).setIsDefault(0);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                        defaultHandleError(code, request.getErrorRes());
                    }
                });
            }
        });
        // The built dialog is kept in mSelectDv before it is shown.
        mSelectDv = builder.build();
        mSelectDv.show();
    }
}
