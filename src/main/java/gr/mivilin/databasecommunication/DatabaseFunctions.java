/*
 * Static helpers for the database layer: posting named parameters to a web service through
 * RestClient, probing whether a table column can be selected, and handing out new record ids from
 * the srPDARange row of a table. Ids come from CurrentToGive up to PrimeTo and, when that is not
 * enough, from SecondaryFrom onward. getNewID only reads the ranges and opens and closes the
 * database itself, while getNewIDAndUpdateDB also writes the advanced range back and leaves the
 * connection to its caller. Failures come back as a DbResult or HttpResponseResult with the error
 * flag and message set, not as exceptions.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DatabaseFunctions {
	private static DatabaseFunctions sDatabaseFunctions;
	/**
	 * This flag is static, so every constructor call overwrites it and executeHttpRequest reads
	 * the latest value; it is false until an instance is built.
	 */
	private static boolean mIsNew;

	/**
	 * Creates the instance only on the first call; later pIsNew values are ignored until
	 * destroyDatabaseFunctions clears it.
	 */
	public static DatabaseFunctions newInstance(boolean pIsNew) {
		if (sDatabaseFunctions == null) {
			sDatabaseFunctions = new DatabaseFunctions(pIsNew);
		}

		return sDatabaseFunctions;
	}

	/**
	 * Like the overload above, but the first instance gets true.
	 */
	public static DatabaseFunctions newInstance() {
		if (sDatabaseFunctions == null) {
			sDatabaseFunctions = new DatabaseFunctions(true);
		}

		return sDatabaseFunctions;
	}
	
	public DatabaseFunctions(boolean pIsNew){
		mIsNew = pIsNew;
	}
	
	public static void destroyDatabaseFunctions(){
		if (sDatabaseFunctions != null) {
			sDatabaseFunctions = null;
		}
	}
	
	public static HttpResponseResult executeHttpRequest(boolean pWriteQueriesToFile, String urlBase, String urlFunction,
			String[] names, String[] values) {
		HttpResponseResult result = new HttpResponseResult();

		// Mismatched arrays produce an error result without any request being sent.
		if (names.length == values.length) {
			RestClient rest = new RestClient(urlBase + urlFunction, mIsNew);

			try {
				for (int i = 0, len = names.length; i < len; i++) {
					rest.AddParam(names[i], values[i]);
				}
				
				// Replaces the result created above with the one RestClient returns.
				result = rest.Execute(RequestMethod.POST);
				
			} catch (Exception e) {
				e.printStackTrace();

				result.setErrorOccured(true);
				result.setErrorMessage(e.getMessage());
			}
		} else {
			result.setErrorOccured(true);
			result.setErrorMessage("NAME AND VALUE ARRAY SHOULD HAVE THE SAME LENGTH");
		}
		
		// Logs the first parameter value whether or not the request succeeded.
		if(pWriteQueriesToFile){
			CommunicationWithWSReporter.writeToFile(values[0]);
		}
		
		return result;
	}

	/**
	 * Builds a query that selects the column but asks for zero rows: mode 2 gives "select f from t
	 * limit 0" and any other mode gives "select top 0 f from t". The method returns whatever
	 * executeQuery returns for that query, shown with the given progress dialog.
	 */
	public static JSONArray checkFieldExists(Activity activity, String tableName,
			String fieldName, ProgressDialog progressDialog,
			DatabaseCommunicationProperties dBCProperties) {
		StringBuilder sb = new StringBuilder();

		if (dBCProperties.getOfflineOnlineMode() == 2) {
			sb.append("select ");
			sb.append(fieldName);
			sb.append(" from ");
			sb.append(tableName);
			sb.append(" limit 0");
		} else {
			sb.append("select top 0 ");
			sb.append(fieldName);
			sb.append(" from ");
			sb.append(tableName);
		}

		return InteractingWithDatabaseManager.executeQuery(activity, sb.toString(), progressDialog,
				dBCProperties);
	}
	
	/**
	 * Runs the same zero-row query as checkFieldExists through executeQueryWithoutProgressDialog,
	 * taking a Context instead of an Activity.
	 */
	public static JSONArray checkFieldExistsWithoutProgressDialog(Context context, String tableName,
			String fieldName, DatabaseCommunicationProperties dBCProperties) {
		StringBuilder sb = new StringBuilder();

		if (dBCProperties.getOfflineOnlineMode() == 2) {
			sb.append("select ");
			sb.append(fieldName);
			sb.append(" from ");
			sb.append(tableName);
			sb.append(" limit 0");
		} else {
			sb.append("select top 0 ");
			sb.append(fieldName);
			sb.append(" from ");
			sb.append(tableName);
		}

		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, sb.toString(),
				dBCProperties);
	}
	
	/**
	 * Computes idCount new ids without storing them. Columns are read by index in select order: 1
	 * is PrimeTo, 2 SecondaryFrom, 3 SecondaryTo and 4 CurrentToGive. With CurrentToGive 100,
	 * PrimeTo 199 and idCount 3, it returns [100, 101, 102]. With CurrentToGive 198, PrimeTo 199,
	 * a secondary range of 500 to 600 and idCount 4, it returns [198, 199, 500, 501].
	 */
	public static DbResult getNewID(LocalDbManager localDbManager, String tableName, int idCount){
		DbResult result = new DbResult();
		long[] idsRange = new long[idCount];
		
		// Each return below closes both the cursor and the database opened here.
		localDbManager.openDBReadable();
		StringBuilder SelectQueryBuilder = new StringBuilder();
		SelectQueryBuilder.append("select PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive from srPDARange ");
		SelectQueryBuilder.append("where TableName='");
		SelectQueryBuilder.append(tableName).append("'");
		
		DbResult queryCreationResult = localDbManager.executeQueryInLocalDB(SelectQueryBuilder.toString());
		if(queryCreationResult.getErrorOccured()){
			localDbManager.closeDB();
			return queryCreationResult;
		}else { // srPdaRange query executed succesfully

			Cursor pdaRangeResult = (Cursor) queryCreationResult.getResult();
			// There is no srPDARange row for this table.
			if(pdaRangeResult.getCount() == 0){ //srPdaRange query returned no results.
								
				result.setErrorMessage("No results available");
				result.setErrorOccured(true);
				
				pdaRangeResult.close();
				localDbManager.closeDB();
				return result;
			}
			
			//get results from srPdaRange
			pdaRangeResult.moveToFirst();
            if(pdaRangeResult.isNull(4)){
            	
            	pdaRangeResult.close();
            	localDbManager.closeDB();
        		return createErrorResponse("The GiveCurrent field of the " + tableName +" is empty, please synchronize");
            }else{
            	long givecurrent = pdaRangeResult.getLong(4);
            	
            	if(pdaRangeResult.isNull(1)){
            		
            		pdaRangeResult.close();
                	localDbManager.closeDB();
            		return createErrorResponse("The PrimeTo field of the " + tableName +" is empty, please synchronize");
            	}else{
            		long PrimeTo = pdaRangeResult.getLong(1);
            		
            		// The last id wanted is givecurrent + idCount - 1; if it passes PrimeTo, the
            		// primary range cannot supply all of the ids.
            		if((givecurrent+idCount-1) > PrimeTo){ // examine the case to get ids from the secondary range
            			if(pdaRangeResult.isNull(2) || pdaRangeResult.isNull(3)){
            				
            				pdaRangeResult.close();
	                    	localDbManager.closeDB();
            				return createErrorResponse("The available ranges for the " + tableName+" are currently exhausted, please synchronize and try again");
            			}            			
            			long secondaryFrom = pdaRangeResult.getLong(2);
            			long secondaryTo = pdaRangeResult.getLong(3);
            			            			
            			long currentIdsCount = 0;
            			// Takes every remaining primary id, PrimeTo - givecurrent + 1 of them: 198
            			// and 199 when CurrentToGive is 198 and PrimeTo is 199.
            			for(int i=0; i<=(PrimeTo-givecurrent);i++){
            				idsRange[i] = currentIdsCount+givecurrent;
            				currentIdsCount++;
            			}
            			
            			// The remainder, 4 - 2 = 2 in the example, must come from the secondary
            			// range starting at SecondaryFrom.
            			long secondaryIdsCount = idCount - currentIdsCount;
            			
            			// With 500 to 600, the span of 100 covers 2, giving 500 and 501.
            			if((secondaryTo-secondaryFrom) >= secondaryIdsCount){
            				for(int i=0; i<secondaryIdsCount; i++){
                				idsRange[(int) currentIdsCount] = i+secondaryFrom;
                				currentIdsCount++;
                			}
            				
            				result.setErrorOccured(false);
            				result.setResult(idsRange);
            			}else{
            				
            				pdaRangeResult.close();
	                    	localDbManager.closeDB();
            				return createErrorResponse("Not enough array values from secondary range");
            			}
            		}else{ // get ids from the primary range
            			// Enough primary ids remain, so they run upward from givecurrent.
            			for(int i=0; i<idCount;i++){
            				idsRange[i] = i+givecurrent;
            			}
            			
            			result.setErrorOccured(false);
        				result.setResult(idsRange);
            		}
            	}
            }
            
            pdaRangeResult.close();
        	localDbManager.closeDB();
        	
        	return result;
		}
	}
	
	/**
	 * Allocates ids exactly as getNewID does, then writes the advanced range back to srPDARange.
	 * It never opens or closes localDbManager, so the caller manages the connection around it.
	 * Every return path after the query closes the cursor.
	 */
	public static DbResult getNewIDAndUpdateDB(LocalDbManager localDbManager, String tableName, int idCount){
		DbResult result = new DbResult();
		long[] idsRange = new long[idCount];
		
		StringBuilder SelectQueryBuilder = new StringBuilder();
		SelectQueryBuilder.append("select PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive from srPDARange ");
		SelectQueryBuilder.append("where TableName='");
		SelectQueryBuilder.append(tableName).append("'");
		
		DbResult queryCreationResult = localDbManager.executeQueryInLocalDB(SelectQueryBuilder.toString());
		if(queryCreationResult.getErrorOccured()){
			return queryCreationResult;
		}else { // srPdaRange query executed succesfully

			Cursor pdaRangeResult = (Cursor) queryCreationResult.getResult();
			if(pdaRangeResult.getCount() == 0){ //srPdaRange query returned no results.
								
				result.setErrorMessage("No results available");
				result.setErrorOccured(true);
				
				pdaRangeResult.close();
				return result;
			}
			
			//get results from srPdaRange
			pdaRangeResult.moveToFirst();
            if(pdaRangeResult.isNull(4)){
            	
            	pdaRangeResult.close();
        		return createErrorResponse("The GiveCurrent field of the " + tableName +" is empty, please synchronize");
            }else{
            	long givecurrent = pdaRangeResult.getLong(4);
            	
            	if(pdaRangeResult.isNull(1)){
            		
            		pdaRangeResult.close();
            		return createErrorResponse("The PrimeTo field of the " + tableName +" is empty, please synchronize");
            	}else{
            		long PrimeTo = pdaRangeResult.getLong(1);
            		
            		if((givecurrent+idCount-1) > PrimeTo){ // examine the case to get id from the secondary range
            			if(pdaRangeResult.isNull(2) || pdaRangeResult.isNull(3)){
            				
            				pdaRangeResult.close();
            				return createErrorResponse("The available ranges for the " + tableName+" are currently exhausted, please synchronize and try again");
            			}            			
            			long secondaryFrom = pdaRangeResult.getLong(2);
            			long secondaryTo = pdaRangeResult.getLong(3);
            			            			
            			long currentIdsCount = 0;
            			for(int i=0; i<=(PrimeTo-givecurrent);i++){
            				idsRange[i] = currentIdsCount+givecurrent;
            				currentIdsCount++;
            			}
            			
            			long secondaryIdsCount = idCount - currentIdsCount;
            			            			            			
            			if((secondaryTo-secondaryFrom) >= secondaryIdsCount){
            				for(int i=0; i<secondaryIdsCount; i++){
                				idsRange[(int) currentIdsCount] = i+secondaryFrom;
                				currentIdsCount++;
                			}
            				
            				// The secondary range becomes the primary one, with CurrentToGive just
            				// past the ids taken. For [198, 199, 500, 501] from 500 to 600, the
            				// row becomes PrimeFrom 500, PrimeTo 600 and CurrentToGive 502, with
            				// the secondary columns cleared.
            				DbResult updateResult = updateFromAndTo(secondaryFrom, secondaryTo, secondaryFrom+secondaryIdsCount, tableName, localDbManager);
            				if(updateResult.getErrorOccured()){
            					pdaRangeResult.close();
            					return createErrorResponse("Update of the whole table in " + tableName+" wasn't succesfull due to:\n" + updateResult.getErrorMessage());
            				}else{
	            				result.setErrorOccured(false);
	            				result.setResult(idsRange);
            				}
            			}else{
            				pdaRangeResult.close();
            				return createErrorResponse("Not enough array values from secondary range");
            			}
            		}else{ // get id from the primary range
            			for(int i=0; i<idCount;i++){
            				idsRange[i] = i+givecurrent;
            			}
            			
            			DbResult updateResult;
            			// Exactly the rest of the primary range was taken (CurrentToGive 198,
            			// PrimeTo 199, idCount 2), so the secondary range is promoted with
            			// CurrentToGive at its start. If SecondaryFrom reads as 0, updateFromAndTo
            			// clears the primary columns instead.
            			if((givecurrent + idCount - 1 == PrimeTo)){ //need to reset all values, have come to the end of current range
            				long secondaryFrom = pdaRangeResult.getLong(2);
		            		updateResult = updateFromAndTo(secondaryFrom, pdaRangeResult.getLong(3), secondaryFrom, tableName, localDbManager);
            			}else{ //resting to the current range
		            		// Otherwise CurrentToGive just moves past the ids taken, for example
		            		// 100 + 3 = 103.
		            		updateResult = updateCurrentToGiveInLocalDb(givecurrent + idCount, tableName, localDbManager);
            			}
            			if(updateResult.getErrorOccured()){
            				pdaRangeResult.close();
	        				return createErrorResponse("Update of CurrentToGive field in " + tableName+" failed because:\n" + updateResult.getErrorMessage());
	        			}else{
	        				
	        				result.setErrorOccured(false);
	        				result.setResult(idsRange);
	        				
	        			}
            		}
            	}
            }
            
            pdaRangeResult.close();
        	
        	return result;
		}
	}
	/**
	 * Writes only CurrentToGive on the srPDARange row whose tablename matches.
	 */
	private static DbResult updateCurrentToGiveInLocalDb(long newCurrent, String tableName, LocalDbManager localDbManager) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("CurrentToGive", newCurrent);

		return localDbManager.makeUpdate("srPDARange", contentValues, "tablename = '" + tableName + "'", null);			
	}
	
	/**
	 * Callers pass the secondary bounds here, so those become the new PrimeFrom and PrimeTo, with
	 * givecurrent as CurrentToGive. A primaryFrom of 0 nulls the three primary columns instead.
	 * Both secondary columns are always nulled, so a secondary range is promoted at most once.
	 */
	private static DbResult updateFromAndTo(long primaryFrom, long primaryTo, long givecurrent, String tableName, LocalDbManager localDbManager) {
		ContentValues contentValues = new ContentValues();

		if(primaryFrom == 0){
			contentValues.putNull("PrimeFrom");
			contentValues.putNull("PrimeTo");
			contentValues.putNull("CurrentToGive");
		}else{
			contentValues.put("PrimeFrom", primaryFrom);
			contentValues.put("PrimeTo", primaryTo);
			contentValues.put("CurrentToGive", givecurrent);
		}
		
		contentValues.putNull("SecondaryFrom");
		contentValues.putNull("SecondaryTo");

		return localDbManager.makeUpdate("srPDARange", contentValues, "tablename = '" + tableName + "'", null);			
	}
	
	/**
	 * Builds a DbResult with the error flag and message set and no result.
	 */
	protected static DbResult createErrorResponse(String errorMessage) {
		DbResult result = new DbResult();

		result.setErrorMessage(errorMessage);
		result.setErrorOccured(true);

		return result;
	}
}
