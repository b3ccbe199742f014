// Stand-in for Paper's Particle.
package org.bukkit;

public enum Particle {
    SWEEP_ATTACK
}
