package gr.mivilin.pocketbizorderclasses.commonbaseclasses.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import gr.mivilin.pocketbizorderclasses.adapters.CatalogueGridAdapter;
import gr.mivilin.pocketbizorderclasses.busEvents.PassParametersFromCatalogueEvent;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueObjectRowCommon;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.CatalogueActivity;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomFragment;
import gr.mivilin.siebenkeyboardlib.eventdispatcher.EventDispatcher;
import gr.mivilin.tablefixheaders.TableFixHeaders;

import icepick.Injector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the product catalogue: search criteria over a grid of products, where the user types
 * quantities and hands the chosen rows back to the screen that opened the catalogue.
 * <p>
 * On creation the fragment takes its arguments through the generated
 * {@code <FragmentClass>Builder.injectArguments(fragment)} and its saved fields through the
 * generated {@code <FragmentClass>$$Icicle} class, when these exist next to the subclass.
 */
public abstract class CatalogueFragment extends CustomFragment {

    private Injector.Object<CatalogueFragment> stateInjector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectArguments();
        stateInjector = findStateInjector();
        if (stateInjector != null) {
            stateInjector.restore(this, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stateInjector != null) {
            stateInjector.save(this, outState);
        }
    }

    /**
     * Calls the static {@code injectArguments} of the subclass's builder, which copies the
     * fragment arguments into the subclass's fields. A subclass without a builder has nothing
     * to inject.
     */
    private void injectArguments() {
        Class<?> builder;
        try {
            builder = Class.forName(getClass().getName() + "Builder");
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            builder.getMethod("injectArguments", getClass()).invoke(null, this);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(builder.getName() + " has no injectArguments("
                    + getClass().getSimpleName() + ")", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The saved-state class generated for the subclass, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    private Injector.Object<CatalogueFragment> findStateInjector() {
        try {
            return (Injector.Object<CatalogueFragment>) Class.forName(getClass().getName() + "$$Icicle")
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the catalogue. The search criteria are kept first. A catalogue that has its own
     * screen closes that screen; one added to another screen removes itself.
     */
    public void dismissCatalogue() {
        storeSearchCriteriaOnDismissal();
        if (activityContext instanceof CatalogueActivity) {
            activityContext.finish();
        } else {
            activityContext.getSupportFragmentManager().beginTransaction()
                    .remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Hands the chosen rows to whoever listens, as a sticky {@link PassParametersFromCatalogueEvent}
     * on the default EventBus. The calling screen takes it when it registers again and removes it.
     */
    public void passParametersToListeners(ArrayList<CatalogueObjectRowCommon> params) {
        EventBus.getDefault().postSticky(new PassParametersFromCatalogueEvent(params));
    }

    /**
     * Writes what the user entered in every search criterion into the criterion's store and
     * display values, which the product query then uses. Text criteria are read from their edit
     * field, found by its tag (the search order); a blank field clears the value. Spinner and
     * category criteria already hold the value chosen through their listeners.
     */
    public void checkAndInformAllCriteria(GeneralGridXMLParsing gridXml) {
        for (GridColumnAttributes column : gridXml.getColumnAttributes()) {
            GridSearchAttributes searchAttrs = column.getSearchAttrs();
            if (searchAttrs == null) {
                continue;
            }
            View criterionView = layoutView.findViewWithTag(searchAttrs.getSearchOrder());
            if (criterionView instanceof EditText) {
                String text = ((EditText) criterionView).getText().toString();
                if (StringUtils.isBlank(text)) {
                    searchAttrs.setStoreValue(null);
                    searchAttrs.setDisplayValue(null);
                } else {
                    searchAttrs.setStoreValue(text);
                    searchAttrs.setDisplayValue(text);
                }
            }
        }
    }

    /**
     * The dispatcher that notifies changes of the grid text views.
     */
    public abstract EventDispatcher getTextViewChangedDispatcher();

    /**
     * The text views of the grid.
     */
    public abstract ArrayList<TextView> getGridTextViews();

    /**
     * The table that shows the catalogue rows.
     */
    public abstract TableFixHeaders getCatalogueTable();

    /**
     * The adapter of the catalogue table.
     */
    public abstract CatalogueGridAdapter getCatalogueTableAdapter();

    /**
     * Handles the back key (both press and release); returns true when it was consumed.
     */
    public abstract boolean backButtonPressLogic(KeyEvent event);

    /**
     * Switches to the actions tab (confirm, cancel, add more), shown once a quantity was typed.
     */
    public abstract void enableActionsTab();

    /**
     * Unchecks the "more criteria" check box, hiding the extra criteria.
     */
    public abstract void toggleMoreCriteriaCheckBox();

    /**
     * Keeps the values of the criteria that are to be remembered, before the catalogue closes.
     */
    public abstract void storeSearchCriteriaOnDismissal();
}
