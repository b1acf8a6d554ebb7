package gr.mivilin.pocketbizorderclasses.commonbaseclasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments.CatalogueFragment;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragmentActivity;
import gr.mivilin.xvan.R;

/**
 * Screen that hosts a catalogue fragment. It is started with {@link #getStartIntent}, which
 * carries the parsed grid XML and the theme. The subclass sets the theme, rebuilds the session
 * after a process restart and adds its catalogue fragment to the container {@code R.id.content}.
 * The back key is handed to that fragment.
 */
public abstract class CatalogueActivity extends CustomFragmentActivity {

    /** Intent extra holding the parsed grid XML (a Parcelable). */
    public static final String EXTRA_GRID_XML = "gridXml";
    /** Intent extra holding the theme; the suite passes it under this name everywhere. */
    public static final String EXTRA_THEME = "theme";

    /**
     * Builds the intent that opens the catalogue screen {@code activityClass} for the given grid.
     */
    public static Intent getStartIntent(CustomFragmentActivity context, GeneralGridXMLParsing gridXml,
                                        int theme, Class<? extends CatalogueActivity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_GRID_XML, gridXml);
        intent.putExtra(EXTRA_THEME, theme);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing theme reads as 0, like in the other screens of the suite.
        setActivityTheme(getIntent().getIntExtra(EXTRA_THEME, 0));
        initializeIfCrashed();

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        setContentView(content);

        // After a recreation the fragment manager brings the catalogue fragment back by itself.
        if (savedInstanceState == null) {
            GeneralGridXMLParsing gridXml = getIntent().getParcelableExtra(EXTRA_GRID_XML);
            initCatalogue(gridXml);
        }
    }

    /**
     * Both the press and the release of the back key go to the catalogue fragment, which decides
     * what closes first.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment instanceof CatalogueFragment) {
                if (((CatalogueFragment) fragment).backButtonPressLogic(event)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds the catalogue fragment for the grid to {@code R.id.content}.
     */
    public abstract void initCatalogue(GeneralGridXMLParsing generalGridXMLParsing);

    /**
     * Applies the theme passed by the calling screen; runs before the content view is set.
     */
    public abstract void setActivityTheme(int theme);

    /**
     * Rebuilds the session objects when the process was restarted while this screen was away.
     */
    public abstract void initializeIfCrashed();
}
