/*
 * Collects the settings for a new class: a class type from a radio group, and start and end times
 * from two TimePickerFragment dialogs. Tapping the select-date button calls
 * CheckEnableOpenClassApi behind a progress HUD. Only on success does it open
 * SelectStartingDateActivity with class_type, begin_time and end_time extras, which are built from
 * the hour and minute fields at that moment. Failures, errors and timeouts pop the HUD and show a
 * toast instead. The time fields start from the current clock and are overwritten by the picker
 * callbacks.
 */
package com.lorrotec.coach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.activity.SelectStartingDateActivity;
import com.lorrotec.coach.common.BaseFragnemt;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.LogManager;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.CheckEnableOpenClassApi;
import com.lorrotec.coach.widget.NumericWheelAdapter;
import com.lorrotec.coach.widget.OnWheelChangedListener;
import com.lorrotec.coach.widget.WheelView;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Calendar;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

/**
 * 排课表
 */
public class CurriculumFragment extends BaseFragnemt implements View.OnClickListener ,OnWheelChangedListener, RadioGroup.OnCheckedChangeListener,BaseRestApi.BaseRestApiListener,View.OnTouchListener{

	@InjectView(id = R.id.radio)
	private RadioButton mRadioButton;
	
	@InjectView(id = R.id.radioGroup)
	private RadioGroup mRadioGroup;
	
	@InjectView(click = true, id = R.id.select_date)
	private Button mBtSelectDate;
	
	@InjectView(id = R.id.start_hour)
	private TextView mStartHour;
        
	@InjectView(id = R.id.start_minute)
	private TextView mStartMinute;
	
	@InjectView(id = R.id.end_hour)
	private TextView mEndHour;
        
	@InjectView(id = R.id.end_minute)
	private TextView mEndMinute;
	
	@InjectView(id =R.id.c_scollview)
	private ScrollView scrollView;
	
	private String days;
	private String current_month;
	private String curYear;
	private String curDay;
	private String begin_time;
	private String end_time;
	/**
	 * Hours and minutes are kept as plain decimal strings with no zero padding, so 9 hours and 5
	 * minutes become "9:5".
	 */
	private String curHours;
	private String curMinutes;
	private String endHour;
	private String endMinutes;
	
	private TimePickerFragment mStartFragment;
	private TimePickerFragment mEndFragment;
	private NumericWheelAdapter dayAdapter;
	
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	
	private CheckEnableOpenClassApi enableOpenClassApi;
	
	/**
	 * Class type from 1 to 4, taken from the checked radio button; it becomes 1 as soon as setup
	 * checks the first button.
	 */
	private int class_type;

	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_curriculum, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initDate();
		
		// The listener is registered before check() so that the initial check runs
		// onCheckedChanged and sets class_type.
		mRadioGroup.setOnCheckedChangeListener(this);
		mRadioGroup.check(mRadioButton.getId());
		
		// Created once and reused for every button tap; its listener is attached only on click,
		// and onDestroy relies on this field being non-null.
		enableOpenClassApi = new CheckEnableOpenClassApi();
	}

	@Override
	public void onDestroy() {
		enableOpenClassApi.setListener(null);
		super.onDestroy();
	}

	private void initDate() {
		// Start and end each get their own picker, and each dismiss callback writes only its own
		// pair of strings and labels.
		mStartFragment = new TimePickerFragment();
		mStartFragment.setOnTimePickerDismissListener(new TimePickerFragment.OnTimePickerDismissListener() {
			@Override
			public void getTime(int hourOfDay, int minute) {
				curHours = "" + hourOfDay;
				curMinutes = "" + minute;
				mStartHour.setText(curHours);
				mStartMinute.setText(curMinutes);
			}
		});
		this.mEndFragment = new TimePickerFragment();
		mEndFragment.setOnTimePickerDismissListener(new TimePickerFragment.OnTimePickerDismissListener() {
			@Override
			public void getTime(int hourOfDay, int minute) {
				endHour = "" + hourOfDay;
				endMinutes = "" + minute;
				mEndHour.setText(endHour);
				mEndMinute.setText(endMinutes);
			}
		});
		// Calendar.MONTH is zero-based, so current_month holds 0 to 11; in March it holds 2, and
		// getMaxDay(2+1) returns 31.
		Calendar c = Calendar.getInstance();
		this.curYear = (""+c.get(Calendar.YEAR));
		this.current_month = (""+c.get(Calendar.MONTH));
		this.curDay = (""+c.get(Calendar.DAY_OF_MONTH));
		this.curHours = ("" + c.get(Calendar.HOUR_OF_DAY));
		this.curMinutes = ("" + c.get(Calendar.MINUTE));
		this.endHour = ("" + c.get(Calendar.HOUR_OF_DAY));
		this.endMinutes = ("" + c.get(Calendar.MINUTE));
		this.dayAdapter = new NumericWheelAdapter(1, getMaxDay(Integer.parseInt(current_month)+1));
		mStartHour.setText(curHours);
		mStartMinute.setText(curMinutes);
		// The end labels use the start values, which equal endHour and endMinutes here because
		// both pairs came from the same Calendar reading.
		mEndHour.setText(curHours);
		mEndMinute.setText(curMinutes);
		mStartHour.setOnClickListener(this);
		mStartMinute.setOnClickListener(this);
		mEndHour.setOnClickListener(this);
		mEndMinute.setOnClickListener(this);
		days = new StringBuilder(curYear).append("-").append(current_month)
				.append("-").append(Integer.parseInt(this.curDay) - 1).toString();
		begin_time =new StringBuilder(curHours)
				.append(":").append(curMinutes).toString();
		end_time = new StringBuilder(endHour)
				.append(":").append(endMinutes).toString();
		LogManager.d("days="+days);
		LogManager.d("begin_time="+begin_time);
		LogManager.d("end_time="+end_time);
	}

	/**
	 * Takes a month from 1 to 12. February always gives 28 whatever the year, and any value not in
	 * the 31-day list, including values out of range, gives 30.
	 */
	public int getMaxDay(int month) {
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
			return 31;
		if (month == 2) {
			return 28;
		}
		return 30;
	}

	@Override
	public void onClick(View v) {
		// One HUD is pushed per tap, and the listener is attached just before the call so that the
		// response reaches this fragment.
		if(v == mBtSelectDate){
			mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载中...", true, false, null));
			enableOpenClassApi.setListener(this);
			enableOpenClassApi.call();
		}else if(v == this.mStartHour) {
			// The hour and minute labels open the same picker, so either tap edits the whole start
			// time; the tag names the fragment in the FragmentManager.
			this.mStartFragment.show(getFragmentManager(),"mStartFragment");
        } else if(v == this.mStartMinute) {
        	this.mStartFragment.show(getFragmentManager(),"mStartFragment");
        }else if(v == this.mEndHour) {
        	this.mEndFragment.show(getFragmentManager(),"mEndFragment");
        } else if(v == this.mEndMinute) {
        	this.mEndFragment.show(getFragmentManager(),"mEndFragment");
        }
		
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the four radio ids to types 1 to 4; any other id leaves class_type unchanged.
		if(checkedId == R.id.radio){
			class_type = 1;
		}else if(checkedId == R.id.radio1){
			class_type = 2;
		}else if(checkedId == R.id.radio2){
			class_type = 3;
		}else if(checkedId == R.id.radio3){
			class_type = 4;
		}
	}
	private void dismissDialog() {
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissDialog();
				// Times are rebuilt here rather than reused from initDate, so picker choices made
				// after setup reach the next activity.
				begin_time =new StringBuilder(curHours)
						.append(":").append(curMinutes).toString();
				end_time = new StringBuilder(endHour)
						.append(":").append(endMinutes).toString();
				Intent intent = new Intent(getActivity(),SelectStartingDateActivity.class);
				intent.putExtra("class_type",class_type);
				intent.putExtra("begin_time", begin_time);
				intent.putExtra("end_time",end_time);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, final String message) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissDialog();
				ToastManager.manager.show(getActivity(), message);
			}
		});
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts become failures with no code and a localized message, so the HUD is
		// popped in the same way.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_exception_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so the view handles it as usual.
		return false;
	}
}
