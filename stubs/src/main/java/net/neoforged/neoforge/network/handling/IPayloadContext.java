// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.handling.IPayloadContext (not the real loader): what a payload handler knows about where the payload came to.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the task; the stand-in has one thread, so at once. */
    void enqueueWork(Runnable task);
}
