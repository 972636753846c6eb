package dorsanex.systemsoftwareupdate;

/**
 * Asset names shared by the screens.
 */
public class Constants {
    public static final String appFontTitle = "GOTHAM-ROUNDED-MEDIUM-58E8BC57BEDE8_0.TTF";
}
