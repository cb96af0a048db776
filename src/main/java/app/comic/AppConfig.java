package app.comic;

/**
 * The same values as AppConstants, under the name some screens use.
 */
public class AppConfig extends AppConstants {
}
