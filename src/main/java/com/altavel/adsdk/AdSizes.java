/*
 * Maps a numbered ad size type to fixed pixel dimensions, and picks a square size type from the
 * device width that DeviceInfo collected.
 */
package com.altavel.adsdk;

public final class AdSizes {


    /**
     * Returns 9 when the screen is at least 600 wide and 7 otherwise. subWidth1 exceeds subWidth2
     * by 300, so only the subWidth2 >= 0 check decides. For example, width 720 gives 9 (600x600)
     * and width 480 gives 7 (300x300). This reads DeviceInfo.screenWidth, so collectDeviceInfo
     * must have run first.
     */
    public static int getScreenSizeType() {


        int subWidth1=DeviceInfo.screenWidth-300;
        int screenType=7;

        int subWidth2=DeviceInfo.screenWidth-600;
        if(subWidth2 >= 0){
            if(subWidth1 > subWidth2){
                screenType=9;
            }
        }
        return screenType;
    }

    /**
     * Types without a case, such as 0, 1 or anything above 12, fall through to 0. getHeight uses
     * the same type numbers.
     */
    public static final int getWidth(int screenSizeType) {
        switch (screenSizeType) {

            case 2:
                return 320;
            case 3:
                return 480;
            case 4:
                return 640;
            case 5:
                return 728;
            case 6:
                return 960;
            case 7:
                return 300;
            case 8:
                return 300;
            case 9:
                return 600;
            case 10:
                return 600;
            case 11:
                return 960;
            case 12:
                return 1024;
        }
        return 0;
    }

    public static final int getHeight(int screenSizeType) {
        switch (screenSizeType) {

            case 2:
                return 50;
            case 3:
                return 75;
            case 4:
                return 100;
            case 5:
                return 90;
            case 6:
                return 150;
            case 7:
                return 300;
            case 8:
                return 250;
            case 9:
                return 600;
            case 10:
                return 500;
            case 11:
                return 640;
            case 12:
                return 768;
        }
        return 0;
    }


}
