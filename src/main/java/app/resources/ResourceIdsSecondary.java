/*
 * Two integer resource ids held as compile-time constants in an abstract holder.
 */
package app.resources;

public abstract class ResourceIdsSecondary {

  public final static int firstId = 2131165295;
  public final static int secondId = 2131165296;
}
