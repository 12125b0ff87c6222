/*
 * Singleton serializable route with no state. Any two ProfileRoute objects compare equal, and the
 * serializer is created lazily on first request.
 */
package app.navigation2;

import app.browser.data.ServiceFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class ProfileRoute {
   public static final ProfileRoute INSTANCE = new ProfileRoute();
   public static final Object serializerLazy;

   public final KSerializer serializer() {
      return (KSerializer)((Lazy)serializerLazy).getValue();
   }

   public final String toString() {
      return "ProfileRoute";
   }

   public final int hashCode() {
      return 2134412109;
   }

   /**
    * The type check alone decides equality, which keeps it consistent with the constant hashCode.
    */
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return !(other instanceof ProfileRoute) ? false : true;
      }
   }

   static {
      // PUBLICATION mode lets concurrent first callers each run the factory. After that, every
      // caller sees the one value that was published first.
      serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ServiceFactory(13));
   }
}
