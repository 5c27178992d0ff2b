/*
 * Immutable value type for a named range with a percent and a count, compared field by field.
 */
package app.ads2;

import java.util.Arrays;

public final class ValueBucket {
   public final String name;
   public final double minBound;
   public final double maxBound;
   public final double percent;
   public final int count;

   public ValueBucket(String name, double minBound, double maxBound, double percent, int count) {
      this.name = name;
      this.minBound = minBound;
      this.maxBound = maxBound;
      this.percent = percent;
      this.count = count;
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof ValueBucket)) {
         return false;
      } else {
         ValueBucket bucket = (ValueBucket)other;
         // percent uses Double.compare, so two NaN percents are equal and 0.0 differs from -0.0.
         // The bounds use ==, where the reverse holds.
         return ic.g_2.a(this.name, bucket.name) && this.maxBound == bucket.maxBound && this.minBound == bucket.minBound && this.count == bucket.count && Double.compare(this.percent, bucket.percent) == 0;
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the same five fields that equals checks, boxing each double and int into the array.
      return Arrays.hashCode(new Object[]{this.name, this.maxBound, this.minBound, this.percent, this.count});
   }

   @Override
   public final String toString() {
      ic.g_2.a_2 helper = new ic.g_2.a_2(this);
      helper.a("name", this.name);
      helper.a("minBound", this.minBound);
      helper.a("maxBound", this.maxBound);
      helper.a("percent", this.percent);
      helper.a("count", this.count);
      return helper.toString();
   }
}
