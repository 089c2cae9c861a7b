/*
 * Captures data.url once, when built; later changes to data.url do not reach this url.
 */
package com.galvotor.proguard;

import com.galvotor.entity.Data;

/** One ad that was shown or clicked, with the url that opens it. */
public class ReportEntry {
    public final Data data;
    public final String url;

    public ReportEntry(Data data) {
        this.data = data;
        this.url = data.url;
    }
}
