/*
 * Parses a JSON array string into this package's JSONArray inside a ConversionResult; a parse
 * failure sets the error flag and message instead of throwing.
 */
package gr.mivilin.databasecommunication;

import org.json.JSONException;

public class ConvertJSONStringToArray {

	public ConversionResult convertToArray(String jsonArrayInformation)
	{
		ConversionResult result = new ConversionResult();
		JSONArray jArray;
				
		try{
			
			jArray = new JSONArray(jsonArrayInformation);
			result.setResult(jArray);
		
		}catch (JSONException e){
			result.setErrorMessage(e.getMessage());
			result.setErrorOccured(true);
			e.printStackTrace();
		}
		
		return result;
	}
}
