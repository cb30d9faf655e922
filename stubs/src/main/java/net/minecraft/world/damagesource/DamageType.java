// Stand-in for the game's DamageType (not available here): only what this project calls.
package net.minecraft.world.damagesource;

/** A kind of damage, known by its message id (the death message key part). */
public class DamageType {

    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    /** msgId */
    public String msgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "DamageType[" + msgId + "]";
    }
}
