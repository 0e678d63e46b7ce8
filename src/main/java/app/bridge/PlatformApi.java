package app.bridge;

/**
 * The account ids returned by GameServices.getAccount: the user id and the Google (Firebase) id.
 */
public interface PlatformApi {

  String getUserId();

  String getGoogleId();

}
