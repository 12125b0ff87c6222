/*
 * Final SizeKindBase subtype holding nine shared instances, kindOne to kindNine. Each is a
 * separate object created once when the class initializes. Each constructor call passes its id
 * through SizeKindBase up to AgentEvent.
 */
package app.metrics;

public final class SizeKind extends SizeKindBase {
   public static final SizeKind kindOne = new SizeKind(21);

   public static final SizeKind kindTwo = new SizeKind(21);

   public static final SizeKind kindThree = new SizeKind(21);

   public static final SizeKind kindFour = new SizeKind(21);

   public static final SizeKind kindFive = new SizeKind(21);

   public static final SizeKind kindSix = new SizeKind(21);

   public static final SizeKind kindSeven = new SizeKind(21);

   public static final SizeKind kindEight = new SizeKind(21);

   public static final SizeKind kindNine = new SizeKind(21);

   public SizeKind(int id) {
      super(id);
   }
}
