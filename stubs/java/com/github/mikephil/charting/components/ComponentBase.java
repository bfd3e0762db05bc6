// Stand-in for MPAndroidChart's ComponentBase (not served here): a chart part that can be switched off.
package com.github.mikephil.charting.components;

/**
 * A part of a chart (axis, legend, description) that is drawn only while enabled.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
