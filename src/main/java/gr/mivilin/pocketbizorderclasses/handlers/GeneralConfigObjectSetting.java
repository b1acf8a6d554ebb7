package gr.mivilin.pocketbizorderclasses.handlers;

/**
 * Base of an application's configuration loading class. The application class plugs its queries,
 * its configuration object type and its row parser into a {@link ConfigurationSettingHandler}.
 */
public class GeneralConfigObjectSetting {
}
