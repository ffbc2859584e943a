// Replacement for okhttpfinal's RequestParams (cn.finalteam.okhttpfinal): the ordered form fields of a POST.
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub holds only string and int form fields. okhttpfinal's RequestParams also accepts files
 * and headers.
 */
public class RequestParams {

    final List<String[]> parts = new ArrayList<String[]>();

    public void addFormDataPart(String key, String value) {
        parts.add(new String[]{key, value == null ? "" : value});
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] part : parts) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(part[0]).append('=').append(part[1]);
        }
        return sb.toString();
    }
}
