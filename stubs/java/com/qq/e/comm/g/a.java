/*
 * Stand-in for the GDT ad SDK (not its real code): an error, with its code and message.
 */
package com.qq.e.comm.g;

public class a {
    /** Error code for "no ad to serve". */
    public static final int NO_AD = 5004;

    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
