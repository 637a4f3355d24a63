/*
 * Checks ResultRequest's defaults through a minimal subclass: with no name set, getName returns
 * getDefaultName's value, and getMode starts as RequestMode.DEFAULT.
 */
package com.drateno.network.request;

import static org.junit.Assert.assertEquals;

import com.drateno.network.HttpResponse;
import com.drateno.network.RequestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultRequestTest {

    /**
     * Gives only the abstract pieces: a fixed URL, a default name and a parser that turns the body
     * into a String.
     */
    static class ConfigRequest extends ResultRequest<ConfigRequest, String> {
        ConfigRequest() {
            super("http://ads.example/config", new RequestConfig());
        }

        @Override
        public String getDefaultName() {
            return "config";
        }

        @Override
        public String parseResponse(HttpResponse response, byte[] responseBody) {
            return new String(responseBody);
        }
    }

    @Test
    public void nameFallsBackToTheDefaultNameAndModeIsDefault() {
        ConfigRequest request = new ConfigRequest();
        assertEquals("config", request.getName());
        assertEquals(ResultRequest.RequestMode.DEFAULT, request.getMode());
    }
}
