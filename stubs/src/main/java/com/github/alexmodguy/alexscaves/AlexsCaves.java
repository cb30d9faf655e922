// Stand-in for the caves mod's AlexsCaves (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.github.alexmodguy.alexscaves.server.CommonProxy;
import com.github.alexmodguy.alexscaves.server.config.ACClientConfig;
import com.github.alexmodguy.alexscaves.server.config.ACServerConfig;

public class AlexsCaves {

    public static final String MODID = "alexscaves";

    public static final CommonProxy PROXY = new CommonProxy();

    public static final ACServerConfig COMMON_CONFIG = new ACServerConfig();

    public static final ACClientConfig CLIENT_CONFIG = new ACClientConfig();

    /** Messages sent to every player, oldest first (the caves mod's own client side is absent). */
    private static final List<Object> SENT_TO_ALL = Collections.synchronizedList(new ArrayList<>());

    public static <MSG> void sendMSGToAll(MSG message) {
        SENT_TO_ALL.add(message);
    }

}
