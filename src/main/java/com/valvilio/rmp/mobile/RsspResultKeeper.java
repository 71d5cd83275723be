/*
 * Keeps the results of finished loads for the whole process. setCache stores a loaded unit as an
 * Entity through a JsonSaver in the app's cache folder and remembers which ad type was cached under
 * each ad unit id; getCache reads it back from there. A HYBRID lookup takes whatever banner or
 * native unit a hybrid ad resolved to under that id. setAdUnit and setAdModel hand the current unit
 * and model on to AdCacheManager for a mediation adapter, and setErrorCode keeps the last failure.
 */
package com.valvilio.rmp.mobile;

import java.util.HashMap;

public class RsspResultKeeper {
    private static RsspResultKeeper instance;

    private final HashMap<String, AdType> cachedTypes = new HashMap<>();
    private ResultCode errorCode;

    private RsspResultKeeper() {
    }

    public static synchronized RsspResultKeeper getInstance() {
        if (instance == null) {
            instance = new RsspResultKeeper();
        }
        return instance;
    }

    /**
     * One cached result: the unit, its type and when it was cached.
     */
    public static class Entity<T extends AdUnit> {
        final AdType adType;
        final T adUnit;
        final long creationTime;

        Entity(AdType adType, T adUnit, long creationTime) {
            this.adType = adType;
            this.adUnit = adUnit;
            this.creationTime = creationTime;
        }
    }

    private Saver getSaver() {
        return new JsonSaver(GAPMobile.getApplicationContext());
    }

    public synchronized void setCache(AdUnit adUnit, String adUnitId) {
        getSaver().saveEntity(new Entity<>(adUnit.getAdType(), adUnit, System.currentTimeMillis()), adUnitId);
        cachedTypes.put(adUnitId, adUnit.getAdType());
    }

    public synchronized boolean hasCache(AdType type, String adUnitId) {
        return getCache(type, adUnitId) != null;
    }

    /**
     * @return the unit cached under the id, read back from the cache folder, or null
     */
    public synchronized AdUnit getCache(AdType type, String adUnitId) {
        AdType cachedType = cachedTypes.get(adUnitId);
        if (cachedType == null || (type != AdType.HYBRID && type != cachedType)) {
            return null;
        }
        Entity<AdUnit> entity = getSaver().getEntityOfType(cachedType, adUnitId);
        return entity == null ? null : entity.adUnit;
    }

    public synchronized void removeCache(AdType type, String adUnitId) {
        if (cachedTypes.get(adUnitId) == type) {
            cachedTypes.remove(adUnitId);
            getSaver().removeEntityOfType(type, adUnitId);
        }
    }

    public void setAdUnit(AdUnit adUnit) {
        AdCacheManager.getInstance().setAdUnit(adUnit);
    }

    public void setAdModel(AdModel adModel) {
        AdCacheManager.getInstance().setAdModel(adModel);
    }

    public synchronized ResultCode getErrorCode() {
        return errorCode;
    }

    public synchronized void setErrorCode(ResultCode errorCode) {
        this.errorCode = errorCode;
    }
}
