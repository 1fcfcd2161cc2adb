package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A banner picture on the Bmob cloud (HeadBanner shows the newest with isBanner 1).
 */
public class ClassBanner extends BmobObject {
    private Integer isBanner;
    private Integer bannerID;
    private String bannerUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }
}
