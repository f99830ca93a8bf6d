/*
 * Parses date strings with SimpleDateFormat in the device's default time zone; the ISO variant
 * first cuts the text down to date, hour and minute.
 */
package com.velvavio.movil.utilidad;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {

    public static Date parseDate(String stringDate, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(stringDate);
    }

    /**
     * Input shorter than 16 characters throws StringIndexOutOfBoundsException, not ParseException.
     * Seconds and offset are dropped, so format must describe only date, hours and minutes.
     */
    public static Date parseIsoDate(String stringDate, String format) throws ParseException {
        // stringDate = 2019-07-12T00:27:07.955-06:00

        stringDate = stringDate.replaceAll("T", " ");

        // stringDate = 2019-07-12 00:27:07.955-06:00

        stringDate = stringDate.substring(0,16);

        // stringDate = 2019-07-12 00:27
        Log.i("ISO8601", stringDate);

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(stringDate);
    }
}
