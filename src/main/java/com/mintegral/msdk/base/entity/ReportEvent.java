/*
 * Collects one event's ids, message and network details through setters called in any order, then
 * serializes them with toJson into a JSON string. A String field still null is left out of the
 * JSON, because JSONObject.put with a null value stores no key; networkType is an int, so it is
 * always written, as 0 if never set.
 */
package com.mintegral.msdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event report for the ad server.
 */
public class ReportEvent {
    private String eventId;
    private String message;
    private String adId;
    private String unitId;
    private String requestId;
    private int networkType;
    private String networkName;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * Builds a fresh JSONObject with fixed snake_case keys and returns its compact text form; a
     * null report throws NullPointerException on the first field read.
     */
    public static String toJson(ReportEvent report) throws JSONException {
        return new JSONObject()
                .put("event_id", report.eventId)
                .put("message", report.message)
                .put("ad_id", report.adId)
                .put("unit_id", report.unitId)
                .put("request_id", report.requestId)
                .put("network_type", report.networkType)
                .put("network_name", report.networkName)
                .toString();
    }
}
