package it.app3.android.blowfish;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UrlUtils {

    /**
     * Joins the parameters as name=value pairs separated by "&", each side URL-encoded as UTF-8,
     * e.g. {day=2024-01-31, q=a b} gives "day=2024-01-31&q=a+b".
     */
    public static String createQuery(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            appendParameter(query, parameter.getKey(), parameter.getValue());
        }
        return query.toString();
    }

    public static void appendParameter(StringBuilder query, String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                .append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
}
