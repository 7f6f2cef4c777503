package com.valrario.globalapp.component.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.valrario.globalapp.R;
import com.valrario.globalapp.component.view.toptitle.TopTitleView;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.bike.device.BindAddRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.base.BaseActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import camera.CameraFrames;

/**
 * Scans the QR code on a bike with the camera and binds the device it names. Started for a result
 * with the int extra "type" (100 experience, 200 registration, 300 device list); a bound device
 * ends the screen with result code 200 and the boolean extra "success" = true. A failed bind shows
 * its message and scanning goes on.
 */
public class CaptureActivity extends BaseActivity {

    private int mType;
    private ImageView mPreview;
    private boolean mBinding;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mHandler = new Handler();

    /**
     * Decodes the frames the camera has waiting, one after the other, until one names a device; a
     * bind in flight leaves the rest waiting.
     */
    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            Bitmap frame;
            while (!mBinding && (frame = CameraFrames.next()) != null) {
                mPreview.setImageBitmap(frame);
                String text = decode(frame);
                if (text != null) {
                    onScanned(text);
                }
            }
        }
    };

    private final CameraFrames.FrameListener mFrameListener = new CameraFrames.FrameListener() {
        @Override
        public void onFrame() {
            mHandler.post(mFrameTask);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_camera);
        mType = getIntent().getIntExtra("type", 200);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);

        mPreview = (ImageView) findViewById(R.id.preview_view);
        TopTitleView title = (TopTitleView) findViewById(R.id.top_title_view);
        title.setTitle(getResources().getString(mType == 300 ? R.string.add_bike : R.string.bind_device));
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraFrames.open(mFrameListener);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mFrameTask);
        CameraFrames.close();
        super.onPause();
    }

    /**
     * The text of the QR code in the frame, or null when the frame holds none.
     */
    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    /**
     * The code holds the device's imei, either alone or as the imei parameter of a link.
     */
    private static String toImei(String text) {
        String imei = text.trim();
        int index = imei.indexOf("imei=");
        if (index >= 0) {
            imei = imei.substring(index + "imei=".length());
            int end = imei.indexOf('&');
            if (end >= 0) {
                imei = imei.substring(0, end);
            }
        }
        return imei.trim();
    }

    private void onScanned(String text) {
        String imei = toImei(text);
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        mBinding = true;
        final BindAddRequest request = new BindAddRequest();
        request.setImei(imei);
        HttpCommonService service = ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData result) {
                Intent data = new Intent();
                data.putExtra("success", true);
                setResult(200, data);
                finish();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                mBinding = false;
                defaultHandleError(errorCode, request.getErrorRes());
                mHandler.post(mFrameTask);
            }
        });
    }
}
