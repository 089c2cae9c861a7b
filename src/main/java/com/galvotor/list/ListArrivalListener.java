/*
 * Receives the outcome of a PkxNativeManager load: either the list of natives or an error.
 */
package com.galvotor.list;

import com.galvotor.CarpError;
import com.galvotor.entity.strategy.Native;

import java.util.List;

public interface ListArrivalListener {
    void onError(CarpError error);

    void onLoaded(List<Native> natives);
}
