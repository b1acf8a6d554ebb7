/*
 * Grid adapter for the XVan catalogue. It keeps the rows, the XVan grid parsing object and the
 * owning fragment, and gives each cell view a click handler. The column count and theme are fixed
 * at construction. createGridHandler maps a view's row and column to the 1-based cell index and
 * column attributes the handler needs.
 */
package gr.mivilin.xvan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import gr.mivilin.pocketbizorderclasses.adapters.CatalogueGridAdapter;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.xvan.fragments.XVanCatalogueFragment;
import gr.mivilin.xvan.grid.XVanGridXMLParsing;
import gr.mivilin.xvan.handlers.XVanCatalogueGridHandler;

import java.util.ArrayList;

public class CatalogueTableFixHeadersAdapter extends CatalogueGridAdapter {

    private Activity mActivity;
    private XVanCatalogueFragment thisFragment;

    public CatalogueTableFixHeadersAdapter(Activity activity,
                                           ArrayList<GridRow> gridRows,
                                           XVanGridXMLParsing gridXml,
                                           XVanCatalogueFragment xVanCatalogueFragment) {

        super (activity.getApplicationContext());
        mActivity = activity;
        this.gridRows = gridRows;
        this.gridXml = gridXml;
        thisFragment = xVanCatalogueFragment;
        // The column count comes from row 0, so gridRows must not be empty. An empty list throws
        // IndexOutOfBoundsException here.
        columncount=gridRows.get(0).getColumnCount();
        theme = activity.getTheme();
    }



    @Override
    public void createMediaInfoClickListener(View convertView, int index) {


    }

    @Override
    public void createGridHandler(View convertView, ViewGroup parent, int row, int column) {

        // Cells are numbered 1-based, row by row, using the column count of row 1, so at least two
        // rows must exist. For example, with 5 columns, row 2, column 3 gives 2*5+3+1 = 14. Column
        // attributes are read at column+1 and the column is passed as column+1, matching that
        // 1-based numbering.
        convertView.setOnClickListener(
                new XVanCatalogueGridHandler(
                        mActivity,
                        convertView,
                        (row * gridRows.get(1).getColumnCount() + column + 1),
                        gridRows,
                        (GridColumnAttributes) ((XVanGridXMLParsing) gridXml)
                                .getColumnAttributes()
                                .get(column + 1),
                        (XVanGridXMLParsing) gridXml,
                        thisFragment,
                        keyboard,
                        ( column + 1),
                        row
                )
        );

    }

}
