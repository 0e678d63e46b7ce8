/*
 * Three integer resource ids held as compile-time constants in an abstract holder.
 */
package app.resources;

public abstract class ResourceIdsPrimary {

  public final static int firstId = 2130968625;
  public final static int secondId = 2130969226;
  public final static int thirdId = 2130969449;
}
