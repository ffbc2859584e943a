// Replacement for toolsfinal's DateUtils (cn.finalteam.toolsfinal): date formatting.
package cn.finalteam.toolsfinal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDateByFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
