/*
 * Loads the vehicle warehouse's pattern products from the database off the UI thread, lists them,
 * lets the user change quantities and saves the changes back. onViewCreated starts getPattern,
 * whose onPostExecute turns the JSON "data" rows into XVanProductItem objects, installs a new
 * XVanPatternAdapter and reports totals to the host. A row tap stores its position and asks the
 * host for a quantity popup; the host's answer comes back through editQuantity, which updates the
 * adapter, redraws the row and re-reports totals. The Submit action bar item and the save menu
 * item both run savePattern, and the hosting activity must implement PatternCallbacks.
 */
package gr.mivilin.xvan.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.OnClickListenerWrapper;
import gr.mivilin.pocketbizorderclasses.parsing.DetailsXML;
import gr.mivilin.pocketbizorderclasses.superclasses.ActionBarItems;
import gr.mivilin.pocketbizorderclasses.superclasses.CustomListFragment;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.adapters.XVanPatternAdapter;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.model.XVanProductItem;

import java.util.ArrayList;
import java.util.HashMap;

public class XVanPatternFragment extends CustomListFragment
{
    /**
     * Stays null until getPattern receives a non-empty successful result, which is why both save
     * paths check it before use.
     */
    private XVanPatternAdapter adapter;
    private PatternCallbacks mPatternCallbacks;
    /**
     * Index of the last tapped row; editQuantity edits this row, so it only makes sense after
     * onListItemClick has run.
     */
    private int position;
    /**
     * Layout template handed to DetailsXML for the adapter's rows: two rows of two columns, the
     * first with the $stiname$ and "$qtya$ $unia$" placeholders, the second with empty columns.
     */
    private String tempXML="<AndroidLayout>\u00a0  <rows>\u00a0                                                                                    \u00a0\u00a0<row>\u00a0                                                                                   \u00a0\u00a0\u00a0\u00a0<column text=\"$stiname$\" />\u00a0                \u00a0\u00a0\u00a0\u00a0<column text=\"$qtya$ $unia$\"/>\u00a0                                      \u00a0\u00a0</row>\u00a0 \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\u00a0\u00a0<row>\u00a0                                                                                   \u00a0\u00a0\u00a0\u00a0<column text=\"\" />\u00a0      \u00a0\u00a0\u00a0\u00a0<column text=\"\" />\u00a0      \u00a0\u00a0</row>\u00a0 \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t</rows>\u00a0                                                                                   <layout type=\"1\" width=\"0\"/>\u00a0                                                        </AndroidLayout>                                                                           ";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Installs the single Submit item built below.
        setActionBarItems(createActionBarItems());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        showView(R.layout.xvan_detail, inflater, container);

        // The returned view is the inherited layoutView field, the same view later passed to
        // createPopUpToEditQuantity.
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the view exists, so getPattern's onPostExecute can call
        // setListAdapter on a created list.
        new getPattern().execute();
    }


    private ActionBarItems[] createActionBarItems()
    {

        ActionBarItems[] actionBarItems = new ActionBarItems[1];

        ActionBarItems items = new ActionBarItems();
        items.setFlags(ActionBarItems.ALWAYS);
        items.setTitle(getString(R.string.SubmitBtnText));
        items.setIcon(getResources().getDrawable(R.drawable.floppy_disk));
        items.setOnClickListener(new OnClickListenerWrapper(new View.OnClickListener()
        {

            @Override
            public void onClick(View clickedView)
            {


                // A save request is sent only when data is loaded and at least one product
                // changed; otherwise the host shows a message and nothing reaches the database.
                if (adapter != null && adapter.hasUpdatedProducts())
                {
                    new savePattern().execute();
                }
                else
                {
                    mPatternCallbacks.showMessage("No changes were made");
                }
            }
        }));


        actionBarItems[0] = items;

        return actionBarItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds btnSavePattern, handled below with the same rule as the action bar Submit item.
        inflater.inflate(R.menu.pattern_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId()==R.id.btnSavePattern)
        {

            if (adapter != null && adapter.hasUpdatedProducts())
            {
                new savePattern().execute();
            }
            else
            {
                mPatternCallbacks.showMessage("No changes were made");
            }

        }
        // Super is always called, so the returned value is super's even when the save item was
        // handled here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement PatternCallbacks.
        mPatternCallbacks=(PatternCallbacks)activity;
    }

    @Override
    public void onListItemClick(ListView listView, View itemView, int position, long id)
    {
        // Kept for editQuantity, which receives only the new quantity.
        this.position=position;
        XVanProductItem product=(XVanProductItem)adapter.getItem(position);
        // The popup gets the original quantity when it equals the updated one, otherwise the
        // updated one; both are truncated to int, so a quantity of 2.5 shows as 2.
        if(product.getQuantity()==product.getUpdatedQuantity())
        {
            mPatternCallbacks.createPopUpToEditQuantity((int)product.getQuantity(),product.getProductName(),product.getUniida(),layoutView);
        }
        else
        {
            mPatternCallbacks.createPopUpToEditQuantity((int)product.getUpdatedQuantity(),product.getProductName(),product.getUniida(),layoutView);



        }
        super.onListItemClick(listView, itemView, position, id);
    }

    /**
     * Applies a quantity chosen in the popup to the row saved in position.
     */
    public void editQuantity(int quantity)
    {
        XVanProductItem product=(XVanProductItem)adapter.getItem(position);
        // Compared against the int-truncated updated quantity, so with an updated quantity of 3.0
        // entering 3 changes nothing and reports no totals.
        if(quantity!=(int)product.getUpdatedQuantity())
        {

            adapter.editItemQuantity(position, quantity);
            ListView listView = getListView();
            int first = getListView().getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // redraw the edited product's row if it is currently visible
            for(int i = first; i <= last; i++) {
                if(product == listView.getItemAtPosition(i)){
                    // Visible positions map to child indexes by subtracting the first visible one,
                    // e.g. first 10 and i 12 give child 2; passing that child as the convert view
                    // rebinds it in place.
                    View view = listView.getChildAt(i - first);
                    adapter.getView(i, view, listView);
                    break;
                }
            }
            // Totals are re-sent only after a real change.
            mPatternCallbacks.getTotalQuantities(adapter.getQuantities());
        }
    }

    private class savePattern extends AsyncTask<Void, Void, JSONArray>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the inherited progressDialog and closed in onPostExecute
            // through dismissActivitysProgressDialog.
            progressDialog = ProgressDialog.show(activityContext,"XVan", "Saving Pattern");
        }

        @Override
        protected JSONArray doInBackground(Void... params)
        {

            // Only changed items are sent; with none, null is returned and onPostExecute takes its
            // error path.
            String[][] products = adapter.getUpdatedItems();
            if (products.length>0)
            {
                // The warehouse id comes from the application object's getSlm, the same source
                // getPattern uses.
                Integer wrhid=((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID();
                return DatabaseFunctions.savePattern(activityContext,products,wrhid);

            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result)
        {
            super.onPostExecute(result);

            // Null covers both an empty update list and a null answer from DatabaseFunctions; both
            // show the same error string.
            if(result==null)
            {
                XVanPatternFragment.this.mPatternCallbacks.showMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                dismissActivitysProgressDialog();
                return;
            }

            try
            {
                // The answer is read as an array whose first object holds "success" and, on
                // failure, "description".
                JSONObject temp = result.getJSONObject(0);
                if(temp.getBoolean("success")==true)
                {
                    mPatternCallbacks.showMessage("The changes were saved succesfully");
                    dismissActivitysProgressDialog();
                    dismissActivitysProgressDialog();
                }
                else
                {
                    mPatternCallbacks.showMessage(temp.getString("description"));
                    dismissActivitysProgressDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissActivitysProgressDialog();

            }
        }
    }

    private class getPattern extends AsyncTask<Void, Void, JSONArray>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activityContext,"XVan", "Getting Pattern");
        }

        @Override
        protected JSONArray doInBackground(Void... params)
        {
            Integer wrhid=((XVanApp)activityContext.getApplication()).getSlm().getVehicleWRHID();
            // The same warehouse id as savePattern, so saved changes land on the pattern that was
            // loaded.
            return DatabaseFunctions.getMaterialsFromPattern(activityContext,wrhid);
        }

        @Override
        protected void onPostExecute(JSONArray result)
        {
            super.onPostExecute(result);

            if(result==null)
            {
                XVanPatternFragment.this.mPatternCallbacks.showMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                dismissActivitysProgressDialog();
                return;
            }

            try
            {
                JSONObject temp = result.getJSONObject(0);
                // On failure the server's "description" text is shown instead of building a list.
                if(temp.getBoolean("success")==true)
                {
                    JSONArray array = temp.getJSONArray("data");
                    if(array==null)
                    {
                        XVanPatternFragment.this.mPatternCallbacks.showMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        dismissActivitysProgressDialog();
                        return;
                    }
                    else if(array.length()==0)
                    {
                        mPatternCallbacks.showMessage("No results");
                        dismissActivitysProgressDialog();
                        return;
                    }
                    else
                    {
                        ArrayList<XVanProductItem> products=new ArrayList<XVanProductItem>();
                        int arrayLength=array.length();
                        for(int i=0;i<arrayLength;i++)
                        {
                            XVanProductItem tempProduct=new XVanProductItem();
                            JSONObject object=array.getJSONObject(i);
                            // The opt accessors are used per field, so a product missing a key
                            // still becomes a list row.
                            tempProduct.setStiid(object.optString("stiid"));
                            tempProduct.setProductName(object.optString("stiname"));
                            // Original and updated quantities are loaded separately;
                            // onListItemClick and editQuantity compare them to pick which one to
                            // show or change.
                            tempProduct.setQuantity((float)object.optDouble("qty"));
                            tempProduct.setUpdatedQuantity((float)object.optDouble("qty_upd"));
                            tempProduct.setUniida(object.optString("uniida"));
                            products.add(tempProduct);
                        }
                        // The template is parsed anew on each successful load.
                        DetailsXML detailsXML=new DetailsXML(tempXML);
                        // A fresh adapter replaces any earlier one, so edits made before a reload
                        // are discarded.
                        adapter=new XVanPatternAdapter(activityContext,activityContext.getLayoutInflater(),products,detailsXML,true);
                        setListAdapter(adapter);
                        // The host gets totals right after loading, before any edit.
                        mPatternCallbacks.getTotalQuantities(adapter.getQuantities());

                    }

                    dismissActivitysProgressDialog();
                }
                else
                {
                    mPatternCallbacks.showMessage(temp.getString("description"));
                    dismissActivitysProgressDialog();

                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissActivitysProgressDialog();
            }
        }
    }

    /**
     * Callbacks to the hosting activity.
     */
    public interface PatternCallbacks
    {
        /**
         * Used for every user-visible status and error text in this fragment.
         */
        void showMessage(String msg);
        /**
         * Reports the total quantities of the listed products.
         */
        void getTotalQuantities(HashMap<String, Float> quantities);
        /**
         * The fragment applies the chosen value only when editQuantity is called with it.
         */
        void createPopUpToEditQuantity(int quantity, String name, String unit, View layoutView);
    }
}
