/*
 * Reads vehicle stock data for a salesman and warehouse through DatabaseFunctions and unwraps the
 * response shape both queries share: a JSONArray whose first object holds a success flag, a
 * description used on failure, and a data array. Both methods take the query context and the error
 * texts from the XVanApp application context. Every failure leaves as an Exception whose message
 * begins with the vehicle stock load error text.
 */
package gr.mivilin.xvan.inventory;

import android.content.Context;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;

/**
 * This class groups various methods related to vehicle stock.
 */
public class StockUtilities {

	public static final String SUM_FRESH_QUANTITY = "freshSum";
	public static final String SUM_EXPIRED_QUANTITY = "expiredSum";

	public static TblVehicleStockRecordsHandler GetRecordsVehicleStock(String salesmanCode,
																	   Integer warehouseID)
			throws Exception {

		Context appContext = XVanApp.getAppContext();

		JSONArray rawJSONData = DatabaseFunctions.getRecordsFromTblVehicleStock
				(appContext, salesmanCode, warehouseID);


		// A null result from the query means nothing could be read, and it is reported before any
		// parsing.
		if (rawJSONData == null)
			throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
					appContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		JSONObject tempData;
		try {
			// The catch below wraps every exception raised here, including the ones thrown
			// explicitly, by adding the load error text in front of its message.
			tempData = rawJSONData.getJSONObject(0);
			if (!tempData.getBoolean("success")) {
				throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
						tempData.getString("description"));
			}
			JSONArray tempObject = tempData.getJSONArray("data");
			if (tempObject == null) {
				throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
						appContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}

			// All data rows are handed to a handler that keys them by stiid.
			return new TblVehicleStockRecordsHandler(tempObject);

		} catch (Exception e) {
			throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
					e.getMessage());
		}

	}

	/**
	 * Calculates sum of quantities in tblVehicleStock table, for a specific salesman and warehouse
	 *
	 * @param salesmanCode
	 * @param warehouseID
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getSumQuantities(String salesmanCode, Integer warehouseID) throws Exception {

		Context appContext = XVanApp.getAppContext();

		JSONArray rawJSONData = DatabaseFunctions.getSumQuantitiesFromTblVehicleStock
				(appContext, salesmanCode, warehouseID);

		if (rawJSONData == null)
			throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
					appContext.getString(R.string.ErrorRetrievingDataFromDatabase));

		JSONObject tempData;
		try {
			// Same unwrapping as above, and the same catch adds the load error text to any
			// exception.
			tempData = rawJSONData.getJSONObject(0);
			if (!tempData.getBoolean("success")) {
				throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
						tempData.getString("description"));
			}
			JSONArray tempObject = tempData.getJSONArray("data");
			if (tempObject == null) {
				throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
						appContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			}

			// Only the first row of data is returned.
			return tempObject.getJSONObject(0);

		} catch (Exception e) {
			throw new Exception(appContext.getString(R.string.XvanLoadErrorVehicleStock) +
					e.getMessage());
		}

	}

}
