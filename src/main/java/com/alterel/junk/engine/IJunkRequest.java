package com.alterel.junk.engine;

/**
 * A junk scan request; EM_JUNK_DATA_TYPE names the kind of data an item or result holds.
 */
public interface IJunkRequest {
    enum EM_JUNK_DATA_TYPE {
        UNKNOWN, SYSCACHE, ADVERTISEMENT, PROCESS
    }
}
