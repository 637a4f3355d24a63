/*
 * Reads eight consent flags from a JSON object once and exposes them unchanged.
 */
package com.mintegral.msdk.base.controller.authority;

import org.json.JSONObject;

/**
 * The stored consent, one value per kind of data: 1 granted, anything else not.
 */
public final class AuthorityStatus {
    private final int imeiMac;
    private final int location;
    private final int packageAndRunning;
    private final int appExt;
    private final int androidId;
    private final int calendar;
    private final int file;
    private final int contact;

    /**
     * optInt yields 0 for a missing key or a value that is not a number, and it converts numeric
     * text. For example, {"authority_gps":"1","authority_file":true} gives location 1 and file 0.
     */
    public AuthorityStatus(JSONObject json) {
        imeiMac = json.optInt("authority_imei_mac");
        location = json.optInt("authority_gps");
        // packageAndRunning reads authority_applist and appExt reads authority_app_download, so
        // these field names differ from their keys.
        packageAndRunning = json.optInt("authority_applist");
        appExt = json.optInt("authority_app_download");
        androidId = json.optInt("authority_android_id");
        calendar = json.optInt("authority_calendar");
        file = json.optInt("authority_file");
        contact = json.optInt("authority_contact");
    }

    public int getImeiMac() {
        return imeiMac;
    }

    public int getLocation() {
        return location;
    }

    public int getPackageAndRunning() {
        return packageAndRunning;
    }

    public int getAppExt() {
        return appExt;
    }

    public int getAndroidId() {
        return androidId;
    }

    public int getCalendar() {
        return calendar;
    }

    public int getFile() {
        return file;
    }

    public int getContact() {
        return contact;
    }
}
