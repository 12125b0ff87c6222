/*
 * Final ItemKindBase subtype offering four shared instances, typeOne to typeFour. Each is a
 * separate object created once, when the class initializes.
 */
package app.metrics;

public final class ItemKind extends ItemKindBase {
   public static final ItemKind typeOne = new ItemKind(21);

   public static final ItemKind typeTwo = new ItemKind(21);

   public static final ItemKind typeThree = new ItemKind(21);

   public static final ItemKind typeFour = new ItemKind(21);

   public ItemKind(int id) {
      super(id);
   }
}
