// Stand-in for Paper's Display: billboard, interpolation and transformation.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    /**
     * Only FIXED exists here; Paper also has CENTER, HORIZONTAL and VERTICAL.
     */
    public enum Billboard {
        FIXED
    }

    private Billboard billboard = Billboard.FIXED;
    private int interpolationDuration;
    private Transformation transformation;

    public void setBillboard(final Billboard billboard) {
        this.billboard = billboard;
    }

    public void setInterpolationDuration(final int ticks) {
        interpolationDuration = ticks;
    }

    public void setTransformation(final Transformation transformation) {
        this.transformation = transformation;
    }
}
