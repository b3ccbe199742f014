// Stand-in for Paper's AbstractArrow.
package org.bukkit.entity;

public class AbstractArrow extends Projectile {
}
