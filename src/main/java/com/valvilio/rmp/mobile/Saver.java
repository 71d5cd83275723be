/*
 * Storage for cached ad results, one entity per ad type.
 */
package com.valvilio.rmp.mobile;

public interface Saver {
    void saveEntity(RsspResultKeeper.Entity<AdUnit> entity, String adUnitId);

    RsspResultKeeper.Entity<AdUnit> getEntityOfType(AdType type, String adUnitId);

    void removeEntityOfType(AdType type, String adUnitId);

    void clear();
}
