// Stand-in for Paper's PlayerInteractEntityEvent: a right click on an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public final class PlayerInteractEntityEvent extends Event {
    private final Player player;
    private final Entity clicked;

    /**
     * No hand is kept here; Paper's getHand tells which hand clicked.
     */
    public PlayerInteractEntityEvent(final Player player, final Entity clicked) {
        this.player = player;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return clicked;
    }
}
