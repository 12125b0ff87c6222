/*
 * Final FixedSizeBase subtype exposing two shared instances, fixedA and fixedB. Both are separate
 * objects created once, during class initialization.
 */
package app.metrics;

public final class FixedSizeUnit extends FixedSizeBase {
   public static final FixedSizeUnit fixedA = new FixedSizeUnit(21);

   public static final FixedSizeUnit fixedB = new FixedSizeUnit(21);

   public FixedSizeUnit(int id) {
      super(id);
   }
}
