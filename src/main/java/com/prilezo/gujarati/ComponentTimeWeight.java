/*
 * An immutable value pairing a component name with a time and a float weight. Its equality and
 * hashing cover all three fields, with the weight compared by its raw float bits. A string
 * constructor parses the component and then defers to the main constructor. toString prints the
 * weight as an exact decimal.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ComponentTimeWeight(ComponentName component, long time2, float score) {
        this.activity = component;
        this.time = time2;
        this.weight = score;
    }

    /**
     * A string that ComponentName cannot parse yields a null activity, which equals and hashCode
     * handle as a distinct value.
     */
    public ComponentTimeWeight(String component, long time2, float score) {
        this(ComponentName.unflattenFromString(component), time2, score);
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        ComponentTimeWeight obj = (ComponentTimeWeight) object;
        if (this.activity == null) {
            if (obj.activity != null) {
                return false;
            }
        } else if (!this.activity.equals(obj.activity)) {
            return false;
        }
        if (this.time != obj.time) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN but keeps 0.0f and -0.0f unequal, so
        // equals stays consistent with hashCode.
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(obj.weight);
    }

    public final int hashCode() {
        // The hash is ((activityHash + 31) * 31 + foldedTime) * 31 + weightBits, and the long time
        // is folded by XOR of its halves. For example, a null activity with time 1 and weight 0.0f
        // gives (31 * 31 + 1) * 31 + 0 = 29822.
        return ((((((this.activity == null ? 0 : this.activity.hashCode()) + 31) * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31) + Float.floatToIntBits(this.weight));
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.activity);
        builder.append("; time:").append(this.time);
        // Widening to double and using BigDecimal prints the exact binary value, so 0.1f appears
        // as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal((double) this.weight));
        builder.append("]");
        return builder.toString();
    }
}
