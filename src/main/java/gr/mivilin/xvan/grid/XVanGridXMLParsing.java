/*
 * Turns grid configuration into column definitions, and JSON query results into grid rows for the
 * XVan screens, and carries that state across Android parcels. The constructor reads a
 * configuration string of twelve "@#"-separated fields into inherited sizing and SQL fields, and
 * createSimpleParameters rebuilds that string. parseColumnAttrs reads one column node and appends
 * a GridColumnAttributes, with optional search settings, to the inherited columnAttributes list.
 * createGridRows matches each JSON field to a column by datamember, orders visible values by
 * column position, and builds a header row plus one row per JSON object, each with a row object
 * chosen by a type code. The editableColumns array is created in createGridRows, filled while
 * catalogue rows are built, and written last to the parcel.
 */
package gr.mivilin.xvan.grid;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.catalogue.CatalogueExtraEditableField;
import gr.mivilin.pocketbizorderclasses.catalogue.GridColumnAttributes;
import gr.mivilin.pocketbizorderclasses.catalogue.GridRow;
import gr.mivilin.pocketbizorderclasses.catalogue.GridSearchAttributes;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.parsing.GeneralGridXMLParsing;
import gr.mivilin.pocketbizorderclasses.parsing.NodeXMLParser;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.usageclasses.CatalogueObjectRow;
import gr.mivilin.xvan.usageclasses.LoadingGridRowObj;
import gr.mivilin.xvan.usageclasses.ViewInvoicesGridRowObj;

import java.util.ArrayList;

public class XVanGridXMLParsing extends GeneralGridXMLParsing implements Parcelable
{

	/**
	 * Type codes passed to createGridRows; createRowObject uses them to pick the class of object
	 * attached to each data row.
	 */
	public final static int LOADING_CODE = 1; 
	public final static int VIEW_INVOICES_CODE = 2;
	public final static int CATALOGUE_CODE = 3;	  
	/**
	 * Also the starting value of position, width and alignment in parseColumnAttrs, which hidden
	 * columns keep.
	 */
	public final static int UNASSIGNED_CODE = -1;
	
	/**
	 * One flag per visible column, sized in createGridRows and shared by every data row built in
	 * that call.
	 */
	boolean editableColumns [] ;
	
    /**
     * The list is stored as given, not copied, so the columns that parseColumnAttrs adds later go
     * into the caller's list.
     */
    public XVanGridXMLParsing(ArrayList<GridColumnAttributes> _columnAttributes , String rows , int []  alignmentsArray )
	{
		errorOccured = false;
		errorMessage = "";
		columnAttributes = _columnAttributes ;
    	alignments = alignmentsArray;
    	extractSimpleParameters(rows);
	}
    public XVanGridXMLParsing()
    {
    	
    }
    
	/**
	 * Field order must match the read order in extractSimpleParameters. A null optional field is
	 * written as the literal "null" so it reads back as absent.
	 */
	public String createSimpleParameters()
	{
		  StringBuilder stringBuilder = new StringBuilder();
  		  stringBuilder.append(headerHeight);                stringBuilder.append("@#") ;
		  stringBuilder.append(headerTextSize);              stringBuilder.append("@#") ;
		  stringBuilder.append(rowHeight);                   stringBuilder.append("@#") ;
		  stringBuilder.append(rowTextSize);                 stringBuilder.append("@#") ;
		  stringBuilder.append(onlineSql);                   stringBuilder.append("@#") ;
		  if(onlineRange != null )                           stringBuilder.append(onlineRange);    
		  else stringBuilder.append("null");                 stringBuilder.append("@#") ;
		  if(onlineCategory != null )                        stringBuilder.append(onlineCategory);
		  else stringBuilder.append("null");                 stringBuilder.append("@#") ;
		  if(onlineCustom != null )                          stringBuilder.append(onlineCustom);
		  else stringBuilder.append("null");                 stringBuilder.append("@#") ;
		  stringBuilder.append(offlineSql);                  stringBuilder.append("@#") ;
		  if(offlineRange != null )                          stringBuilder.append(offlineRange);
		  else stringBuilder.append("null");                 stringBuilder.append("@#") ;
		  if(offlineCategory != null )                       stringBuilder.append(offlineCategory);
		  else stringBuilder.append("null");                 stringBuilder.append("@#") ;
		  if(offlineCustom != null )                         stringBuilder.append(offlineCustom);
		  else stringBuilder.append("null"); 
		  return stringBuilder.toString();
	}
	/**
	 * Reads the twelve fields in exactly the order createSimpleParameters writes them.
	 */
	private void extractSimpleParameters(String rows)
	{
		// The fields are separated by the two-character sequence "@#" and empty values are kept.
		// A value containing "@#" changes the token count, and then nothing is parsed.
		String[] parameters = rows.split("@#", -1);
		// Any other count leaves every field untouched, including a string with no separator at
		// all, which splits into one token.
		if (parameters.length != 12)
			return;
		int next = 0;
		
		  try
		  {
			  // If one integer fails, the integers read before it keep their new values, and the
			  // rest plus all eight string fields stay as they were; e.g. "40@#x@#..." sets
			  // headerHeight to 40 and stops.
			  headerHeight = Integer.parseInt(parameters[next++]) ;
			  headerTextSize = Integer.parseInt(parameters[next++]) ;
			  rowHeight = Integer.parseInt(parameters[next++]) ;
			  rowTextSize = Integer.parseInt(parameters[next++]) ; 
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  return;
		  }
		  // The SQL fields are taken as they are, so a null SQL, which StringBuilder writes as the
		  // text "null", reads back as the text "null".
		  onlineSql = parameters[next++] ;
		  String temp = parameters[next++] ;
		  // The check ignores case, so "NULL" also counts as absent, and an absent value leaves
		  // the field unchanged instead of setting it to null.
		  if(!temp.equalsIgnoreCase("null"))
			  onlineRange = temp; 
		   temp = parameters[next++] ; 
			  if(!temp.equalsIgnoreCase("null"))
				 onlineCategory = temp;
			   temp = parameters[next++] ; 
			  if(!temp.equalsIgnoreCase("null"))
				 onlineCustom = temp;
			  offlineSql = parameters[next++] ;
			  temp = parameters[next++] ; 
			  if(!temp.equalsIgnoreCase("null"))
				  offlineRange = temp;
			   temp = parameters[next++] ; 
			  if(!temp.equalsIgnoreCase("null"))
				 offlineCategory = temp;
			   temp = parameters[next++] ; 
			  if(!temp.equalsIgnoreCase("null"))
				 offlineCustom = temp;  
	}
  @Override	
   public void parseColumnAttrs(Context context , NodeXMLParser parser ) throws Exception
   {
	   // These attributes are read only inside the visible branch below, so a hidden column keeps
	   // -1 for position, width and alignment and is never editable.
	   int position = UNASSIGNED_CODE , width = UNASSIGNED_CODE , alignment = UNASSIGNED_CODE;
       CatalogueExtraEditableField.ExtraFieldMode extraFieldMode = null;
	   String value = null;
	   boolean editable = false;
	   
	   if( ((XVanApp)context.getApplicationContext()).getSDT()!= null)
		    ((XVanApp)context.getApplicationContext()).getSDT().getUpdQty();
       parser.getAttributeValueByTag("datamember");
       
	   value = parser.getAttributeValueByTag("visible");
	   
	   // The column is visible when the attribute is missing or exactly "1" in any case; "0" or
	   // "yes" both hide it.
	   boolean visible = (value == null) ? true : value.equalsIgnoreCase("1") ? true : false;	   
	   String name = parser.getAttributeValueByTag("caption");
	   // A caption starting with '.' names a string resource, the name after the dot. If no such
	   // resource exists, getIdentifier returns 0 and getString throws.
	   String caption = ( name == null ) ? "" : ( name.charAt(0) == '.' ) 
			                 ? context.getString(context.getResources().getIdentifier(name.substring(1),"string", context.getPackageName())) : name;

	   if(visible)
	   {
		 value = parser.getAttributeValueByTag("position");
		 if(value == null)
			 throw new Exception( String.format( context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "position" ) );
		 // A non-numeric position or width throws NumberFormatException out of this method.
		 position = Integer.parseInt(value); 
		 
		 value = parser.getAttributeValueByTag("width");
		 // Width defaults to 120 when the attribute is missing.
		 width = Integer.parseInt((value == null) ? "120" : value);
		 
		 value =  parser.getAttributeValueByTag("alignment");
		 value = (value == null) ? "l" : value;
		 
		 // 1 = left, 2 = right, 3 = center
		 if(value.equalsIgnoreCase("l"))
			 alignment = 1;
		 else if(value.equalsIgnoreCase("r"))
			 alignment = 2;
		 else if(value.equalsIgnoreCase("c"))
			 alignment = 3;
		 else throw new Exception( String.format( context.getString(R.string.XMLValueNotValid), "'"+value+"'" ) );
		 
		 // Only "1" makes the column editable; a missing or other value leaves it read-only.
		 value = parser.getAttributeValueByTag("editable");
		 editable = (value == null) ? false : value.equalsIgnoreCase("1") ? true : false;
         if(editable)
         {
             value = parser.getAttributeValueByTag("type");
             // Without a type attribute the mode stays null, and any type other than nvarchar, int
             // or boolean becomes FLOAT.
             if (value != null)
             {
                 if (value.equalsIgnoreCase("nvarchar"))
                     extraFieldMode = CatalogueExtraEditableField.ExtraFieldMode.TEXT;
                 else if (value.equalsIgnoreCase("int"))
                     extraFieldMode = CatalogueExtraEditableField.ExtraFieldMode.INTEGER;
                 else if (value.equalsIgnoreCase("boolean"))
                     extraFieldMode = CatalogueExtraEditableField.ExtraFieldMode.BOOLEAN;
                 else
                     extraFieldMode = CatalogueExtraEditableField.ExtraFieldMode.FLOAT;
             }
         }
	   }
	   // datamember is required for hidden columns too, but it is checked after the visible-column
	   // attributes, so a missing position is reported first.
	   name = parser.getAttributeValueByTag("datamember");
	   if(name == null)
            throw new Exception( String.format( context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "datamember" ));
       
       // The caption is passed only so that search-configuration errors can name the column.
       GridSearchAttributes searchAttrs = getAttributesForSearching(parser , caption);
       
	   // createGridRows later finds this column by its datamember and places its values by its
	   // position.
	   GridColumnAttributes object = new GridColumnAttributes( caption, width, alignment,position, name, visible,  editable ,searchAttrs);
       object.setType(extraFieldMode);
	   columnAttributes.add(object);
	   
   }
	// parsing filter tag used for setting the search parameters of the grid
    private GridSearchAttributes getAttributesForSearching(NodeXMLParser parser , String value ) throws Exception
    {
            String filter = parser.getAttributeValueByTag("useinsearch");
		    // Any value other than missing or "0" turns search on, e.g. "1" or "yes".
		    if(filter == null || filter.equalsIgnoreCase("0"))
		    	return null;
		    int searchorder;
		    int fieldtype;
		    GridSearchAttributes sa = null;
		    String replacetoken = null;
		    String fieldname = null;
		    boolean includefieldname;
		    int alphabetreplace;
		    String default_field_sql = null;
		    String sql = null;
		    int keepvalue=0;
		    // Required attributes are checked in this order: searchorder, replacetoken, fieldname
		    // (only when includefieldname is "1"), then fieldtype, so only the first missing one
		    // is reported.
		    String stringtemp = parser.getAttributeValueByTag("searchorder");
		    if(stringtemp == null)
		    {
		       throw new Exception(BaseApp.getStringFromResources(R.string.XMLNoValueForSearchOrder));
		    }
		    searchorder=Integer.parseInt(stringtemp);
		    replacetoken = parser.getAttributeValueByTag("replacetoken");
		    if(replacetoken == null)
		    {
		        throw new Exception(BaseApp.getStringFromResources(R.string.XMLNoValueForReplaceToken));
		    }
		    stringtemp=parser.getAttributeValueByTag("includefieldname");
		    if(stringtemp==null) stringtemp = "0" ;
		    includefieldname=stringtemp.equalsIgnoreCase("1");
		    
   		    if(includefieldname)
   		    {
   		         fieldname=parser.getAttributeValueByTag("fieldname");
   		        if(fieldname==null)
   		        {
   		            throw new Exception(BaseApp.getStringFromResources(R.string.XMLNoValueForFieldName));
   		        }
   		    }
   		    stringtemp = parser.getAttributeValueByTag("fieldtype");
   		    if(stringtemp==null)
   		    {
   		        throw new Exception(BaseApp.getStringFromResources(R.string.XMLNoValueForFieldType));
   		    }
   		    
   		    // search modes: 1 = text, 2 = int, 3 = float, 4 = category, 5 = sql
   		    if(stringtemp.equalsIgnoreCase("float"))
   		    {
   		        fieldtype=3;
   		    }
   		    else if(stringtemp.equalsIgnoreCase("int"))
   		    {
   		        fieldtype=2;
   		    }
   		    else if(stringtemp.equalsIgnoreCase("category"))
   		    {
   		        fieldtype=4;
   		        // Only the category and sql types read the sql attribute, and both reject a
   		        // missing value or the literal "null"; for every other type, setSql receives null.
   		        sql=parser.getAttributeValueByTag("sql");
   		        if(sql==null || sql.equalsIgnoreCase("null"))
   				    throw new Exception(BaseApp.getStringFromResources(R.string.XMLNoNecessaryFieldInParsingFilterTag,"SQL",value));

   		    }
   		    else if(stringtemp.equalsIgnoreCase("nvarchar"))
   		    {
   		        fieldtype=1;
   		    }
   		    else if(stringtemp.equalsIgnoreCase("sql"))
   		    {
   		        fieldtype=5;
   		        sql=parser.getAttributeValueByTag("sql");
   		        if(sql==null || sql.equalsIgnoreCase("null"))
   				    throw new Exception(BaseApp.getStringFromResources(R.string.XMLNoNecessaryFieldInParsingFilterTag,"SQL",value));
   		    }
   		    else
   		        throw new Exception(BaseApp.getStringFromResources(R.string.XMLValueNotValid,("fieldtype")));

   		    // Unlike searchorder, a missing or non-numeric alphabetreplace does not throw and is
   		    // quietly taken as 0.
   		    stringtemp = parser.getAttributeValueByTag("alphabetreplace");
   		    filter = (stringtemp==null) ? "0" : stringtemp ;
   		    alphabetreplace=0;
   		    try
   		    {
   		    	alphabetreplace = Integer.parseInt(filter); 
   		    }
   		    catch (Exception exc)
   		    {
   		    	
   		    }
   		    default_field_sql = parser.getAttributeValueByTag("defaultvalue");
   		    if(default_field_sql == null)
   		    	 default_field_sql = null ;
            // keepvalue tag: an unparsable or missing value leaves it at 0
   		    stringtemp = parser.getAttributeValueByTag("keepvalue");
   		    if(stringtemp != null)
   		    {
   		    	try
   		    	{
   		    		keepvalue = Integer.parseInt(stringtemp);
   		    	}
   		    	catch (Exception exc)
   		    	{
   		    		
   		    	}
   		    }
           // fieldname is null unless includefieldname was "1".
           sa = new GridSearchAttributes(searchorder,replacetoken,includefieldname, fieldname, fieldtype,alphabetreplace) ;
           sa.setSql(sql);
           sa.setKeepValue(keepvalue);
           sa.setDefaultValueSQL(default_field_sql);
           return sa;
    }    

    public ArrayList<GridRow> createGridRows(Context context , JSONArray jsonArray , int type ) throws Exception
    {
        // from json data we take the columns
    	JSONArray fields = (JSONArray) jsonArray.getJSONObject(0).names() ; 
    	JSONObject jObject;
        
    	       // we find the number of visible columns
        int visibleColsNumber = 0 ;
        // columnAttributes is indexed here by JSON field index, so it must hold at least
        // fields.length() entries.
        for (int i = 0 ; i < fields.length() ; i++)
        {
        	showMismatchInColumnsError(i);
        	 if(columnAttributes.get(i).isVisible()) visibleColsNumber++ ; 
        }
        
        String datamembers[] = new String[visibleColsNumber];
        String titles[] = new String[visibleColsNumber];
        int columnsWidth[] = new int[visibleColsNumber];
        int columnsAlignment[] = new int[visibleColsNumber];
        editableColumns = new boolean[visibleColsNumber];    
        
        // This pass works by datamember rather than by index, so the JSON field order does not
        // matter here.
        for (int i = 0 ; i < fields.length() ; i++)
        {
        	 GridColumnAttributes column =  findAttributeByDatamember( fields.getString(i)  , columnAttributes  ) ;
           if(column!=null)
        	   { 
        	      if(column.isVisible())
        	      {
        	          // Positions are 1-based; e.g. fields a and c, visible at positions 2 and 1,
        	          // give datamembers {c, a}. A position above the visible count throws
        	          // ArrayIndexOutOfBoundsException, and a duplicate position overwrites the
        	          // earlier column.
        	          datamembers[column.getPosition()-1] = fields.getString(i); 
        	          titles[column.getPosition()-1] = column.getName();
        	          columnsWidth[column.getPosition()-1] = column.getWidth();
        	          columnsAlignment[column.getPosition()-1] = column.getAlignment();
        	      }
        	   }   
           else
           throw new Exception(String.format(context.getString(R.string.XMLNoColumnByDatamember) , fields.getString(i) ));
        }
        // Replaces the inherited alignments so they follow the visible position order, the same
        // order as the row values.
        alignments = columnsAlignment;
        ArrayList<GridRow> linesValuesArray = new ArrayList<GridRow>() ;
        // The header row sits at index 0 with no row object and no editable flags, so data rows
        // start at index 1.
        linesValuesArray.add( new GridRow(null , titles, columnsWidth  , null) ); 
        for (int i = 0 ; i < jsonArray.length() ; i++)
        	{
        	    jObject = jsonArray.getJSONObject(i) ;
        	    String currentLineValue[] = new String[visibleColsNumber];
        	    // Values are copied in position order, and hidden fields are skipped.
        	    for (int q = 0 ; q < visibleColsNumber ; q++)
                  currentLineValue[q] = jObject.getString(datamembers[q]) ;
                         // setting object to every line 
        	  Object rowObject = null;
        	  try
        	  {
        	        rowObject =  createRowObject(context, type, jObject);
        	  }
        	  catch(Exception exc)
        	  {
        		 // The row number counts data rows from 1, so the third JSON object reports "(row
        		 // = 3)"; the original exception type is replaced by a plain Exception carrying
        		 // its message.
        		 throw new Exception(exc.getMessage()+"(row = "+(i+1)+")");
        	  }
        	      // The same editableColumns array is passed to every row; for catalogue grids,
        	      // addExtraCatalogueFieldsToObjectRow sets its entries during createRowObject,
        	      // just before this line.
        	      linesValuesArray.add(new GridRow( rowObject , currentLineValue  , columnsWidth , editableColumns))  ;
        	  }
          return linesValuesArray;
    }
    
    /**
     * A type matching none of the three codes, such as UNASSIGNED_CODE, gives a null row object
     * without an error.
     */
    private Object createRowObject(Context context , int type , JSONObject object ) throws Exception
    {
    	Object rowObject = null;
    	// Text that the row classes receive for values they cannot find in the JSON object.
    	String valueIfNotFound = context.getString(R.string.XVanLoadingNoNecessaryValueInRow);
    	if(type == LOADING_CODE)
        {
       	  rowObject = new LoadingGridRowObj();
       	  ((LoadingGridRowObj)rowObject).setProperties(object, valueIfNotFound);
        }
       else if(type == VIEW_INVOICES_CODE)
       {
      	    rowObject = new ViewInvoicesGridRowObj();
      	    ((ViewInvoicesGridRowObj)rowObject).setProperties(object, valueIfNotFound);
       }
       else if(type == CATALOGUE_CODE)
       {
            // Catalogue rows need a configuration object from the application, and updQty is set
            // before setProperties reads the JSON.
            int updQty  =  ((XVanApp)context.getApplicationContext()).getSDT().getUpdQty();
       	    rowObject = new CatalogueObjectRow( );
            ((CatalogueObjectRow)rowObject).setUpdQty(updQty);
       	    ((CatalogueObjectRow)rowObject).setProperties(object, valueIfNotFound);
       	    addExtraCatalogueFieldsToObjectRow(context , ((CatalogueObjectRow)rowObject));
       }
       return rowObject ;
    }
    private void addExtraCatalogueFieldsToObjectRow(Context context , CatalogueObjectRow row)
    {
        // Read again for every row, so the extra fields follow the current setting.
        int sieben_keyboard = ((XVanApp)context.getApplicationContext()).getConfigurationObject().getSiebenKeyboard() ;
        // 1 = custom keyboard enabled
        if(sieben_keyboard == 1)
        {
            int size = columnAttributes.size() ;
            for (int i = 0 ; i < size ;i ++)
            {
               GridColumnAttributes attrs = columnAttributes.get(i);
               // Flags are set by columnAttributes index, counting hidden columns, and this loop
               // only ever sets them to true; every other entry keeps the false it got when the
               // array was created.
               if(attrs.isEditable()) editableColumns[i] = true ;
               // Editable qtyA and qtyB columns, in any case, are flagged but get no extra
               // editable field.
               if(attrs.isEditable() 
            		 && !attrs.getDataMember().equalsIgnoreCase("qtyA") 
            		 && !attrs.getDataMember().equalsIgnoreCase("qtyB") )
               {
                  CatalogueExtraEditableField field = new CatalogueExtraEditableField();
                  field.setDatamember(attrs.getDataMember());
                  // The mode is null when the column had no type attribute.
                  field.setMode(attrs.getType());
                  row.addNewExtraEditableColumn(field);
               }
            }
        }  
    }
    
    
	 /**
	  * Android rebuilds instances through the private Parcel constructor below.
	  */
	 public static final Parcelable.Creator<XVanGridXMLParsing> CREATOR = new Parcelable.Creator<XVanGridXMLParsing>() 
	  {
	        public XVanGridXMLParsing createFromParcel(Parcel in) 
	        {
	            return new XVanGridXMLParsing(in);
	        }
	        public XVanGridXMLParsing[] newArray(int size) 
	        {
	            return new XVanGridXMLParsing[size];
	        }
	    };
	    
	    public int describeContents() 
	    {
	        return 0;
	    }

	    public void writeToParcel(Parcel out, int flags) 
	    {
	    	// Superclass state goes first and editableColumns last; the Parcel constructor reads
	    	// in the same order, so both must change together.
	    	super.writeToParcel(out, flags);
	    	out.writeBooleanArray( editableColumns );
	    }
	    private XVanGridXMLParsing(Parcel in) 
	    {
	    	super(in);
	    	// Gives null when a null array was written, e.g. when the object was parceled before
	    	// createGridRows ran.
	    	editableColumns = in.createBooleanArray();
	    }    
}
