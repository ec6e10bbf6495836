package com.obderen.sdk;

class CacheRemover implements Runnable {

    final MarkupCache owner;

    CacheRemover(MarkupCache cache) {
        this.owner = cache;
    }

    /**
     * Clears before marking expired and refreshing; the invalidate() that refresh() starts resets expired.
     */
    @Override
    public void run() {
        this.owner.clearCache();
        this.owner.expired = true;
        SdkLog.logDebug("com.obderen.sdk", "CacheRemover has run and has removed expired cache. Will now refresh cache.");
        this.owner.refresh();
    }
}
