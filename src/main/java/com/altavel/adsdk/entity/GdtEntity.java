package com.altavel.adsdk.entity;

public class GdtEntity extends LpgBasicEntity{
    String dstLink;

    /**
     * When go2ViewLink is 0 and a link is set, the link is returned with click-coordinate placeholders
     * appended as an s parameter (the stored link stays as set); any other value returns it untouched.
     */
    public String getDstLink(int go2ViewLink) {
        if(go2ViewLink==0&&null!=dstLink){
            return dstLink+"&s={down_x:IT_CLK_PNT_DOWN_X,down_y:IT_CLK_PNT_DOWN_Y,up_x:IT_CLK_PNT_UP_X,up_y:IT_CLK_PNT_UP_Y}";
        }
        return dstLink;
    }

    public void setDstLink(String dstLink) {
        this.dstLink = dstLink;
    }

    String clickId;

    public String getDstLink() {
        return dstLink;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    @Override
    public String toString() {
        return "GdtEntity{" +
                "dstlink='" + dstLink + '\'' +
                ", clickid='" + clickId + '\'' +
                '}';
    }
}
