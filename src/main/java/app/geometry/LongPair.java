/*
 * Immutable pair of longs with value equality and a "first/second" string form; for example, 3 and
 * 4 print as "3/4".
 */
package app.geometry;

public final class LongPair {
   public final long first;
   public final long second;

   public LongPair(long first, long second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final boolean equals(Object other) {
      if (null == other) {
         return false;
      } else if (this == other) {
         return true;
      } else {
         if (other instanceof LongPair) {
            LongPair pair = (LongPair)other;
            if (this.first == pair.first && this.second == pair.second) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Each long is folded by XOR of its high and low 32 bits, as Long.hashCode does, and the two
      // are combined with factor 31. For example, first 1 and second 2 give 31 * 1 + 2 = 33.
      int result = (int)(this.first ^ (this.first >>> 32));
      result = 31 * result + (int)(this.second ^ (this.second >>> 32));
      return result;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.first);
      builder.append("/");
      builder.append(this.second);
      return builder.toString();
   }
}
