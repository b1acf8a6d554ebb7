/*
 * Catalogue screen that adds the XVan catalogue fragment on top of the shared catalogue activity.
 * initCatalogue loads SQL selection values into the given grid parsing object, casts it to
 * XVanGridXMLParsing and adds a fragment built from it into R.id.content. Any failure shows a
 * fatal message and adds no fragment. setActivityTheme applies a full-screen dark theme only for
 * theme 0. initializeIfCrashed rebuilds application objects and preferences when the app's
 * configuration object is null.
 */
package gr.mivilin.xvan;

import android.os.Bundle;
import android.util.Log;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.CatalogueActivity;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.extras.AppHolderUtilities;
import gr.mivilin.xvan.fragments.XVanCatalogueFragment;
import gr.mivilin.xvan.fragments.XVanCatalogueFragmentBuilder;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;

public class XvanCatalogueActivity extends CatalogueActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addWatermarkIfNeeded(false, "release", 210723113, "9.0.0.210723(1137)-63a5c17");

    }

    @Override
    public void initCatalogue(GeneralGridXMLParsing generalGridXMLParsing) {

        new XVanGridXMLParsing();

        XVanGridXMLParsing xVanGridXMLParsing;

        // The cast sits inside the try, so a parsing object of another type also ends in the fatal
        // message and the early return, not an uncaught crash.
        try {
            generalGridXMLParsing.getSqlSelectionValues(activityContext);
            xVanGridXMLParsing = (XVanGridXMLParsing)generalGridXMLParsing;
        } catch (Exception e) {
            showFatalMessage(
                    getLocalClassName()
                            + ":  "
                            + e.getMessage());
            e.printStackTrace();
            return;
        }

        XVanCatalogueFragment cf =
                XVanCatalogueFragmentBuilder
                        .newXVanCatalogueFragment(xVanGridXMLParsing);
        // The fragment is added under XVanCatalogueFragment.TAG so it can be found again through
        // the fragment manager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, cf
                        , XVanCatalogueFragment.TAG).commit();

    }

    @Override
    public void setActivityTheme(int theme) {
        if (theme==0){
            setTheme(R.style.PocketBizDarkTheme_NoActionBar_Fullscreen);
        }
    }

    @Override
    public void initializeIfCrashed() {
        // A null configuration object is taken as the signal to restore. Objects are rebuilt from
        // preferences first, then application preferences are restored from file.
        if (((XVanApp)activityContext.getApplication())
                .getConfigurationObject() == null){
            Log.d("resume","config == null");
            AppHolderUtilities.initializeNecessaryObjectsFromPreferencesIfNeeded(
                    activityContext);
            AppHolderUtilities.restoreApplicationPreferencesFromFile(activityContext);
        }

      }
}
