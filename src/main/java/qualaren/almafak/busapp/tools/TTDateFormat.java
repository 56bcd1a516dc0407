package qualaren.almafak.busapp.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TTDateFormat {



    public static String getCustomDate(String DateMill, String dateformat) {
		String dateString = "";
		try {
	        SimpleDateFormat formatterDate = new SimpleDateFormat(dateformat, Locale.ENGLISH);
	        long l1 = Long.parseLong(DateMill);
	        Calendar c64 = Calendar.getInstance();
	        c64.setTimeInMillis(l1);
	        dateString = formatterDate.format(c64.getTime());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

}
