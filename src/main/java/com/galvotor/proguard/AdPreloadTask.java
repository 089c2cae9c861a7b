/*
 * Walks PlacementConfig.placements in id order and asks the bridge for each placement's priority
 * list, passing the placement's default priority JSON. For each tag it knows, it creates,
 * initializes and starts a loader, then keeps it in the manager's list.
 */
package com.galvotor.proguard;

import com.elterio.carp.AdUnit;
import com.elterio.carp.BaseAdLoader;
import com.elterio.carp.DownloadAdLoader;
import com.elterio.carp.GdtRewardLoader;
import com.elterio.carp.PlacementConfig;
import com.elterio.carp.VideoSdkCore;

import java.util.Map;

/**
 * Preloads each configured video placement through the loaders its priority list names
 * ("download", "gdtv"); other tags have no loader here.
 */
public class AdPreloadTask implements Runnable {
    private final AdPreloadManager manager;

    public AdPreloadTask(AdPreloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // stopped is checked only at the start, so setting it later does not stop a run already
        // under way.
        if (manager.stopped) {
            return;
        }
        for (Map.Entry<Integer, PlacementConfig> placement : PlacementConfig.placements.entrySet()) {
            int pid = placement.getKey();
            PlacementConfig config = placement.getValue();
            // A tag listed twice gets two loaders.
            for (String tag : VideoSdkCore.bridge.getPriorityList(pid, config.priority)) {
                BaseAdLoader<AdUnit> loader = "download".equals(tag) ? new DownloadAdLoader(manager.context, pid)
                        : "gdtv".equals(tag) ? new GdtRewardLoader(manager.context, pid) : null;
                if (loader != null) {
                    // initialize gives the loader its config before requestLoad starts loading.
                    loader.initialize(manager.context, config);
                    loader.requestLoad();
                    // The loader is kept only after requestLoad has been called.
                    manager.loaders.add(loader);
                }
            }
        }
    }
}
