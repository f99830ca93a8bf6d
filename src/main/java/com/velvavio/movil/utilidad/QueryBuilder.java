package com.velvavio.movil.utilidad;

import java.util.Map;

/**
 * Joins the request parameters into the form body the backend reads, key=value&key=value. The
 * callers encode the values themselves, so they are joined as they come.
 */
public class QueryBuilder {

    public static String build(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(param.getKey()).append('=').append(param.getValue());
        }
        return body.toString();
    }
}
