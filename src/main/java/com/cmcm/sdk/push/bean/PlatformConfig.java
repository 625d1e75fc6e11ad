package com.cmcm.sdk.push.bean;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The platforms started in this process (PushReporter.setPlatform adds them); a channel's
 * services ignore messages and tokens of a platform not in the set.
 */
public class PlatformConfig {
    private static final PlatformConfig instance = new PlatformConfig();
    private final Set<String> platforms = Collections.synchronizedSet(new HashSet<String>());

    public static PlatformConfig getInstance() {
        return instance;
    }

    public Set<String> getPlatforms() {
        return platforms;
    }
}
