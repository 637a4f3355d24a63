/*
 * Holds a single ret string with a getter, a setter and toString; GdtEntity extends it.
 */
package com.altavel.adsdk.entity;

public class LpgBasicEntity {
    String ret;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        return "LpgBasicEntity{" +
                "ret='" + ret + '\'' +
                '}';
    }
}
