// Stand-in for Paper's ChunkLoadEvent.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

public final class ChunkLoadEvent extends Event {
    private final Chunk chunk;

    /**
     * No isNewChunk flag here, unlike Paper.
     */
    public ChunkLoadEvent(final Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }
}
