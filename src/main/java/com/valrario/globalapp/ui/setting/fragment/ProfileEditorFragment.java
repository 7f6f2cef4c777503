/*
 * Lets the user edit their nickname, signature, height, weight, birth year and gender. It starts
 * from the values in the UserSession singleton and sends them to the server as a
 * UserUpdateRequest. initView binds the views and builds four wheel pickers, each of whose scroll
 * listeners writes the picked value into a matching text view; initData then fills those views
 * from the session. Clicking a row toggles its wheel, and opening one wheel hides the other three.
 * The title's right button, or "yes" in the leave prompt, runs save; on success it writes the
 * request to the shared-preference cache and to the session, then pops the fragment.
 */
package com.valrario.globalapp.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvenor.scroll.ScrollableView;
import com.pelvenor.wheel.GpsWheelView;
import com.pelvenor.wheel.adapter.ArrayWheelAdapter;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.user.info.UserUpdateRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;

/**编辑用户个人信息*/
public class ProfileEditorFragment extends BaseHttpFragment implements OnClickListener {

    private ViewGroup mHeightLayout;
    private ViewGroup mWeightLayout;
    private ViewGroup mBirthLayout;
    private ViewGroup mGenderLayout;
    private TextView mTvGender;
    private EditText mTvName;
    private EditText mTvSignature;
	private GpsWheelView mWvHeight;
	private GpsWheelView mWvWeight;
	private GpsWheelView mWvBirth;
    private GpsWheelView mWvGender;
    private TextView mHeightText;
    private TextView mWeightText;
    private TextView mBirthText;
	/**
	 * Which picker is open. Each turn* method clears all four flags before setting its own, so at
	 * most one of them is true at a time.
	 */
	private boolean mIsShowHeight = false ;
	private boolean mIsShowWeight = false ;
    private boolean mIsShowBirth = false ;
	private boolean mIsShowGender = false ;
	/**
	 * Positions of the session's current values in the wheel lists, set as a side effect of
	 * initHeight, initWeight and initBirth. If a value falls outside its list's range, the index
	 * keeps its previous value, 0 on first use.
	 */
	private int mHeightIndex;
	private int mWeightIndex;
	private int mBirthIndex;
    /**
     * Current gender choice, defaulting to male. save sends "M" when this is true and "F"
     * otherwise.
     */
    private boolean isMale = true;
    /**
     * Localized labels shown in mTvGender. They are loaded in initData, so changeGender and
     * setGenderWheel depend on initData having run.
     */
    private String male;
    private String female;

    private ProfileDetailDao mProfileDetailDao;

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setting_person_edit_layout_fragment, container, false);
		return mRootView;
	}

    @Override
    protected void initView() {
        // The back button leaves at once when the shown values match the session; otherwise it
        // asks whether to save first.
        mTopTitleView.setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isModify()) {
                    LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
                    popFragment();
                } else {
                    exitAlert();
                }
            }
        });
        mTvName = (EditText)mRootView.findViewById(R.id.setting_person_edit_name);
        mTvSignature = (EditText)mRootView.findViewById(R.id.setting_person_edit_signature);
        mTvName.addTextChangedListener(nickWather);
        mTvSignature.addTextChangedListener(signWatcher);
        mTvGender = (TextView)mRootView.findViewById(R.id.setting_person_edit_gender);
        mHeightLayout = (ViewGroup) mRootView.findViewById(R.id.height_framelayout);
        mWeightLayout = (ViewGroup) mRootView.findViewById(R.id.weight_framelayout);
        mBirthLayout = (ViewGroup) mRootView.findViewById(R.id.birth_framelayout);
        mGenderLayout = (ViewGroup) mRootView.findViewById(R.id.gender_framelayout);

        mTvGender.setOnClickListener(this);
        mRootView.findViewById(R.id.setting_person_edit_height_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.setting_person_edit_weight_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.setting_person_edit_birth_layout).setOnClickListener(this);

        mWeightText = (TextView) mRootView.findViewById(R.id.setting_person_edit_weight);
        mHeightText = (TextView) mRootView.findViewById(R.id.setting_person_edit_height);
        mBirthText = (TextView) mRootView.findViewById(R.id.setting_person_edit_birth);
        mTvGender.setOnClickListener(this);
        // All four picker containers start hidden, and their open flags start false.
        closeAllWheels();

        mWvGender = (GpsWheelView) mRootView.findViewById(R.id.gender_wheel);
        String gmale = getResources().getString(R.string.male);
        String gfemale = getResources().getString(R.string.female);
        ArrayWheelAdapter genderAapter= new ArrayWheelAdapter(new String[] { gmale, gfemale });
        mWvGender.setAdapter(genderAapter);

        // The gender wheel holds exactly two labels, so whenever its current item differs from the
        // shown text, flipping isMale brings them back in line. For example, if male is shown and
        // the wheel is scrolled to female, changeGender switches the text to female.
        mWvGender.setScrollListener(new ScrollableView.OnScrollListener() {

            @Override
            public void onScroll(View view) {
                String value = mWvGender.getCurrentItemString();
                CharSequence genderValue = mTvGender.getText();
                if (!genderValue.equals(value)) {
                    changeGender();
                }
            }
        });
        // Index 0 is male. initData later moves the wheel to the session's gender through
        // setGenderWheel.
        mWvGender.setCurrentValueIndex(0);

        mWvHeight = (GpsWheelView) mRootView.findViewById(R.id.height_wheel);
        // initHeight must run before setCurrentValueIndex(mHeightIndex) below, because it is what
        // sets that index. The same order holds for weight and birth.
        ArrayWheelAdapter heightAapter= new ArrayWheelAdapter(initHeight(UserSession.getInstance().getHeight()));
        mWvHeight.setAdapter(heightAapter);

        mWvHeight.setScrollListener(new ScrollableView.OnScrollListener() {

            @Override
            public void onScroll(View view) {
                String value = mWvHeight.getCurrentItemString();
                mHeightText.setText(value);
            }
        });
        mWvHeight.setCurrentValueIndex(mHeightIndex);

		mWvWeight = (GpsWheelView) mRootView.findViewById(R.id.weight_wheel);
		ArrayWheelAdapter weightAapter= new ArrayWheelAdapter(initWeight(UserSession.getInstance().getWeight()));
		mWvWeight.setAdapter(weightAapter);

		mWvWeight.setScrollListener(new ScrollableView.OnScrollListener() {

			@Override
			public void onScroll(View view) {
				String value = mWvWeight.getCurrentItemString();
				mWeightText.setText(value);
			}
		});
		mWvWeight.setCurrentValueIndex(mWeightIndex);

		mWvBirth = (GpsWheelView) mRootView.findViewById(R.id.birth_wheel);
		ArrayWheelAdapter birthAdapter = new ArrayWheelAdapter(initBirth(UserSession.getInstance().getBirthday()));
		mWvBirth.setAdapter(birthAdapter) ;

		mWvBirth.setScrollListener(new ScrollableView.OnScrollListener() {

			@Override
			public void onScroll(View view) {
				String value = mWvBirth.getCurrentItemString();
				mBirthText.setText(value);
			}
		});
		mWvBirth.setCurrentValueIndex(mBirthIndex);

        mTopTitleView.setRightOnClickListener(this);
    }
	private void closeAllWheels() {
        turnHeightWheel(false);
        turnWeightWheel(false);
        turnBirthWheel(false);
        turnGenderWheel(false);
	}
    /**
     * Persists any object through the shared-preference DAO; save passes the request that has just
     * succeeded.
     */
    private <T> void setCache(T data) {
        //更新缓存
        mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        mProfileDetailDao.dataSave(data);
    }

	/**
	 * Integer.valueOf parses the height, weight and birth texts. These texts come either from
	 * wheel items or from session ints formatted with String.valueOf, so they hold decimal
	 * numbers.
	 */
	private void setSession(UserUpdateRequest data) {
		UserSession.getInstance().setNickname(data.getNickname());
		UserSession.getInstance().setHeight(Integer.valueOf(data.getHeight()));
		UserSession.getInstance().setWeight(Integer.valueOf(data.getWeight()));
		UserSession.getInstance().setBirthday(Integer.valueOf(data.getBirthday()));
        UserSession.getInstance().setSignature(data.getSignature());
        UserSession.getInstance().setGender(data.getGender());
	}

    @Override
    protected void initData() {
        male = getResources().getString(R.string.male);
        female = getResources().getString(R.string.female);
        mTvSignature.setText(UserSession.getInstance().getSignature());
        mTvName.setText(UserSession.getInstance().getNickname());
        mWeightText.setText(String.valueOf(UserSession.getInstance().getWeight()));
        mHeightText.setText(String.valueOf(UserSession.getInstance().getHeight()));
        mBirthText.setText(String.valueOf(UserSession.getInstance().getBirthday()));
        // A null gender leaves isMale at its default of true, and any value other than "M" counts
        // as female.
        if (null != UserSession.getInstance().getGender()) {
            if (UserSession.getInstance().getGender().equals("M")) {
                isMale = true; 
            } else {
                isMale = false;
            }
        }
        setGenderWheel();
    }

    private void setGenderWheel() {
        if (isMale) {
            mTvGender.setText(male);
            mWvGender.setCurrentValueIndex(0);
        } else {
            mTvGender.setText(female);
            mWvGender.setCurrentValueIndex(1);
        }
    }

    /**
     * Compares each shown text with the session value, formatted the same way initData formats it,
     * so a freshly opened screen reports no change. Gender counts only when the session holds "M"
     * or "F"; with any other stored gender, toggling it alone is not seen as a change.
     */
    private boolean isModify() {
        String signature = mTvSignature.getText().toString();
        String nickname = mTvName.getText().toString();
        String weight = mWeightText.getText().toString();
        String height = mHeightText.getText().toString();
        String birth = mBirthText.getText().toString();
        if (!signature.equals(UserSession.getInstance().getSignature())) {
            return true;
        } else if (!nickname.equals(UserSession.getInstance().getNickname())) {
            return true;
        } else if (!weight.equals(String.valueOf(UserSession.getInstance().getWeight()))) {
            return true;
        } else if (!height.equals(String.valueOf(UserSession.getInstance().getHeight()))) {
            return true;
        } else if (!birth.equals(String.valueOf(UserSession.getInstance().getBirthday()))) {
            return true;
        } else if ("M".equals(UserSession.getInstance().getGender())) {
            if (!isMale) {
                return true;
            }
        } else if ("F".equals(UserSession.getInstance().getGender())) {
            if (isMale) {
                return true;
            }
        }
        return false;
    }
    
    ActionDialog mExitDialog;
    /**
     * "Yes" hides the keyboard and saves, and save pops the fragment only on success; "no"
     * discards the edits by popping. The dialog is not cancelable, so the user must choose one of
     * the two.
     */
    private void exitAlert() {
        DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
        builder.setMessage(mWeakActivity.get().getResources().getString(R.string.setting_profile_issave));
        builder.setButtonIds(new int[] { R.string.yes, R.string.no });
        builder.setButtonColors(new int[] { R.color.button_text_bg });
        builder.setCancelable(false);
        builder.setButtonTexts(new String[] { mWeakActivity.get().getResources().getString(R.string.yes),
                mWeakActivity.get().getResources().getString(R.string.no) });

        builder.setButtonListener(R.string.yes, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                LocaleUtils.hideKeyboard(mWeakActivity.get(), null);
                save();
            }
        });
        builder.setButtonListener(R.string.no, new DialogBuilder.DialogButtonListener() {
            @Override
            public void onClick() {
                popFragment();
            }
        });
        mExitDialog = builder.build();
        mExitDialog.show();
    }

    /**
     * Flips between the two genders and updates the label; the wheel itself is not moved here.
     */
    private void changeGender() {
        isMale = !isMale;
        if (isMale) {
            mTvGender.setText(male);
            } else {
            mTvGender.setText(female);
            }
    }

    /**
     * Showing a wheel hides the keyboard and the other three containers and clears every flag
     * before setting its own, keeping at most one picker open. Hiding touches only this wheel's
     * own container. The height, weight and birth variants below follow the same scheme.
     */
    private void turnGenderWheel(boolean isShow) {
        if (isShow) {
            hiddenIme(mWvGender);
            mGenderLayout.setVisibility(View.VISIBLE);
            mHeightLayout.setVisibility(View.GONE);
            mWeightLayout.setVisibility(View.GONE);
            mBirthLayout.setVisibility(View.GONE);
            mIsShowGender = mIsShowHeight = mIsShowWeight = mIsShowBirth = false;
        } else {
            mGenderLayout.setVisibility(View.GONE);
        }
        this.mIsShowGender = isShow;
    }
	
	private void turnHeightWheel(boolean isShow) {
		if(isShow) {
            hiddenIme(mWvHeight);
			mHeightLayout.setVisibility(View.VISIBLE);
			mWeightLayout.setVisibility(View.GONE);
            mBirthLayout.setVisibility(View.GONE);
            mGenderLayout.setVisibility(View.GONE);
			mIsShowGender = mIsShowHeight = mIsShowWeight = mIsShowBirth = false;
		} else {
			mHeightLayout.setVisibility(View.GONE);
		}
		this.mIsShowHeight = isShow;
	}

	private void turnWeightWheel(boolean isShow) {
		if(isShow) {
            hiddenIme(mWvWeight);
			mWeightLayout.setVisibility(View.VISIBLE);
			mHeightLayout.setVisibility(View.GONE);
            mBirthLayout.setVisibility(View.GONE);
            mGenderLayout.setVisibility(View.GONE);
			mIsShowGender = mIsShowHeight = mIsShowWeight = mIsShowBirth = false;
		} else {
			mWeightLayout.setVisibility(View.GONE);
		}
		this.mIsShowWeight = isShow;
	}
	
	private void turnBirthWheel(boolean isShow) {
		if(isShow) {
            hiddenIme(mWvBirth);
            mBirthLayout.setVisibility(View.VISIBLE);
			mWeightLayout.setVisibility(View.GONE);
			mHeightLayout.setVisibility(View.GONE);
            mGenderLayout.setVisibility(View.GONE);
			mIsShowGender = mIsShowHeight = mIsShowWeight = mIsShowBirth = false;
		} else {
			mBirthLayout.setVisibility(View.GONE);
		}
		this.mIsShowBirth = isShow;
	}
	/**
	 * Builds 100 entries for 100 to 199. For example, a height of 175 gives index 75.
	 */
	private String[] initHeight(int height) {
		String[] items = new String[100];
		for (int i = 0; i < items.length; i++) {
			if (i + 100 == height) {
				mHeightIndex = i;
			}

			items[i] = String.valueOf(i + 100);
		}
		return items;
	}
	/**
	 * Builds 160 entries for 40 to 199. For example, a weight of 70 gives index 30.
	 */
	private String[] initWeight(int weight) {
		String[] items = new String[160];
		for(int i = 0; i < items.length; i++) {
			if (i + 40 == weight) {
				mWeightIndex = i;
			}
			items[i] = String.valueOf(i + 40);
		}
		return items;
	}
	/**
	 * Builds 120 entries for 1895 to 2014. For example, the year 1990 gives index 95.
	 */
	private String[] initBirth(int year) {
		String[] items = new String[120];
		for(int i = 0; i < items.length; i++) {
			if (i +1895 == year) {
				mBirthIndex = i;
			}
			items[i] = String.valueOf(i + 1895);
		}
		return items;
	}

	private void hiddenIme() {
	}

	/**
	 * Hides the soft keyboard through the signature field's window.
	 */
	private void hiddenIme(View view) {
		LocaleUtils.hideKeyboard(mWeakActivity.get(), mTvSignature);
	}
	/**
	 * Reads everything from the shown texts, so wheel picks reach the request only through the
	 * text views their scroll listeners update.
	 */
	private void save() {
		final UserUpdateRequest request = new UserUpdateRequest();
		request.setNickname(mTvName.getText().toString());
		request.setSignature(mTvSignature.getText().toString());
		request.setWeight(mWeightText.getText().toString());
		request.setHeight(mHeightText.getText().toString());
		request.setBirthday(mBirthText.getText().toString());
        if(isMale) {
            request.setGender("M");
        } else {
            request.setGender("F");
        }
			
		// On success, the cache and then the session are updated before popping, so later reads
		// see the saved values. On error, the base class reports the request's error resource;
		// local state is unchanged and the fragment stays open.
		mCommonService.excute(request, new TypeToken<SimpleData>() {},
				new UICallbackListener(this) {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void handleSuccess(Object data) {
                        showSaveSuccess((SimpleData)data);
                    }

                    public void showSaveSuccess(SimpleData data) {
                        new ToastDialogBuilder(getActivity())
                                .setType(ToastType.SUCCESS)
                                .setMessage(getResources().getString(R.string.save_success)).build()
                                .show();
                        setCache(request);
                        setSession(request);
                        popFragment();
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						defaultHandleError(errorCode, request.getErrorRes());
					}
				});
	}

	@Override
	public void onClick(View v) {
		// A row click opens its wheel if closed and closes it if open. The title's right button
		// saves directly, without the prompt.
		switch (v.getId()) {
            case R.id.setting_person_edit_height_layout :{
                turnHeightWheel(mIsShowHeight?false:true);
                break;
            }
            case R.id.setting_person_edit_weight_layout:{
                turnWeightWheel(mIsShowWeight?false:true);
                break;
            }
            case R.id.setting_person_edit_birth_layout: {
                turnBirthWheel(mIsShowBirth?false:true);
                break;
            }
            case R.id.setting_person_edit_gender:{
                turnGenderWheel(mIsShowGender?false:true);
                break;
            }
            case R.id.top_title_right_layout: {
                LocaleUtils.hideKeyboard(mWeakActivity.get(), v);
                save();
                break;
            }
            default:
            break;
		}

	}
    /**
     * Caps the nickname at a weighted length of 20: ASCII letters and digits count 1 and any other
     * char counts 2. For example, 10 CJK characters (20) pass, but an 11th (22) triggers the trim.
     */
    private TextWatcher nickWather = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = mTvName.getSelectionStart();
            selectionEnd = mTvName.getSelectionEnd();
            int size = 0;
            for (int i = 0; i <s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9')) {
                    size++;
                } else {
                    size += 2;
                }
            }
            final int MAX_SIZE = 20;
            if(size > MAX_SIZE){
                // Removes the code point just before the cursor plus any selected text.
                // Character.codePointBefore keeps a surrogate pair together, so a two-char emoji
                // is removed whole. The trimmed text is then written back, and the cursor is put
                // at the offset saved before the deletion.
                s.delete(selectionStart - Character.charCount(Character.codePointBefore(s, selectionStart)), selectionEnd);
                int tempSelection = selectionStart;
                mTvName.setText(s);
                mTvName.setSelection(tempSelection);



            }


        }
    };
    /**
     * Same weighting as nickWather, with a limit of 30: for example, 30 ASCII letters or 15 other
     * characters fill it.
     */
    private TextWatcher signWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = mTvSignature.getSelectionStart();
            selectionEnd = mTvSignature.getSelectionEnd();
            int size = 0;
            for (int i = 0; i <s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9')) {
                    size++;
                } else {
                    size += 2;
                }
            }
            final int MAX_SIZE = 30;
            if(size > MAX_SIZE){
                s.delete(selectionStart - Character.charCount(Character.codePointBefore(s, selectionStart)), selectionEnd);
                int tempSelection = selectionStart;
                mTvSignature.setText(s);
                mTvSignature.setSelection(tempSelection);
            }


        }
    };



}
