/*
 * Mutable result holder for a ret code, aid and rid identifiers, a url, an slf string and a list
 * of package names, with a toString that prints every field.
 */
package com.altavel.adsdk.entity;

import java.util.ArrayList;

public class SignInEntity {
    /**
     * Starts at -1 until setRet is called; the field is public and there is no getter.
     */
    public int ret=-1;

    private String aid;

    private String rid;

    String url;
    String slf;

    public String getSlf() {
        return slf;
    }

    public void setSlf(String slf) {
        this.slf = slf;
    }

    /**
     * Created empty and has no setter, so callers fill it through the list that getPkgList
     * returns.
     */
    ArrayList<String>pkgList=new ArrayList<>();

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getPkgList() {
        return pkgList;
    }

    @Override
    public String toString() {
        return "SignInEntity{" +
                "ret=" + ret +
                ", aid='" + aid + '\'' +
                ", rid='" + rid + '\'' +
                ", url='" + url + '\'' +
                ", slf='" + slf + '\'' +
                ", pkgList=" + pkgList +
                '}';
    }
}
