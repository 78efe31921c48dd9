/*
 * Modal birth-date picker built from three spinners. The month and year choices are filled when
 * the dialog is created, and picking either one rebuilds the day list so it matches that month's
 * length. Done runs an 18-year age check and, only if it passes, hands year, month and day to the
 * listener before closing. Cancel and the cross just close. One Calendar is shared by the year
 * list and the day-count helper, so what it holds depends on call order.
 */
package com.app.pooligos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pooligos.R;
import com.app.pooligos.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class DateOfBirthDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Kept in Calendar order, so a spinner position is directly the 0-based Calendar month.
     */
    String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    ArrayList<String> days = new ArrayList<String>();
    ArrayAdapter<String> daysAdaptor, yearAdaptor, monthAdaptor;
    String[] years;
    Context context;
    private OnDateOfBirthSelectionListener listener;
    private ImageView imgCross;
    private TextView tvCancel, tvDone;
    /**
     * Set to now in the constructor; getDaysInMonth overwrites its year and month, so it holds
     * today's year only until the first month or year selection.
     */
    private Calendar calendar;
    LinearLayout parent;
    Spinner spinnerDay, spinnerMonth, spinnerYear;

    public interface OnDateOfBirthSelectionListener {
        void onDateOfBirthSelected(int year, int month, int day);

    }

    public DateOfBirthDialog(Context context, OnDateOfBirthSelectionListener listener) {
        super(context, R.style.DobDialogTheme);
        this.context = context;
        this.listener = listener;
        calendar=Calendar.getInstance();

    }

    /**
     * Reads all three spinners, so onCreate must have run and onItemSelected must have filled the
     * day spinner. Only the year exactly 18 before the current one needs a month and day check,
     * because the year list never offers a later year. Example: on day 10 of month 3, picking that
     * year with month 4, or with month 3 and day 11, fails and shows a snackbar; month 3, day 10
     * passes.
     */
    public boolean isAgeValid(){
        int year= Integer.parseInt((String) spinnerYear.getSelectedItem());
        // Both sides of the comparison are shifted to 1–12, so January is 1 here.
        int monthOfYear=spinnerMonth.getSelectedItemPosition()+1;
        int dayOfMonth=Integer.parseInt((String) spinnerDay.getSelectedItem());
        Calendar now = Calendar.getInstance();
        boolean isOk = true;
        if (now.get(Calendar.YEAR) - 18 == year) {
            if (monthOfYear > now.get(Calendar.MONTH) + 1
                    || (monthOfYear == now.get(Calendar.MONTH) + 1 && dayOfMonth > now.get(Calendar.DAY_OF_MONTH))) {
                ToastUtil.showShortSnackBar(parent, "Age should not be less than 18 years.");
                isOk = false;
            }
        }
        return isOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dob);
        setViews();

    }

    private void setViews() {
        imgCross = (ImageView) findViewById(R.id.imgCross);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDone = (TextView) findViewById(R.id.tvDone);
        parent=(LinearLayout)findViewById(R.id.parent);
        spinnerDay = (Spinner) findViewById(R.id.spinnerDay);
        spinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
        spinnerYear = (Spinner) findViewById(R.id.spinnerYear);
        tvDone.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        imgCross.setOnClickListener(this);
        monthAdaptor = new ArrayAdapter<String>(context, R.layout.textview_layout_spiner_dob, monthNames);
        monthAdaptor
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(monthAdaptor);

        // Must run before any getDaysInMonth call, because it reads the year from the shared
        // calendar, which that method changes.
        years = getYearsArray();
        yearAdaptor = new ArrayAdapter<String>(context, R.layout.textview_layout_spiner_dob, years);
        yearAdaptor
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(yearAdaptor);

        // Both spinners feed onItemSelected, which is the only place the day spinner gets an
        // adapter.
        spinnerMonth.setOnItemSelectedListener(this);
        spinnerYear.setOnItemSelectedListener(this);

    }


    /**
     * Returns the day numbers "1" up to the month's length as strings. The month is 0-based, so
     * month 1 (February) gives 29 entries in a leap year and 28 otherwise, and month 3 (April)
     * gives 30.
     */
    private ArrayList<String> getDaysInMonth(int month,int year){

        // Start from the first day so changing the month cannot roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);

        int totalDays= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> days=new ArrayList<String>(totalDays);
        for(int i=1;i<=totalDays;i++){
            days.add(i+"");
            Log.e("day=",days.get(i-1)+"");
        }
        return days;
    }

    /**
     * Builds sixty year labels counting down from the current year minus 18. With current year Y,
     * index 0 is Y-18 and index 59 is Y-77, so no younger birth year can be chosen.
     */
    private String[] getYearsArray(){
       String years[]=new String[60];
        int years_start=calendar.get(Calendar.YEAR);

        for(int i=0;i<60;i++){
            years[i]=(years_start-18-i)+"";
            Log.e("year=",years[i]+"");
        }
        return years;
     }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvDone:
                if (isAgeValid()) {
                    // Passes the 0-based spinner position as the month (January is 0), unlike the
                    // 1-based value isAgeValid compares. If the check fails, the dialog stays
                    // open.
                    listener.onDateOfBirthSelected(Integer.parseInt((String) spinnerYear.getSelectedItem()), spinnerMonth.getSelectedItemPosition(), Integer.parseInt((String) spinnerDay.getSelectedItem()));
                    dismiss();
                }
                break;
            case R.id.imgCross:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        // A month change uses the newly picked position i. A year change re-reads the current
        // month, since February's length depends on the year.
        if (((Spinner) parent).getId() == R.id.spinnerMonth) {
            // Empties the list behind the old day adapter before a fresh list and adapter replace
            // it.
            days.clear();
            days = getDaysInMonth(i, Integer.parseInt((String) spinnerYear.getSelectedItem()));
            daysAdaptor = new ArrayAdapter<String>(context, R.layout.textview_layout_spiner_dob, days);
            daysAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDay.setAdapter(daysAdaptor);

        } else if (((Spinner) parent).getId() == R.id.spinnerYear) {
            days.clear();
            days = getDaysInMonth(spinnerMonth.getSelectedItemPosition(), Integer.parseInt((String) spinnerYear.getSelectedItem()));
            daysAdaptor = new ArrayAdapter<String>(context, R.layout.textview_layout_spiner_dob, days);
            daysAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDay.setAdapter(daysAdaptor);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


}
