/*
 * Builds a lookup of vehicle stock rows from a JSONArray, one TblVehicleStockRecords per stiid,
 * parsing quantities from strings and rounding them with RoundQty. It also tracks the biggest line
 * number seen and a running total of expired quantities, and addRow keeps that total current for
 * rows added later. SaveInventoryProcess looks records up by stiid, then reads and raises the
 * biggest line number while it numbers new rows.
 */
package gr.mivilin.xvan.inventory;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.usageclasses.TblVehicleStockRecords;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * This class holds the vehicle stock records, keyed by stiid.
 */
public class TblVehicleStockRecordsHandler {

	/**
	 * -1 means no number has been seen. During parsing, only rows whose number comes from LoadLine
	 * raise it; callers may also set it directly.
	 */
	private int mBiggestLineNumber = -1;
	private HashMap<String, TblVehicleStockRecords> mRecords;
	/**
	 * Sum of the expired quantities, fractional parts included.
	 */
	private float totalExpiredQty =0 ;

	public TblVehicleStockRecordsHandler(JSONArray jsonArray) {
		mRecords = new HashMap();
		try {
			int jsonArraySize = jsonArray.length();
			for (int i = 0; i < jsonArraySize; ++i) {
				parse(jsonArray.getJSONObject(i));
			}
		} catch (JSONException e) {
			mRecords.clear();
			e.printStackTrace();
		}
	}

	public TblVehicleStockRecords getRecord(String stiid) {
		return this.mRecords.get(stiid);
	}

	public int getBiggestLineNumber() {
		return mBiggestLineNumber;
	}
	
	public void setBiggestLineNumber(int lineNumber) {
		this.mBiggestLineNumber = lineNumber;
	}
	
	public ArrayList<String> getStiids() {
		return new ArrayList(mRecords.keySet());
	}

	public void parse(JSONObject jsonObject) throws JSONException {
		TblVehicleStockRecords record = new TblVehicleStockRecords();
		// stiid is the map key, so a repeated stiid replaces the earlier record while its expired
		// quantity stays in the total.
		record.setStiid(jsonObject.getString("stiid"));
		// A field counts as missing when it is JSON null or the text "null" in any case. Missing
		// quantities become 0, and a missing VehicleStockID leaves the record's id unset.
		if(!jsonObject.isNull("VehicleStockID") && !(jsonObject.getString("VehicleStockID").equalsIgnoreCase("null"))) {
			record.setVehicleStockID(jsonObject.getString("VehicleStockID"));
		}
		// LoadQty has no missing check, so parsing it must succeed for the row to load.
		record.setLoadQty(RoundingFunctions.RoundQty(Float.parseFloat(jsonObject.getString("LoadQty"))));
		if(!jsonObject.isNull("ReturnQty") && !(jsonObject.getString("ReturnQty").equalsIgnoreCase("null"))) {
			record.setReturnQty(RoundingFunctions.RoundQty(Float.parseFloat(jsonObject.getString("ReturnQty"))));
		} else {
			record.setReturnQty(Float.parseFloat("0"));
		}
		if(!jsonObject.isNull("FreshQty") && !(jsonObject.getString("FreshQty").equalsIgnoreCase("null"))) {
			record.setFreshQty(RoundingFunctions.RoundQty(Float.parseFloat(jsonObject.getString("FreshQty"))));
		} else {
			record.setFreshQty(Float.parseFloat("0"));
		}
        if(!jsonObject.isNull("ExpiredQty") && !(jsonObject.getString("ExpiredQty").equalsIgnoreCase("null"))) {
			// The total adds the unrounded value, while the record stores the rounded one.
			totalExpiredQty += Float.parseFloat(jsonObject.getString("ExpiredQty"));
			record.setExpiredQty(RoundingFunctions.RoundQty(Float.parseFloat(jsonObject.getString("ExpiredQty"))));
		} else {
			record.setExpiredQty(Float.parseFloat("0"));
		}
		if(!jsonObject.isNull("SalesQty") && !(jsonObject.getString("SalesQty").equalsIgnoreCase("null"))) {
			record.setSalesQty(RoundingFunctions.RoundQty(Float.parseFloat(jsonObject.getString("SalesQty"))));
		} else {
			record.setSalesQty(Float.parseFloat("0"));
		}
		if(!jsonObject.isNull("LineNumber") && !(jsonObject.getString("LineNumber").equalsIgnoreCase("null"))) {
			// LineNumber is used when present, otherwise LoadLine, and -1 when both are missing.
			record.setLineNumber(jsonObject.getInt("LineNumber"));
		} else {
			//fall back to LoadLine when LineNumber is missing
			if(!jsonObject.isNull("LoadLine") && !(jsonObject.getString("LoadLine").equalsIgnoreCase("null"))) {
				record.setLineNumber(jsonObject.getInt("LoadLine"));
				if(mBiggestLineNumber < record.getLineNumber()) mBiggestLineNumber = record.getLineNumber();
			} else {
				record.setLineNumber(-1);
			}
		}

		mRecords.put(record.getStiid(), record);
	}

	public int countRows() {
		return this.mRecords.size();
	}

    public float getTotalExpiredQtyA() {
        return totalExpiredQty;
    }
    
    /**
     * The key is the stiid argument, not the record's own stiid; the record's expired quantity is
     * added to the total.
     */
    public void addRow(TblVehicleStockRecords record, String stiid) {
    	mRecords.put(stiid, record);
        totalExpiredQty += record.getExpiredQty();
    }
	
}
