/*
 * The auction server that bid requests are sent to, given to GAPMobile.setHost.
 */
package com.valvilio.rmp.mobile;

public class Host {
    private final String hostUrl;

    /**
     * @param hostUrl the full URL that bid requests are posted to
     */
    public Host(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getHostUrl() {
        return hostUrl;
    }
}
