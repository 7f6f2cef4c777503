/*
 * Shows the screen that comes before binding a device, in either a register variant or a bind
 * variant chosen by mType. The type travels in the fragment arguments and is read back when the
 * view is created. The next button passes the type to gotoBindDevice. The "get to know" text calls
 * gotoKnowBike. A result with request code 200 that carries "success" = true moves on to the
 * fill-profile page.
 */
package com.valrario.globalapp.ui.launcher.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.launcher.base.BaseLoginFragment;

public class RegisterTobindFragment extends BaseLoginFragment {
    private TextView content1, content2;
    private Button mNext;
    private int mType;
    private TextView mGetKnow;
    private TextView title;

    /**
     * This constructor sets no arguments. onCreateView reads the type from the arguments, so the
     * page relies on being built through the int constructor.
     */
    public RegisterTobindFragment() {
    }

    /**
     * The type is kept in the arguments, so a recreated page reads it back in onCreateView. A
     * value of 100 selects the register variant in setSign(), and any other value selects the
     * bind variant.
     */
    public RegisterTobindFragment(int type) {
        mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The type is read again from the arguments so that a page rebuilt by the system, which
        // does not run the int constructor, keeps its mode.
        mType = getArguments().getInt("type");
        mRootView = inflater.inflate(R.layout.launcher_tobind_fragment, null);
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 is handled, and only its "success" extra decides the outcome;
        // resultCode is not consulted. A missing extra reads as false, so nothing happens.
        if (requestCode == 200) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                boolean success = bundle.getBoolean("success");
                if (success) {
                    gotoFillProfilePage();
                }
            }
        }
        // The superclass still receives every result, including 200, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        title = (TextView) mRootView.findViewById(R.id.title);
        content1 = (TextView) mRootView.findViewById(R.id.content1);
        content2 = (TextView) mRootView.findViewById(R.id.content2);
        mNext = (Button) mRootView.findViewById(R.id.register_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBindDevice(mType);
            }
        });
        // The "first_textview" text acts as a link to the bike introduction instead of showing
        // static text.
        mGetKnow = (TextView) mRootView.findViewById(R.id.first_textview);
        mGetKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoKnowBike();
            }
        });

        initBackListen();
    }

    @Override
    protected void initData() {
        setSign();
    }

    /**
     * Both variants hide content1. Type 100 shows content2 and keeps the button text from the
     * layout. Every other type also hides content2 and relabels the button with bind_text.
     */
    private void setSign() {
        if (mType == 100) {
            content1.setVisibility(View.INVISIBLE);
            content2.setVisibility(View.VISIBLE);
        } else {
            content1.setVisibility(View.INVISIBLE);
            content2.setVisibility(View.INVISIBLE);
            mNext.setText(getActivity().getResources().getText(R.string.bind_text));
        }
    }


}
