/*
 * Immutable value pairing an activity component with a time in milliseconds and a float weight, as
 * read by WeightedActivityRanker, which adds the weight to matching targets. Equality and hashing
 * cover all three fields, so two records for the same component at different times stay distinct.
 */
package com.htc.lib1.cc.widget;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentWeight
{
    public final ComponentName component;
    public final long timeMillis;
    public final float weight;

    public ComponentWeight(String component, long time, float weight) {
        // ComponentName.unflattenFromString returns null for a string without a slash, so
        // component can be null; equals and hashCode allow for that.
        this(ComponentName.unflattenFromString(component), time, weight);
    }

    public ComponentWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.timeMillis = time;
        this.weight = weight;
    }

    @Override
    public int hashCode() {
        int hash;
        if(this.component == null) {
            hash = 0;
        }
        else {
            hash = this.component.hashCode();
        }

        // A null component hashes as 0; for example, null, time 0 and weight 0.0f give
        // ((0+31)*31+0)*31+0 = 29791.
        return (((hash+31)*31+((int)(this.timeMillis^this.timeMillis>>>32)))*31)+Float.floatToIntBits(this.weight);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(this != other) {
            if(other == null) {
                return false;
            }

            if(this.getClass() != other.getClass()) {
                return false;
            }

            ComponentWeight that = (ComponentWeight)other;
            if(this.component == null) {
                if(that.component != null) {
                    return false;
                }
            }
            else if(!this.component.equals(that.component)) {
                return false;
            }

            if(this.timeMillis != that.timeMillis) {
                return false;
            }

            // Comparing raw float bits makes NaN equal to NaN and keeps 0.0f and -0.0f apart,
            // which matches hashCode.
            if(Float.floatToIntBits(this.weight) != Float.floatToIntBits(that.weight)) {
                return false;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.component);
        builder.append("; time:").append(this.timeMillis);
        // BigDecimal prints the exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
