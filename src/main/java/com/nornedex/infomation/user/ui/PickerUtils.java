package com.nornedex.infomation.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.nornedex.infomation.user.entity.RegionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The pickers of the profile screen: gender (a single-choice list), birthday (a date picker) and
 * region (a province list, then that province's city list). Each reports the pick through its
 * listener; a cancelled picker reports nothing.
 */
public class PickerUtils {

    /** The birthday text format, both read from the label and handed to the listener. */
    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

    public interface GenderListener {
        void onGenderSelected(int genderIndex);
    }

    public interface BirthdayListener {
        void onBirthdaySelected(String birthday);
    }

    public interface RegionListener {
        /**
         * provinceCode and cityCode are the names shown for the region; provinceIndex and
         * cityIndex are their positions in the region list.
         */
        void onRegionSelected(String provinceCode, String cityCode, int provinceIndex, int cityIndex);
    }

    /**
     * selectedIndex is checked in the list; -1 checks nothing.
     */
    public static void showGenderPicker(Activity activity, List<String> genderList, int selectedIndex,
                                        final GenderListener listener) {
        String[] items = genderList.toArray(new String[genderList.size()]);
        new AlertDialog.Builder(activity)
                .setTitle("选择性别")
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onGenderSelected(which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * current is the shown birthday (yyyy-MM-dd); an empty or unreadable one starts the picker on
     * today. No date after today can be picked.
     */
    public static void showBirthdayPicker(Activity activity, String current, final BirthdayListener listener) {
        final Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();
        if (!TextUtils.isEmpty(current)) {
            try {
                calendar.setTime(new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.CHINA).parse(current.trim()));
            } catch (ParseException e) {
                calendar.setTimeInMillis(today);
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onBirthdaySelected(
                            new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.CHINA).format(picked.getTime()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(today);
        dialog.show();
    }

    /**
     * current is the shown region ("province city"); the province and city it names are checked
     * in the lists. Picking a province opens its city list; picking a city reports both. A
     * province without cities is reported with an empty city and city index -1.
     */
    public static void showRegionPicker(final Activity activity, final ArrayList<RegionInfo> regions,
                                        String current, final RegionListener listener) {
        String currentProvince = "";
        String currentCity = "";
        if (!TextUtils.isEmpty(current)) {
            String[] parts = current.trim().split("\\s+", 2);
            currentProvince = parts[0];
            currentCity = parts.length > 1 ? parts[1] : "";
        }

        String[] provinces = new String[regions.size()];
        int checkedProvince = -1;
        for (int i = 0; i < regions.size(); i++) {
            provinces[i] = regions.get(i).name;
            if (provinces[i] != null && provinces[i].equals(currentProvince)) {
                checkedProvince = i;
            }
        }

        final String shownCity = currentCity;
        final int shownProvince = checkedProvince;
        new AlertDialog.Builder(activity)
                .setTitle("选择省份")
                .setSingleChoiceItems(provinces, checkedProvince, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The shown city is checked only while the shown province is picked again.
                        showCityPicker(activity, regions.get(which), which,
                                which == shownProvince ? shownCity : "", listener);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void showCityPicker(Activity activity, final RegionInfo province, final int provinceIndex,
                                       String currentCity, final RegionListener listener) {
        final ArrayList<RegionInfo.CityInfo> cities = province.getCityList();
        if (cities == null || cities.isEmpty()) {
            if (listener != null) {
                listener.onRegionSelected(province.name, "", provinceIndex, -1);
            }
            return;
        }

        String[] names = new String[cities.size()];
        int checkedCity = -1;
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).name;
            if (names[i] != null && names[i].equals(currentCity)) {
                checkedCity = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(province.name)
                .setSingleChoiceItems(names, checkedCity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onRegionSelected(province.name, cities.get(which).name, provinceIndex, which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
