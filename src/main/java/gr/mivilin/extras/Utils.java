package gr.mivilin.extras;

import android.content.res.Resources;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: the working folder on external storage, $token$ search, number checks and
 * theme attributes.
 */
public class Utils {

    private static final Pattern TOKEN = Pattern.compile("\\$[^$\\s]+\\$");

    // folder of the app flavour under external storage, e.g. "PocketBizEnterprise"
    private static String flavoredFolder = "";

    public static void setFlavoredFolder(String folder) {
        flavoredFolder = folder;
    }

    /**
     * External storage directory / flavoured folder (see setFlavoredFolder).
     */
    public static String getWorkingFolderAbsolutePath() {
        return new File(Environment.getExternalStorageDirectory(), flavoredFolder).getAbsolutePath();
    }

    /**
     * The $name$ tokens of the text, with their dollar signs, in order of appearance (empty when
     * there is none).
     */
    public static String[] tokenFinder(String text) {
        ArrayList<String> tokens = new ArrayList<String>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens.toArray(new String[0]);
    }

    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for text Float.valueOf reads as a finite number.
     */
    public static boolean checkForValidFloatNumber(String value) {
        try {
            float number = Float.parseFloat(value);
            return !Float.isNaN(number) && !Float.isInfinite(number);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The resource id the theme gives the attribute (0 when the theme does not set it).
     */
    public static int getThemeAttrs(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
