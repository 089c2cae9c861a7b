/*
 * Abstract callback an app extends to hear one native ad's load success, its load failure and its
 * clicks.
 */
package com.galvotor;

import com.galvotor.entity.strategy.Native;

/** Callback of one native ad: its load result and its clicks. */
public abstract class PkxDataCallBack {
    public abstract void onLoaded(Native result);

    public abstract void onError(CarpError error);

    public abstract void onClick();
}
