package app.bridge;

/**
 * Account data returned by GameServices.getAccount: a title and a description.
 */
public interface PlatformApi {

  String getTitle();

  String getDescription();

}
