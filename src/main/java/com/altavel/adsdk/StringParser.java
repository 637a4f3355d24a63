/*
 * Returns the response's string form without any JSON parsing.
 */
package com.altavel.adsdk;

public class StringParser extends JsonHelper<String> {
    @Override
    public Object parse(Object o) {
        return o.toString();
    }
}
