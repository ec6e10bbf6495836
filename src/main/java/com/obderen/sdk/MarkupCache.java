package com.obderen.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds one markup string that a single-thread scheduler clears ttlSeconds after each store, then
 * asks the subclass to refresh.
 */
abstract class MarkupCache {

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private boolean loaded;
    private String markup;
    private final String logTag = "com.obderen.sdk";
    boolean expired;
    /**
     * Seconds; 3600 removes stored markup one hour after store().
     */
    protected int ttlSeconds = 3600; // default to in an hour later

    final Runnable removerTask = new CacheRemover(this);
    ScheduledFuture refreshTask;

    protected abstract void refresh();

    MarkupCache() {
        super();
    }

    /**
     * Clear cache
     */
    final void clearCache() {
        synchronized (this) {
            markup = null;
            loaded = false;
            SdkLog.logDebug(logTag, "Markup cache cleared");
        }
    }

    /**
     * Store markup in cache
     *
     * @param markup - Markup
     */
    public void store(String markup) {
        synchronized (this) {
            // Cancels the previous removal so an old timer cannot clear this new markup.
            if (loaded) {
                this.invalidate();
            }
            this.markup = markup;
            this.loaded = true;
            // Resets the flag CacheRemover sets, so getMarkup stops throwing.
            this.expired = false;
            this.refreshTask = this.scheduler.schedule(removerTask, this.ttlSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Invalidate this cache and cancel the pending removal
     */
    public void invalidate() {
        synchronized (this) {
            this.clearCache();
            this.expired = false;
            if (null != this.refreshTask) {
                this.refreshTask.cancel(true);
            }
        }
    }

    /**
     * Retrieves markup from cache
     *
     * @return Markup from cache
     */
    public String getMarkup() {

        synchronized (this) {
            // invalidate() resets expired, so after it this returns null instead of throwing.
            if (this.expired) {
                throw new SdkException("Markup is expired and had been removed from storage");
            }
            return markup;
        }
    }
}
