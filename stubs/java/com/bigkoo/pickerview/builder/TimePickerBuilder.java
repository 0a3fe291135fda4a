// Stand-in for Android-PickerView's com.bigkoo.pickerview.builder.TimePickerBuilder: only the members this app calls.
// build() makes a plain AlertDialog with the framework DatePicker and/or TimePicker instead of wheels;
// the wheel look settings (title size, labels, centre label, dialog style) are accepted and not kept.
package com.bigkoo.pickerview.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private boolean[] mType = new boolean[]{true, true, true, false, false, false};
    private String mCancelText;
    private String mSubmitText;
    private String mTitleText;
    private boolean mOutSideCancelable = true;
    private int mBgColor;
    private Calendar mDate;
    private Calendar mStartDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        mType = type;
        return this;
    }

    public TimePickerBuilder setCancelText(String textContentCancel) {
        mCancelText = textContentCancel;
        return this;
    }

    public TimePickerBuilder setSubmitText(String textContentConfirm) {
        mSubmitText = textContentConfirm;
        return this;
    }

    public TimePickerBuilder setTitleSize(int textSizeTitle) {
        return this;
    }

    public TimePickerBuilder setTitleText(String textContentTitle) {
        mTitleText = textContentTitle;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        mOutSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setBgColor(int bgColorWheel) {
        mBgColor = bgColorWheel;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mDate = date;
        return this;
    }

    /**
     * endDate is dropped here, so later dates stay pickable; Android-PickerView keeps its wheels
     * inside both ends.
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mStartDate = startDate;
        return this;
    }

    public TimePickerBuilder setLabel(String label_year, String label_month, String label_day,
                                      String label_hours, String label_mins, String label_seconds) {
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerView build() {
        final Calendar selected = Calendar.getInstance();
        if (mDate != null) {
            selected.setTimeInMillis(mDate.getTimeInMillis());
        }
        if (mStartDate != null && selected.before(mStartDate)) {
            selected.setTimeInMillis(mStartDate.getTimeInMillis());
        }
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(mBgColor);
        final DatePicker datePicker = mType[0] || mType[1] || mType[2] ? new DatePicker(mContext) : null;
        if (datePicker != null) {
            if (mStartDate != null) {
                datePicker.setMinDate(mStartDate.getTimeInMillis());
            }
            datePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                    selected.get(Calendar.DAY_OF_MONTH));
            layout.addView(datePicker);
        }
        final TimePicker timePicker = mType[3] || mType[4] ? new TimePicker(mContext) : null;
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            timePicker.setHour(selected.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(selected.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitleText)
                .setView(layout)
                .setNegativeButton(mCancelText, null)
                .setPositiveButton(mSubmitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (datePicker != null) {
                            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (timePicker != null) {
                            selected.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                            selected.set(Calendar.MINUTE, timePicker.getMinute());
                        }
                        // The seconds flag, mType[5], is never read, and seconds are always set to
                        // 0; Android-PickerView can show a seconds wheel.
                        selected.set(Calendar.SECOND, 0);
                        selected.set(Calendar.MILLISECOND, 0);
                        mListener.onTimeSelect(selected.getTime(), null);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(mOutSideCancelable);
        return new TimePickerView(dialog);
    }
}
