// Stand-in for Paper's PlayerAttackEntityCooldownResetEvent: the swing charge a melee hit had before its reset.
package com.destroystokyo.paper.event.player;

import org.bukkit.event.Event;

public final class PlayerAttackEntityCooldownResetEvent extends Event {
    private final float strength;

    public PlayerAttackEntityCooldownResetEvent(final float strength) {
        this.strength = strength;
    }

    public float getCooledAttackStrength() {
        return strength;
    }
}
