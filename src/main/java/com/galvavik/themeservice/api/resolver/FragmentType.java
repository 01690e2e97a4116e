package com.galvavik.themeservice.api.resolver;

/**
 * What a message fragment shows: text, a picture, an animation to play, or parameters for that
 * animation.
 */
public enum FragmentType {
    Text, Image, Animation, Param;

    /**
     * The type of this name, or null for a name that is none of them.
     */
    public static FragmentType of(String name) {
        for (FragmentType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
