// Stand-in for Paper's Vector: a mutable 3D vector whose operations change it and return it.
package org.bukkit.util;

/**
 * Vectors with equal coordinates are not equal() here, unlike Paper's Vector, which compares
 * coordinates within a small epsilon.
 */
public final class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setX(final double x) {
        this.x = x;
        return this;
    }

    public Vector setZ(final double z) {
        this.z = z;
        return this;
    }

    public Vector setY(final double y) {
        this.y = y;
        return this;
    }

    public Vector subtract(final Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector multiply(final double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector normalize() {
        return multiply(1.0D / Math.sqrt(lengthSquared()));
    }

    public double dot(final Vector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
