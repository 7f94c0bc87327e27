/*
 * normalize returns its argument unchanged, and isConnector defers to
 * EnergyGridFix.isConnectorBlock.
 */
package com.lanlanex.mod.megafix;

public final class NetworkFix {
    private NetworkFix() {}

    public static Object normalize(Object object) {
        return object;
    }

    public static boolean isConnector(Object block) {
        return EnergyGridFix.isConnectorBlock(block);
    }
}
