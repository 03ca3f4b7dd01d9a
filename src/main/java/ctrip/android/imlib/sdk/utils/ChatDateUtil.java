/*
 * Returns a Calendar set to the current moment in the device's default time zone.
 */
package ctrip.android.imlib.sdk.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class ChatDateUtil {

    public static Calendar getCurrentCalendar() {
        Calendar ca = Calendar.getInstance(TimeZone.getDefault());
        return ca;
    }
}
