/*
 * Formats a millisecond timestamp held in a string with the caller's pattern, using English names
 * and the default time zone.
 */
package qualaren.almafak.busapp.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TTDateFormat {



    public static String getCustomDate(String DateMill, String dateformat) {
		String dateString = "";
		try {
	        SimpleDateFormat formatterDate = new SimpleDateFormat(dateformat, Locale.ENGLISH);
	        // Text like "abc" or null throws here, and the catch leaves the result as an empty
	        // string.
	        long millis = Long.parseLong(DateMill);
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(millis);
	        dateString = formatterDate.format(calendar.getTime());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

}
