/*
 * Keeps one shared ad unit and one ad model in a lazily created singleton, with a private lock
 * guarding both fields. A matching read hands the unit out once by clearing it, while the model
 * stays until it is replaced.
 */
package com.valvilio.rmp.mobile;

public class AdCacheManager {
    private static AdCacheManager instance;
    private final Object lock = new Object();
    private AdUnit adUnit;
    private AdModel adModel;

    private AdCacheManager() {
    }

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    public AdUnit getAdUnit(Class unitClass) {
        synchronized (this.lock) {
            AdUnit current = this.adUnit;
            // Only an exact class match takes the unit; a subclass, another class or a null
            // argument leaves the cached unit in place and returns null.
            if (current != null && unitClass == current.getClass()) {
                this.adUnit = null;
                return current;
            }
        }
        return null;
    }

    public void setAdUnit(AdUnit adUnit) {
        synchronized (this.lock) {
            this.adUnit = adUnit;
        }
    }

    public AdModel getAdModel() {
        AdModel adModel;
        synchronized (this.lock) {
            adModel = this.adModel;
        }
        return adModel;
    }

    public void setAdModel(AdModel adModel) {
        synchronized (this.lock) {
            this.adModel = adModel;
        }
    }
}
