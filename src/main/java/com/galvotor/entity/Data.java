/*
 * Plain record of a promoted app. create fills the fields and stamps createTime with
 * System.currentTimeMillis at the moment of creation.
 */
package com.galvotor.entity;

import android.content.Context;

/** The app an ad promotes: its package, its name and the url that opens it. */
public class Data {
    public String pkgName;
    public String name;
    public String url;
    public long createTime;

    public static Data create(Context context, String pkgName, String name, String url) {
        Data data = new Data();
        data.pkgName = pkgName;
        data.name = name;
        data.url = url;
        data.createTime = System.currentTimeMillis();
        return data;
    }
}
