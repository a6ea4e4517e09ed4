package com.telberix.agreement.msgpack.util;

import java.util.EnumSet;

/**
 * Red dots on the account tab's entries for features that are new in this version of the app.
 */
public class FeatureReddotManger {

    public enum FeatrueEvent {
        SETING_ITEM,
        FEED_BACK
    }

    /**
     * Entries with a new feature in this version; none at present.
     */
    private static final EnumSet<FeatrueEvent> NEW_FEATURES = EnumSet.noneOf(FeatrueEvent.class);

    public static boolean hasFeatureForType(FeatrueEvent event) {
        return event != null && NEW_FEATURES.contains(event);
    }
}
