// Stand-in for Paper's SoundGroup: the sounds of one kind of block.
package org.bukkit;

public final class SoundGroup {
    private final Sound breakSound;

    public SoundGroup(final Sound breakSound) {
        this.breakSound = breakSound;
    }

    public Sound getBreakSound() {
        return breakSound;
    }
}
