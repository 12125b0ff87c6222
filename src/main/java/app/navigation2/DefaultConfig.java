/*
 * Holds one ShapeSpec, defaultSpec, built once when the class loads.
 */
package app.navigation2;

import auth.NavRouteLambda;

import shapes.ShapeSpec;

public abstract class DefaultConfig {
   public static final ShapeSpec defaultSpec = new ShapeSpec(new NavRouteLambda(5), false, -1618445578);
}
