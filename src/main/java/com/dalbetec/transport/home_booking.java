/*
 * Lets the user pick a departure city, a destination city and a travel date, then opens the bus
 * list with those choices. City names are read from the preference helper inherited from the base
 * activity; for each side this screen only stores a city key and launches CityListActivity. The
 * date comes from the Today or Tomorrow buttons or a date picker and is kept as text in whenText,
 * with dayNameText and travellingDateText showing the weekday and a combined label. Search
 * validates all three before starting BustListActivity, and on creation a dialog offers to request
 * SMS and phone-call permissions when either is missing.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


import com.google.android.material.snackbar.Snackbar;
import com.dalbetec.transport.components.AppUpdateDialog;
import com.dalbetec.transport.components.MyFontButton;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.components.MyFontTextViewMedium;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class home_booking extends base.BaseActivity implements DatePickerDialog.OnDateSetListener {
    private AppUpdateDialog updateDialog;
    private MyFontButton btnToday;
    private MyFontButton btnTomorrow;
    private MyFontButton btnSearch;
    private LinearLayout openDatePickerLayout;
    private MyFontTextView whenText;
    private MyFontTextView dayNameText;
    private MyFontTextViewMedium travellingDateText;
    private Calendar calendar;
    private MyFontTextView fromCityText;
    private MyFontTextView toCityText;
    private RelativeLayout fromElementLayout, toElementLayout;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it with the
     * returned requestCode.
     */
    int permissionRequestCode = 1;
    /**
     * Both are requested together from the dialog even when only one is missing.
     */
    String[] permissionList = new String[]{
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Negative just closes the dialog; positive asks the system for both permissions and closes
     * it, and it is dismissed again when the result arrives.
     */
    private void showUpdateDialog() {
        updateDialog = new AppUpdateDialog(this, getResources().getString(R.string.text_update_app), getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update)) {
            @Override
            public void onNegativeButtonClick() {
                updateDialog.dismiss();
            }

            @Override
            public void onPositiveButtonClick() {
                ActivityCompat.requestPermissions(home_booking.this, permissionList, permissionRequestCode);
                updateDialog.dismiss();
            }
        };
        updateDialog.show();
    }

    private void checkPermissions() {

        // Either permission missing is enough to show the dialog; with both granted nothing
        // appears.
        if ((ContextCompat.checkSelfPermission(home_booking.this, Manifest.permission.RECEIVE_SMS)) != PackageManager.PERMISSION_GRANTED ||
                (ContextCompat.checkSelfPermission(home_booking.this, Manifest.permission.CALL_PHONE)) != PackageManager.PERMISSION_GRANTED) {
            showUpdateDialog();
        }
    }

    /**
     * Resolves a string resource id from its name at runtime, so a weekday name such as "Monday"
     * maps to the string resource of that name; getIdentifier returns 0 when no resource has that
     * name.
     */
    public static int getStringResId(Context context, @NonNull String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());

    }

    @Override
    public void onToolbarBackPressed() {
        // Opens the drawer activity without finishing this one, so this screen stays beneath it on
        // the back stack.
        startActivity(new Intent(this, MainDrawerActivity.class));
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onAdminDeclined() {

    }

    /**
     * Today's date as yyyy-MM-dd, computed in a fixed GMT+3 zone rather than the device zone.
     */
    public String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date todayDate = new java.util.Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        return dateFormat.format(todayDate);
    }

    /**
     * Formats today in the device's default zone, parses that text back to get local midnight,
     * then adds one calendar day, so Calendar handles rollovers: the last day of a month yields
     * the first of the next. ParseException is declared because parse declares it.
     */
    public String getTomorrowDate() throws ParseException {

        SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date myDate = new Date();
        String today = date_formatter.format(myDate);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(today));
        cal.add(Calendar.DATE, 1);

        String newDate = sdf.format(cal.getTime());


        System.out.println("Date increase by one.." + newDate);

        return newDate;
    }

    @SuppressLint("ResourceAsColor")
    protected boolean validateInputs() {

        // Serves only as a flag: every branch assigns the same message, and each Snackbar picks
        // its own text.
        String errorMsg = null;

        // Checks stop at the first failure, in the order from city, to city, date, so one field at
        // most turns red per attempt.
        if (TextUtils.isEmpty(preferenceHelper.getFromCity())) {
            errorMsg = getString(R.string.msg_please_enter_valid_city);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_enter_valid_city), Snackbar.LENGTH_LONG).show();
            fromElementLayout.setBackgroundColor(getResources().getColor(R.color.color_app_red));

        } else if (TextUtils.isEmpty(preferenceHelper.getToCity())) {
            errorMsg = getString(R.string.msg_please_enter_valid_city);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_enter_valid_tocity), Snackbar.LENGTH_LONG).show();
            toElementLayout.setBackgroundColor(getResources().getColor(R.color.color_app_red));
        } else if (TextUtils.isEmpty(whenText.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_please_enter_valid_city);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_select_date), Snackbar.LENGTH_LONG).show();
            travellingDateText.setBackgroundColor(getResources().getColor(R.color.color_app_red));
        }

        return TextUtils.isEmpty(errorMsg);
    }

    public void showDatePicker() {
        // The activity itself is the listener, so its onDateSet handles the choice; the dialog
        // opens on today's date in the device zone.
        DatePickerDialog datePickerDialog = new DatePickerDialog(home_booking.this, this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Like the toolbar back, this neither calls super nor finishes, so Back always opens the
        // drawer activity on top.
        startActivity(new Intent(this, MainDrawerActivity.class));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnToday:


                // "EEEE" uses the default locale, so the weekday text depends on the device
                // language and has to match a string resource name for the lookup to succeed.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                Date date = new Date();
                String dayNameTemp = simpleDateFormat.format(date);
                Log.d(dayNameTemp, dayNameTemp);
                // This first text is replaced below; dayNameText is set first because the combined
                // label reads it back, giving "<travelling date label> : <weekday> : yyyy-MM-dd".
                travellingDateText.setText(getStringResId(this, dayNameTemp));
                whenText.setText(getTodayDate());
                dayNameText.setText(getStringResId(this, dayNameTemp));

                travellingDateText.setText(getResources().getString(R.string.travelling_date) + " : " + dayNameText.getText() + " : " + getTodayDate());

                break;

            case R.id.btnTommorrow:
                // The weekday comes from the current time plus one day in the device zone, while
                // the date text comes from getTomorrowDate.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                Date d = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.add(Calendar.DATE, 1);
                String tomorrow = sdf.format(cal.getTime());
                dayNameText.setText(getStringResId(this, tomorrow));

                try {
                    travellingDateText.setText(getResources().getString(R.string.travelling_date) + " : " + dayNameText.getText() + " :  " + getTomorrowDate());
                    // White clears the red left by a failed validation; both tries reset it so one
                    // failed parse alone doesn't leave it red.
                    travellingDateText.setBackgroundColor(getResources().getColor(R.color.color_white));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    whenText.setText(getTomorrowDate());
                    travellingDateText.setBackgroundColor(getResources().getColor(R.color.color_white));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;


            case R.id.btnSearch:
                // The date and day name go as CharSequence extras taken from getText, while the
                // city values are whatever the preference helper returns.
                if (validateInputs()) {
                    Intent intent1 = new Intent(home_booking.this, BustListActivity.class);
                    intent1.putExtra("fromCity", preferenceHelper.getFromCity());
                    intent1.putExtra("toCity", preferenceHelper.getToCity());
                    intent1.putExtra("pickUp", preferenceHelper.getPickUp());
                    intent1.putExtra("date", whenText.getText());
                    intent1.putExtra("dayName", dayNameText.getText());
                    startActivity(intent1);
                }

                break;


            case R.id.lnOpenDatePicker:
                showDatePicker();
                break;

            case R.id.fromElement:
                // Key "0" marks the from side and "1" the to side; it is saved in preferences and
                // also sent as the cityKey extra.
                preferenceHelper.setCityKey("0");
                intent = new Intent(home_booking.this, CityListActivity.class);
                intent.putExtra("cityKey", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;

            case R.id.toElement:
                preferenceHelper.setCityKey("1");
                intent = new Intent(home_booking.this, CityListActivity.class);
                intent.putExtra("cityKey", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;

        }
    }

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_booking);

        travellingDateText = findViewById(R.id.tvwhentoGo);

        // Runs during onCreate, so the permission dialog can appear as soon as the screen first
        // shows.
        checkPermissions();
        btnToday = findViewById(R.id.btnToday);
        btnToday.setOnClickListener(this);

        btnTomorrow = findViewById(R.id.btnTommorrow);
        btnTomorrow.setOnClickListener(this);

        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        openDatePickerLayout = findViewById(R.id.lnOpenDatePicker);
        openDatePickerLayout.setOnClickListener(this);


        whenText = findViewById(R.id.tvwhen);
        dayNameText = findViewById(R.id.tvDayName);
        fromCityText = findViewById(R.id.from_city);
        toCityText = findViewById(R.id.to_city);

        fromElementLayout = findViewById(R.id.fromElement);
        fromElementLayout.setOnClickListener(this);

        toElementLayout = findViewById(R.id.toElement);
        toElementLayout.setOnClickListener(this);


        // Labels are built once here from the saved cities and change only when onCreate runs
        // again.
        fromCityText.setText(getResources().getString(R.string.fromCityDetail) + "  : " + preferenceHelper.getFromCity());
        toCityText.setText(getResources().getString(R.string.toCityDetail) + "  : " + preferenceHelper.getToCity());
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.booking_bus));
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));

        // The stored spelling is rewritten after the from label above was built, so this pass
        // still shows the value read before the rewrite.
        if (preferenceHelper.getFromCity().equals("Wajale")) {
            preferenceHelper.setFromCity("Wajaale");

        }
    }
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // The picker's month is zero-based, hence +1, and nothing is zero-padded: day 5 of month
        // index 2 gives "<year>-3-5", unlike the padded yyyy-MM-dd the buttons produce.
        String selectDate = year + "-" + (month + 1) + "-" + day;
        whenText.setText(selectDate);
        travellingDateText.setText(getResources().getString(R.string.travelling_date) + " : " + selectDate);
        Calendar selectedDay = Calendar.getInstance();
        // Calendar.set takes the zero-based month as given, so the weekday matches the date
        // actually picked.
        selectedDay.set(year, month, day);
        dayNameText.setText(getStringResId(this, new SimpleDateFormat("EEEE").format(selectedDay.getTime())));


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a refusal is not asked again here: the dialog asks at the screen's next start
        updateDialog.dismiss();
    }
}
