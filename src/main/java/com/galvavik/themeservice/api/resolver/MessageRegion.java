package com.galvavik.themeservice.api.resolver;

/**
 * Where a resolved message is shown in the room.
 */
public enum MessageRegion {
    PublicMessage, PrivateMessage, FlyingMessage, FlyingSuperMessage, Animation, FlipIn;

    /**
     * The region of this name, or null for a name that is none of them.
     */
    public static MessageRegion of(String name) {
        for (MessageRegion region : values()) {
            if (region.name().equals(name)) {
                return region;
            }
        }
        return null;
    }
}
