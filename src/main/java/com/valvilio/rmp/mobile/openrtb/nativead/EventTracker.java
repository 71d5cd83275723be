/*
 * An event tracker of a native response: the event it reports, how it is fired (img or js) and
 * its URL.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import com.google.gson.JsonObject;

public class EventTracker {
    /**
     * The tracker is an image pixel, fetched with a GET.
     */
    public static final int METHOD_IMG = 1;
    /**
     * The tracker is a script to run.
     */
    public static final int METHOD_JS = 2;

    private EventType event;
    private int method;
    private String url;

    public static EventTracker fromJSON(JsonObject trackerMap) {
        EventTracker tracker = new EventTracker();
        tracker.event = EventType.fromValue(trackerMap.getAsJsonPrimitive("event").getAsInt());
        tracker.method = trackerMap.getAsJsonPrimitive("method").getAsInt();
        tracker.url = trackerMap.has("url") ? trackerMap.getAsJsonPrimitive("url").getAsString() : "";
        return tracker;
    }

    /**
     * @return the event, or null for one this SDK does not know
     */
    public EventType getEventType() {
        return event;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
