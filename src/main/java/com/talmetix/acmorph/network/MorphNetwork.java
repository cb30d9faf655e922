/*
 * Builds the mod's one Forge SimpleChannel, named acmorph:main, and binds each packet class to a
 * numeric discriminator along with its encode, decode and handle functions. The channel itself is
 * created when this class is first initialised. register() must then run on both the client and
 * the server before any of these types is sent, because each side decodes an incoming packet by
 * looking up the number it carries in its own table. Numbers come purely from the position of each
 * call, so two sides stay compatible only while they run the same sequence under the same PROTOCOL
 * string. Every entry except the first pins a direction, and Forge refuses a packet of that type
 * travelling the other way.
 */
package com.talmetix.acmorph.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Central SimpleChannel for the mod's messages. */
public final class MorphNetwork {
    /**
     * Version string that this side announces and also compares against the version the remote
     * side announces. The comparison is plain String equality and nothing else, so the value
     * matters only as an identity: "26" and "26.0" would count as different versions. Any change
     * that alters a wire format or shifts the id sequence in register() should come with a new
     * value here. A client and server built from different tables then refuse to connect, instead
     * of silently misreading each other's packets.
     */
    private static final String PROTOCOL = "26";

    /**
     * The lambda supplies the version this side advertises. The two method references are the
     * client-side and server-side acceptance tests, and each is given the string the remote
     * reported. Because both are PROTOCOL::equals, only an exact match passes on either side. The
     * marker strings Forge passes when the remote reports no such channel are not equal to
     * PROTOCOL either, so such a peer fails the check as well. Being static final, the channel is
     * built once, during class initialisation.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("acmorph", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Private and empty because the class holds only static members and is never meant to be
     * instantiated.
     */
    private MorphNetwork() {}

    /**
     * Fills the channel's discriminator table. This must have run on a side before that side sends
     * or receives any of these types. A class that was never registered has no number to be
     * encoded under, and an incoming number that was never registered has no decoder to read it.
     * Both sides must run this identical sequence, since nothing in the packet carries the class
     * name, only its position-derived number.
     */
    public static void register() {
        // Running counter shared by every call below. Each call reads id and then post-increments
        // it, so the first type gets 0 and each later call gets exactly one more than the call
        // above it. With 173 calls the table runs from 0 to 172. Reordering, inserting or deleting
        // a line renumbers every type after it. Appending a new line at the very end leaves all
        // existing numbers unchanged.
        int id = 0;
        // Id 0, and the only registration here without a direction argument. The five-argument
        // overload leaves the direction empty, so Forge accepts MorphSyncMessage in both
        // client-to-server and server-to-client traffic and calls the same handle wherever it
        // arrives. That handle therefore has to cope with running on either side. Forge invokes
        // handle on the network thread, so any handler that touches world or player state has to
        // pass that work to the main thread through the supplied context.
        CHANNEL.registerMessage(id++, MorphSyncMessage.class, MorphSyncMessage::encode, MorphSyncMessage::decode, MorphSyncMessage::handle);
        // Id 1. The sixth argument pins the direction: PLAY_TO_SERVER types are sent by a client
        // and handled on the server. If one arrives at a client, Forge logs it and drops it
        // without calling handle. Optional and NetworkDirection are written fully qualified here
        // and on each later line because the file imports neither. The message classes need no
        // import because they resolve from this same package.
        CHANNEL.registerMessage(id++, SlashRequestMessage.class, SlashRequestMessage::encode, SlashRequestMessage::decode, SlashRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // Id 2, PLAY_TO_CLIENT: sent by the server, handled on the client, and refused if a client
        // sends it. Direction is fixed per class. A type that must travel both ways therefore
        // needs either two classes, or the undirected form used for id 0. Each encode must write a
        // FriendlyByteBuf in exactly the order and widths its decode reads back, or every field
        // after the first mismatch is misread.
        CHANNEL.registerMessage(id++, SlashAnimationMessage.class, SlashAnimationMessage::encode, SlashAnimationMessage::decode, SlashAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // BiteRequestMessage and BiteAnimationMessage take ids 3 and 4. A shared name prefix next
        // to opposite directions is the only link between such a pair. The table itself ties no
        // request to any reply, and each entry is registered independently.
        CHANNEL.registerMessage(id++, BiteRequestMessage.class, BiteRequestMessage::encode, BiteRequestMessage::decode, BiteRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BiteAnimationMessage.class, BiteAnimationMessage::encode, BiteAnimationMessage::decode, BiteAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // LeapRequestMessage is id 5, and AtlatitanRideStateMessage below it is id 6. That is far
        // from the other Atlatitan types at ids 113 to 116 and 160. Position, not name, fixes the
        // number. Moving this line next to its namesakes would renumber every entry between its
        // old and new place, which the PROTOCOL check exists to catch between mismatched builds.
        CHANNEL.registerMessage(id++, LeapRequestMessage.class, LeapRequestMessage::encode, LeapRequestMessage::decode, LeapRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AtlatitanRideStateMessage.class, AtlatitanRideStateMessage::encode, AtlatitanRideStateMessage::decode, AtlatitanRideStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Server-bound although the class name carries no Request suffix. The direction argument,
        // not the name, decides which side may handle a type. MorphYawSyncMessage, which shares
        // the prefix, follows as the client-bound id 8, so the two ids differ only in that field.
        CHANNEL.registerMessage(id++, MorphYawMessage.class, MorphYawMessage::encode, MorphYawMessage::decode, MorphYawMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, MorphYawSyncMessage.class, MorphYawSyncMessage::encode, MorphYawSyncMessage::decode, MorphYawSyncMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // LeapChargeRequestMessage (id 9, server-bound) and LeapChargeMessage (id 10,
        // client-bound) follow the same naming split. The suffixless name on the client-bound side
        // is another case where only the direction argument shows which way a type travels.
        CHANNEL.registerMessage(id++, LeapChargeRequestMessage.class, LeapChargeRequestMessage::encode, LeapChargeRequestMessage::decode, LeapChargeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, LeapChargeMessage.class, LeapChargeMessage::encode, LeapChargeMessage::decode, LeapChargeMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // GroundSmashRequestMessage is id 11 and GroundSmashAnimationMessage is id 12.
        // DarknessMessage then takes id 13 as a client-bound type. No server-bound line with the
        // Darkness prefix appears anywhere in the table.
        CHANNEL.registerMessage(id++, GroundSmashRequestMessage.class, GroundSmashRequestMessage::encode, GroundSmashRequestMessage::decode, GroundSmashRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GroundSmashAnimationMessage.class, GroundSmashAnimationMessage::encode, GroundSmashAnimationMessage::decode, GroundSmashAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DarknessMessage.class, DarknessMessage::encode, DarknessMessage::decode, DarknessMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // AbilityRequestMessage is id 14 and AbilityAnimationMessage is id 15.
        // BurrowRequestMessage and BurrowStateMessage take 16 and 17. To find a type's number,
        // count its line's position from MorphSyncMessage at 0. For example, BurrowStateMessage is
        // the eighteenth call, so it carries 17.
        CHANNEL.registerMessage(id++, AbilityRequestMessage.class, AbilityRequestMessage::encode, AbilityRequestMessage::decode, AbilityRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AbilityAnimationMessage.class, AbilityAnimationMessage::encode, AbilityAnimationMessage::decode, AbilityAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, BurrowRequestMessage.class, BurrowRequestMessage::encode, BurrowRequestMessage::decode, BurrowRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BurrowStateMessage.class, BurrowStateMessage::encode, BurrowStateMessage::decode, BurrowStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Underzealot types run from id 18 to id 21. Only UnderzealotAttackAnimationMessage at 19
        // is client-bound among them. RitualPoseMessage follows as client-bound id 22, and
        // MorphCloudMessage as client-bound id 23.
        CHANNEL.registerMessage(id++, UnderzealotAttackRequestMessage.class, UnderzealotAttackRequestMessage::encode, UnderzealotAttackRequestMessage::decode, UnderzealotAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, UnderzealotAttackAnimationMessage.class, UnderzealotAttackAnimationMessage::encode, UnderzealotAttackAnimationMessage::decode, UnderzealotAttackAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, UnderzealotBreakLightRequestMessage.class, UnderzealotBreakLightRequestMessage::encode, UnderzealotBreakLightRequestMessage::decode, UnderzealotBreakLightRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, UnderzealotRitualRequestMessage.class, UnderzealotRitualRequestMessage::encode, UnderzealotRitualRequestMessage::decode, UnderzealotRitualRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RitualPoseMessage.class, RitualPoseMessage::encode, RitualPoseMessage::decode, RitualPoseMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MorphCloudMessage.class, MorphCloudMessage::encode, MorphCloudMessage::decode, MorphCloudMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Watcher types fill ids 24 to 27, alternating server-bound and client-bound.
        // PossessionMessage (id 28, client-bound) and PossessionEscapeMessage (id 29,
        // server-bound) come next. The latter is another server-bound class whose name has no
        // Request suffix.
        CHANNEL.registerMessage(id++, WatcherAttackRequestMessage.class, WatcherAttackRequestMessage::encode, WatcherAttackRequestMessage::decode, WatcherAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, WatcherAttackAnimationMessage.class, WatcherAttackAnimationMessage::encode, WatcherAttackAnimationMessage::decode, WatcherAttackAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, WatcherShadeRequestMessage.class, WatcherShadeRequestMessage::encode, WatcherShadeRequestMessage::decode, WatcherShadeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, WatcherShadeMessage.class, WatcherShadeMessage::encode, WatcherShadeMessage::decode, WatcherShadeMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PossessionMessage.class, PossessionMessage::encode, PossessionMessage::decode, PossessionMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PossessionEscapeMessage.class, PossessionEscapeMessage::encode, PossessionEscapeMessage::decode, PossessionEscapeMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // Corrodent types take ids 30 to 33 and Vesper types take 34 to 37. Both blocks alternate
        // directions line by line. Swapping two adjacent lines here would not change the block's
        // range, but it would still exchange the two numbers, so even that needs a new PROTOCOL
        // value.
        CHANNEL.registerMessage(id++, CorrodentAttackRequestMessage.class, CorrodentAttackRequestMessage::encode, CorrodentAttackRequestMessage::decode, CorrodentAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CorrodentAttackAnimationMessage.class, CorrodentAttackAnimationMessage::encode, CorrodentAttackAnimationMessage::decode, CorrodentAttackAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CorrodentDigRequestMessage.class, CorrodentDigRequestMessage::encode, CorrodentDigRequestMessage::decode, CorrodentDigRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CorrodentDigMessage.class, CorrodentDigMessage::encode, CorrodentDigMessage::decode, CorrodentDigMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, VesperAttackRequestMessage.class, VesperAttackRequestMessage::encode, VesperAttackRequestMessage::decode, VesperAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VesperAttackAnimationMessage.class, VesperAttackAnimationMessage::encode, VesperAttackAnimationMessage::decode, VesperAttackAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, VesperHangRequestMessage.class, VesperHangRequestMessage::encode, VesperHangRequestMessage::decode, VesperHangRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VesperHangMessage.class, VesperHangMessage::encode, VesperHangMessage::decode, VesperHangMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // The GumWorm block spans ids 38 to 43. Its two client-bound types, GumWormStateMessage at
        // 40 and GumWormRideStateMessage at 41, sit between server-bound ones. That ordering is
        // arbitrary as far as Forge is concerned and matters only because it fixes the numbers.
        CHANNEL.registerMessage(id++, GumWormAttackRequestMessage.class, GumWormAttackRequestMessage::encode, GumWormAttackRequestMessage::decode, GumWormAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GumWormDigRequestMessage.class, GumWormDigRequestMessage::encode, GumWormDigRequestMessage::decode, GumWormDigRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GumWormStateMessage.class, GumWormStateMessage::encode, GumWormStateMessage::decode, GumWormStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GumWormRideStateMessage.class, GumWormRideStateMessage::encode, GumWormRideStateMessage::decode, GumWormRideStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GumWormLeapRequestMessage.class, GumWormLeapRequestMessage::encode, GumWormLeapRequestMessage::decode, GumWormLeapRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GumWormRideAttackRequestMessage.class, GumWormRideAttackRequestMessage::encode, GumWormRideAttackRequestMessage::decode, GumWormRideAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // Tremorsaurus types are split across three places: ids 44 to 48 here, 111 and 112 further
        // down, and 152 to 154 near the end. A change to any Tremorsaurus entry has to account for
        // all three positions. Deleting one line here, for instance, would shift the later groups
        // by one as well.
        CHANNEL.registerMessage(id++, TremorsaurusAttackRequestMessage.class, TremorsaurusAttackRequestMessage::encode, TremorsaurusAttackRequestMessage::decode, TremorsaurusAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorsaurusRideRoarRequestMessage.class, TremorsaurusRideRoarRequestMessage::encode, TremorsaurusRideRoarRequestMessage::decode, TremorsaurusRideRoarRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorsaurusMeterMessage.class, TremorsaurusMeterMessage::encode, TremorsaurusMeterMessage::decode, TremorsaurusMeterMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TremorsaurusRoarRequestMessage.class, TremorsaurusRoarRequestMessage::encode, TremorsaurusRoarRequestMessage::decode, TremorsaurusRoarRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorsaurusStateMessage.class, TremorsaurusStateMessage::encode, TremorsaurusStateMessage::decode, TremorsaurusStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Grottoceratops types take ids 49 to 51. MorphUnlocksMessage follows as client-bound id
        // 52, wedged between two creature blocks rather than next to the other Morph-prefixed
        // types at 0, 7, 8, 23 and 169.
        CHANNEL.registerMessage(id++, GrottoceratopsAttackRequestMessage.class, GrottoceratopsAttackRequestMessage::encode, GrottoceratopsAttackRequestMessage::decode, GrottoceratopsAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GrottoceratopsGrazeRequestMessage.class, GrottoceratopsGrazeRequestMessage::encode, GrottoceratopsGrazeRequestMessage::decode, GrottoceratopsGrazeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GrottoceratopsStateMessage.class, GrottoceratopsStateMessage::encode, GrottoceratopsStateMessage::decode, GrottoceratopsStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MorphUnlocksMessage.class, MorphUnlocksMessage::encode, MorphUnlocksMessage::decode, MorphUnlocksMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Licowitch types take ids 53 to 56, with two client-bound entries at the end (55 and 56).
        // Caniac types follow at 57 to 59 and Gumbeeper types at 60 to 62, each block ending in
        // its single client-bound StateMessage.
        CHANNEL.registerMessage(id++, LicowitchAttackRequestMessage.class, LicowitchAttackRequestMessage::encode, LicowitchAttackRequestMessage::decode, LicowitchAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, LicowitchCastRequestMessage.class, LicowitchCastRequestMessage::encode, LicowitchCastRequestMessage::decode, LicowitchCastRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, LicowitchCastAnimationMessage.class, LicowitchCastAnimationMessage::encode, LicowitchCastAnimationMessage::decode, LicowitchCastAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, LicowitchTeleportMessage.class, LicowitchTeleportMessage::encode, LicowitchTeleportMessage::decode, LicowitchTeleportMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CaniacAttackRequestMessage.class, CaniacAttackRequestMessage::encode, CaniacAttackRequestMessage::decode, CaniacAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CaniacSpinRequestMessage.class, CaniacSpinRequestMessage::encode, CaniacSpinRequestMessage::decode, CaniacSpinRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CaniacStateMessage.class, CaniacStateMessage::encode, CaniacStateMessage::decode, CaniacStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GumbeeperAttackRequestMessage.class, GumbeeperAttackRequestMessage::encode, GumbeeperAttackRequestMessage::decode, GumbeeperAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GumbeeperExplodeRequestMessage.class, GumbeeperExplodeRequestMessage::encode, GumbeeperExplodeRequestMessage::decode, GumbeeperExplodeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GumbeeperStateMessage.class, GumbeeperStateMessage::encode, GumbeeperStateMessage::decode, GumbeeperStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // SweetishFish types take ids 63 to 65, and all three are client-bound. No server-bound
        // line with that prefix exists in the table, so a client has no registered type of this
        // family that it may send.
        CHANNEL.registerMessage(id++, SweetishFishBucketMessage.class, SweetishFishBucketMessage::encode, SweetishFishBucketMessage::decode, SweetishFishBucketMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SweetishFishFlyingMessage.class, SweetishFishFlyingMessage::encode, SweetishFishFlyingMessage::decode, SweetishFishFlyingMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SweetishFishBeachedMessage.class, SweetishFishBeachedMessage::encode, SweetishFishBeachedMessage::decode, SweetishFishBeachedMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // GummyBear types take ids 66 to 69, with three server-bound entries before the
        // client-bound state at 69. Gingerbread types take 70 and 71, and CaramelCube types take
        // 72 and 73.
        CHANNEL.registerMessage(id++, GummyBearAttackRequestMessage.class, GummyBearAttackRequestMessage::encode, GummyBearAttackRequestMessage::decode, GummyBearAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GummyBearGrabRequestMessage.class, GummyBearGrabRequestMessage::encode, GummyBearGrabRequestMessage::decode, GummyBearGrabRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GummyBearDigestRequestMessage.class, GummyBearDigestRequestMessage::encode, GummyBearDigestRequestMessage::decode, GummyBearDigestRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GummyBearStateMessage.class, GummyBearStateMessage::encode, GummyBearStateMessage::decode, GummyBearStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GingerbreadAttackRequestMessage.class, GingerbreadAttackRequestMessage::encode, GingerbreadAttackRequestMessage::decode, GingerbreadAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GingerbreadStateMessage.class, GingerbreadStateMessage::encode, GingerbreadStateMessage::decode, GingerbreadStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CaramelCubeSquishRequestMessage.class, CaramelCubeSquishRequestMessage::encode, CaramelCubeSquishRequestMessage::decode, CaramelCubeSquishRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CaramelCubeStateMessage.class, CaramelCubeStateMessage::encode, CaramelCubeStateMessage::decode, CaramelCubeStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Candicorn types take ids 74 to 77. CandicornRideInputMessage at 77 is server-bound
        // despite lacking the Request suffix. CandicornMeterMessage is separated from this block
        // by the three Boundroid entries at 78 to 80, which puts it at 81.
        CHANNEL.registerMessage(id++, CandicornAttackRequestMessage.class, CandicornAttackRequestMessage::encode, CandicornAttackRequestMessage::decode, CandicornAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CandicornChargeRequestMessage.class, CandicornChargeRequestMessage::encode, CandicornChargeRequestMessage::decode, CandicornChargeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, CandicornStateMessage.class, CandicornStateMessage::encode, CandicornStateMessage::decode, CandicornStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, CandicornRideInputMessage.class, CandicornRideInputMessage::encode, CandicornRideInputMessage::decode, CandicornRideInputMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BoundroidWinchRequestMessage.class, BoundroidWinchRequestMessage::encode, BoundroidWinchRequestMessage::decode, BoundroidWinchRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BoundroidSlamRequestMessage.class, BoundroidSlamRequestMessage::encode, BoundroidSlamRequestMessage::decode, BoundroidSlamRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BoundroidStateMessage.class, BoundroidStateMessage::encode, BoundroidStateMessage::decode, BoundroidStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Client-bound id 81. It sits after the Boundroid block rather than with the other
        // Candicorn lines. Relocating it would move both its own number and those of the Boundroid
        // types.
        CHANNEL.registerMessage(id++, CandicornMeterMessage.class, CandicornMeterMessage::encode, CandicornMeterMessage::decode, CandicornMeterMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Notor types take ids 82 to 84, Magnetron types 85 to 87, and TeletorAttackRequestMessage
        // and TeletorStateMessage 88 and 89. TeletorLiftRequestMessage is registered much later,
        // at 171.
        CHANNEL.registerMessage(id++, NotorScanRequestMessage.class, NotorScanRequestMessage::encode, NotorScanRequestMessage::decode, NotorScanRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, NotorHologramRequestMessage.class, NotorHologramRequestMessage::encode, NotorHologramRequestMessage::decode, NotorHologramRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, NotorStateMessage.class, NotorStateMessage::encode, NotorStateMessage::decode, NotorStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MagnetronFormRequestMessage.class, MagnetronFormRequestMessage::encode, MagnetronFormRequestMessage::decode, MagnetronFormRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, MagnetronAttackRequestMessage.class, MagnetronAttackRequestMessage::encode, MagnetronAttackRequestMessage::decode, MagnetronAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, MagnetronStateMessage.class, MagnetronStateMessage::encode, MagnetronStateMessage::decode, MagnetronStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TeletorAttackRequestMessage.class, TeletorAttackRequestMessage::encode, TeletorAttackRequestMessage::decode, TeletorAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TeletorStateMessage.class, TeletorStateMessage::encode, TeletorStateMessage::decode, TeletorStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Ferrouslime types take ids 90 to 92 and Brainiac types 93 to 95. Each block is two
        // server-bound entries followed by one client-bound state entry.
        CHANNEL.registerMessage(id++, FerrouslimeAttackRequestMessage.class, FerrouslimeAttackRequestMessage::encode, FerrouslimeAttackRequestMessage::decode, FerrouslimeAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, FerrouslimeSplitRequestMessage.class, FerrouslimeSplitRequestMessage::encode, FerrouslimeSplitRequestMessage::decode, FerrouslimeSplitRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, FerrouslimeStateMessage.class, FerrouslimeStateMessage::encode, FerrouslimeStateMessage::decode, FerrouslimeStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, BrainiacAttackRequestMessage.class, BrainiacAttackRequestMessage::encode, BrainiacAttackRequestMessage::decode, BrainiacAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BrainiacAbilityRequestMessage.class, BrainiacAbilityRequestMessage::encode, BrainiacAbilityRequestMessage::decode, BrainiacAbilityRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, BrainiacStateMessage.class, BrainiacStateMessage::encode, BrainiacStateMessage::decode, BrainiacStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // NucleeperTriggerRequestMessage is id 96, while NucleeperStateMessage is registered seven
        // lines later at id 103. The Gammaroach (97 to 99) and Tremorzilla (100 to 102) blocks sit
        // between them.
        CHANNEL.registerMessage(id++, NucleeperTriggerRequestMessage.class, NucleeperTriggerRequestMessage::encode, NucleeperTriggerRequestMessage::decode, NucleeperTriggerRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GammaroachAttackRequestMessage.class, GammaroachAttackRequestMessage::encode, GammaroachAttackRequestMessage::decode, GammaroachAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GammaroachSprayRequestMessage.class, GammaroachSprayRequestMessage::encode, GammaroachSprayRequestMessage::decode, GammaroachSprayRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GammaroachStateMessage.class, GammaroachStateMessage::encode, GammaroachStateMessage::decode, GammaroachStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Tremorzilla types take ids 100 to 102 here, and five more take ids 155 to 159 after the
        // riding entries near the end.
        CHANNEL.registerMessage(id++, TremorzillaAttackRequestMessage.class, TremorzillaAttackRequestMessage::encode, TremorzillaAttackRequestMessage::decode, TremorzillaAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorzillaAbilityRequestMessage.class, TremorzillaAbilityRequestMessage::encode, TremorzillaAbilityRequestMessage::decode, TremorzillaAbilityRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorzillaStateMessage.class, TremorzillaStateMessage::encode, TremorzillaStateMessage::decode, TremorzillaStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, NucleeperStateMessage.class, NucleeperStateMessage::encode, NucleeperStateMessage::decode, NucleeperStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Raycat types take ids 104 and 105, Radgill types 106 and 107, and Luxtructosaurus types
        // 108 to 110, each block closing on its client-bound state entry.
        CHANNEL.registerMessage(id++, RaycatAbsorbRequestMessage.class, RaycatAbsorbRequestMessage::encode, RaycatAbsorbRequestMessage::decode, RaycatAbsorbRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RaycatStateMessage.class, RaycatStateMessage::encode, RaycatStateMessage::decode, RaycatStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RadgillAttackRequestMessage.class, RadgillAttackRequestMessage::encode, RadgillAttackRequestMessage::decode, RadgillAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RadgillStateMessage.class, RadgillStateMessage::encode, RadgillStateMessage::decode, RadgillStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, LuxtructosaurusAttackRequestMessage.class, LuxtructosaurusAttackRequestMessage::encode, LuxtructosaurusAttackRequestMessage::decode, LuxtructosaurusAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, LuxtructosaurusAbilityRequestMessage.class, LuxtructosaurusAbilityRequestMessage::encode, LuxtructosaurusAbilityRequestMessage::decode, LuxtructosaurusAbilityRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, LuxtructosaurusStateMessage.class, LuxtructosaurusStateMessage::encode, LuxtructosaurusStateMessage::decode, LuxtructosaurusStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // TremorsaurusGrabMessage (client-bound, id 111) is registered before its server-bound
        // namesake at 112. Forge does not care which of a pair comes first. It only needs both
        // sides to agree on every number.
        CHANNEL.registerMessage(id++, TremorsaurusGrabMessage.class, TremorsaurusGrabMessage::encode, TremorsaurusGrabMessage::decode, TremorsaurusGrabMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TremorsaurusGrabRequestMessage.class, TremorsaurusGrabRequestMessage::encode, TremorsaurusGrabRequestMessage::decode, TremorsaurusGrabRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // Atlatitan types take ids 113 to 116, and Relicheirus types 117 to 121, the latter with
        // four server-bound entries before the client-bound state at 121.
        CHANNEL.registerMessage(id++, AtlatitanAttackRequestMessage.class, AtlatitanAttackRequestMessage::encode, AtlatitanAttackRequestMessage::decode, AtlatitanAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AtlatitanStompRequestMessage.class, AtlatitanStompRequestMessage::encode, AtlatitanStompRequestMessage::decode, AtlatitanStompRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AtlatitanEatRequestMessage.class, AtlatitanEatRequestMessage::encode, AtlatitanEatRequestMessage::decode, AtlatitanEatRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AtlatitanStateMessage.class, AtlatitanStateMessage::encode, AtlatitanStateMessage::decode, AtlatitanStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RelicheirusAttackRequestMessage.class, RelicheirusAttackRequestMessage::encode, RelicheirusAttackRequestMessage::decode, RelicheirusAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RelicheirusPushTreeRequestMessage.class, RelicheirusPushTreeRequestMessage::encode, RelicheirusPushTreeRequestMessage::decode, RelicheirusPushTreeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RelicheirusNibbleRequestMessage.class, RelicheirusNibbleRequestMessage::encode, RelicheirusNibbleRequestMessage::decode, RelicheirusNibbleRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RelicheirusSnatchRequestMessage.class, RelicheirusSnatchRequestMessage::encode, RelicheirusSnatchRequestMessage::decode, RelicheirusSnatchRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RelicheirusStateMessage.class, RelicheirusStateMessage::encode, RelicheirusStateMessage::decode, RelicheirusStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // Subterranodon types take ids 122 to 125 here and 161 to 164 among the riding entries
        // later. Trilocaris (126 to 128), GoldenFrog (129 to 131), Vallumraptor (132 to 134),
        // Hullbreaker (135, 136), SeaPig (137, 138) and Tripodfish (139, 140) follow in that
        // order.
        CHANNEL.registerMessage(id++, SubterranodonAttackRequestMessage.class, SubterranodonAttackRequestMessage::encode, SubterranodonAttackRequestMessage::decode, SubterranodonAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SubterranodonFlightRequestMessage.class, SubterranodonFlightRequestMessage::encode, SubterranodonFlightRequestMessage::decode, SubterranodonFlightRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SubterranodonClimbRequestMessage.class, SubterranodonClimbRequestMessage::encode, SubterranodonClimbRequestMessage::decode, SubterranodonClimbRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SubterranodonStateMessage.class, SubterranodonStateMessage::encode, SubterranodonStateMessage::decode, SubterranodonStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TrilocarisAttackRequestMessage.class, TrilocarisAttackRequestMessage::encode, TrilocarisAttackRequestMessage::decode, TrilocarisAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TrilocarisCrawlRequestMessage.class, TrilocarisCrawlRequestMessage::encode, TrilocarisCrawlRequestMessage::decode, TrilocarisCrawlRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TrilocarisStateMessage.class, TrilocarisStateMessage::encode, TrilocarisStateMessage::decode, TrilocarisStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GoldenFrogTongueRequestMessage.class, GoldenFrogTongueRequestMessage::encode, GoldenFrogTongueRequestMessage::decode, GoldenFrogTongueRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GoldenFrogJumpRequestMessage.class, GoldenFrogJumpRequestMessage::encode, GoldenFrogJumpRequestMessage::decode, GoldenFrogJumpRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, GoldenFrogStateMessage.class, GoldenFrogStateMessage::encode, GoldenFrogStateMessage::decode, GoldenFrogStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, VallumraptorAttackRequestMessage.class, VallumraptorAttackRequestMessage::encode, VallumraptorAttackRequestMessage::decode, VallumraptorAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VallumraptorLeapRequestMessage.class, VallumraptorLeapRequestMessage::encode, VallumraptorLeapRequestMessage::decode, VallumraptorLeapRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VallumraptorStateMessage.class, VallumraptorStateMessage::encode, VallumraptorStateMessage::decode, VallumraptorStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, HullbreakerAttackRequestMessage.class, HullbreakerAttackRequestMessage::encode, HullbreakerAttackRequestMessage::decode, HullbreakerAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, HullbreakerStateMessage.class, HullbreakerStateMessage::encode, HullbreakerStateMessage::decode, HullbreakerStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SeaPigEatRequestMessage.class, SeaPigEatRequestMessage::encode, SeaPigEatRequestMessage::decode, SeaPigEatRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SeaPigStateMessage.class, SeaPigStateMessage::encode, SeaPigStateMessage::decode, SeaPigStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TripodfishStandRequestMessage.class, TripodfishStandRequestMessage::encode, TripodfishStandRequestMessage::decode, TripodfishStandRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TripodfishStateMessage.class, TripodfishStateMessage::encode, TripodfishStateMessage::decode, TripodfishStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // MineGuardian types take ids 141 to 143. MineGuardianEyeRequestMessage is registered
        // later at 148, after the four DeepOne entries at 144 to 147 have been counted.
        CHANNEL.registerMessage(id++, MineGuardianExplodeRequestMessage.class, MineGuardianExplodeRequestMessage::encode, MineGuardianExplodeRequestMessage::decode, MineGuardianExplodeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, MineGuardianScanRequestMessage.class, MineGuardianScanRequestMessage::encode, MineGuardianScanRequestMessage::decode, MineGuardianScanRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, MineGuardianStateMessage.class, MineGuardianStateMessage::encode, MineGuardianStateMessage::decode, MineGuardianStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // DeepOne types take ids 144 to 147, with two consecutive client-bound entries at 146 and
        // 147. DeepOneMageBubbleMessage comes after the MineGuardian eye request, as client-bound
        // id 149.
        CHANNEL.registerMessage(id++, DeepOneAttackRequestMessage.class, DeepOneAttackRequestMessage::encode, DeepOneAttackRequestMessage::decode, DeepOneAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DeepOneAbilityRequestMessage.class, DeepOneAbilityRequestMessage::encode, DeepOneAbilityRequestMessage::decode, DeepOneAbilityRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DeepOneAnimationMessage.class, DeepOneAnimationMessage::encode, DeepOneAnimationMessage::decode, DeepOneAnimationMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DeepOneStateMessage.class, DeepOneStateMessage::encode, DeepOneStateMessage::decode, DeepOneStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MineGuardianEyeRequestMessage.class, MineGuardianEyeRequestMessage::encode, MineGuardianEyeRequestMessage::decode, MineGuardianEyeRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DeepOneMageBubbleMessage.class, DeepOneMageBubbleMessage::encode, DeepOneMageBubbleMessage::decode, DeepOneMageBubbleMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // HologramHighlightMessage (150) and StunMessage (151) are both client-bound, and neither
        // has a server-bound line sharing its prefix.
        CHANNEL.registerMessage(id++, HologramHighlightMessage.class, HologramHighlightMessage::encode, HologramHighlightMessage::decode, HologramHighlightMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, StunMessage.class, StunMessage::encode, StunMessage::decode, StunMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        // The riding entries span ids 152 to 168. Tremorsaurus takes 152 to 154, Tremorzilla 155
        // to 159, AtlatitanBuckRequestMessage 160, Subterranodon 161 to 164 and Vallumraptor 165
        // to 168. In each of these groups only the RideState or Meter entries are client-bound.
        CHANNEL.registerMessage(id++, TremorsaurusRideStateMessage.class, TremorsaurusRideStateMessage::encode, TremorsaurusRideStateMessage::decode, TremorsaurusRideStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TremorsaurusBuckRequestMessage.class, TremorsaurusBuckRequestMessage::encode, TremorsaurusBuckRequestMessage::decode, TremorsaurusBuckRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorsaurusRideAttackRequestMessage.class, TremorsaurusRideAttackRequestMessage::encode, TremorsaurusRideAttackRequestMessage::decode, TremorsaurusRideAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorzillaRideStateMessage.class, TremorzillaRideStateMessage::encode, TremorzillaRideStateMessage::decode, TremorzillaRideStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TremorzillaMeterMessage.class, TremorzillaMeterMessage::encode, TremorzillaMeterMessage::decode, TremorzillaMeterMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TremorzillaAttackRideRequestMessage.class, TremorzillaAttackRideRequestMessage::encode, TremorzillaAttackRideRequestMessage::decode, TremorzillaAttackRideRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorzillaBeamRideRequestMessage.class, TremorzillaBeamRideRequestMessage::encode, TremorzillaBeamRideRequestMessage::decode, TremorzillaBeamRideRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TremorzillaBuckRequestMessage.class, TremorzillaBuckRequestMessage::encode, TremorzillaBuckRequestMessage::decode, TremorzillaBuckRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // AtlatitanBuckRequestMessage (id 160) is the only Atlatitan entry in the riding run. The
        // Atlatitan ride-state type it sits beside by name is id 6, near the top of the table.
        CHANNEL.registerMessage(id++, AtlatitanBuckRequestMessage.class, AtlatitanBuckRequestMessage::encode, AtlatitanBuckRequestMessage::decode, AtlatitanBuckRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SubterranodonRideStateMessage.class, SubterranodonRideStateMessage::encode, SubterranodonRideStateMessage::decode, SubterranodonRideStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SubterranodonBuckRequestMessage.class, SubterranodonBuckRequestMessage::encode, SubterranodonBuckRequestMessage::decode, SubterranodonBuckRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SubterranodonRideClimbRequestMessage.class, SubterranodonRideClimbRequestMessage::encode, SubterranodonRideClimbRequestMessage::decode, SubterranodonRideClimbRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SubterranodonRideDescendRequestMessage.class, SubterranodonRideDescendRequestMessage::encode, SubterranodonRideDescendRequestMessage::decode, SubterranodonRideDescendRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VallumraptorRideStateMessage.class, VallumraptorRideStateMessage::encode, VallumraptorRideStateMessage::decode, VallumraptorRideStateMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, VallumraptorBuckRequestMessage.class, VallumraptorBuckRequestMessage::encode, VallumraptorBuckRequestMessage::decode, VallumraptorBuckRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VallumraptorRideLeapRequestMessage.class, VallumraptorRideLeapRequestMessage::encode, VallumraptorRideLeapRequestMessage::decode, VallumraptorRideLeapRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, VallumraptorRideAttackRequestMessage.class, VallumraptorRideAttackRequestMessage::encode, VallumraptorRideAttackRequestMessage::decode, VallumraptorRideAttackRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // MorphAltSkinMessage (169) and RadiationGlowMessage (170) are both client-bound.
        // TeletorLiftRequestMessage then takes 171 as a server-bound type, separate from the other
        // Teletor entries at 88 and 89.
        CHANNEL.registerMessage(id++, MorphAltSkinMessage.class, MorphAltSkinMessage::encode, MorphAltSkinMessage::decode, MorphAltSkinMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RadiationGlowMessage.class, RadiationGlowMessage::encode, RadiationGlowMessage::decode, RadiationGlowMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, TeletorLiftRequestMessage.class, TeletorLiftRequestMessage::encode, TeletorLiftRequestMessage::decode, TeletorLiftRequestMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
        // Last entry, id 172, and server-bound even though the name carries no Request suffix. A
        // type appended after it would receive 173 and leave every existing number untouched. That
        // is the one kind of change that keeps old numbering, though a new type still means
        // differing tables between builds.
        CHANNEL.registerMessage(id++, SauropodStepMessage.class, SauropodStepMessage::encode, SauropodStepMessage::decode, SauropodStepMessage::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    }
}
