// Stand-in for the caves mod's DeepOneReaction (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** How deep ones treat a player, by that player's reputation with them. */
public enum DeepOneReaction {
    AGGRESSIVE(Integer.MIN_VALUE, -1),
    CAUTIOUS(0, 19),
    NEUTRAL(20, 59),
    HELPFUL(60, Integer.MAX_VALUE);

    private final int minReputation;
    private final int maxReputation;

    DeepOneReaction(int minReputation, int maxReputation) {
        this.minReputation = minReputation;
        this.maxReputation = maxReputation;
    }

    /** The reaction whose reputation range holds the given value. */
    public static DeepOneReaction fromReputation(int reputation) {
        for (DeepOneReaction reaction : values()) {
            if (reputation >= reaction.minReputation && reputation <= reaction.maxReputation) {
                return reaction;
            }
        }
        return NEUTRAL;
    }
}
