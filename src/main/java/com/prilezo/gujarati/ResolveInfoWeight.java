/*
 * Pairs a ResolveInfo with a mutable float weight so entries can be ranked by weight.
 */
package com.prilezo.gujarati;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {

  public final ResolveInfo resolveInfo;
  public float weight;

  final ActivityResolveHistoryModel parent;

  public ResolveInfoWeight(ActivityResolveHistoryModel parent, ResolveInfo resolveInfo) {
    this.parent = parent;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public int compareTo(Object object) {
    ResolveInfoWeight another = (ResolveInfoWeight)object;
    // Heavier entries sort first. For example, with this.weight 1.0 and another.weight 2.0, the
    // bit patterns 0x3F800000 and 0x40000000 give a positive result, so this entry comes after the
    // other.
    return Float.floatToIntBits(another.weight) - Float.floatToIntBits(this.weight);
  }

  @Override
  public boolean equals(Object obj) {
     if (this == obj) {
         return true;
     }
     if (obj == null) {
         return false;
     }
     if (getClass() != obj.getClass()) {
         return false;
     }
     ResolveInfoWeight other = (ResolveInfoWeight)obj;
     // Equality and hashCode depend on weight alone, so two entries with different resolveInfo but
     // the same weight are equal.
     if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
         return false;
     }
     return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(weight);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("resolveInfo:").append(resolveInfo.toString());
    // BigDecimal prints the float's exact binary value, so 0.1f appears as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(weight));
    builder.append("]");
    return builder.toString();
  }
}
