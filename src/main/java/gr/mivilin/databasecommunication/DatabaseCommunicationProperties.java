/*
 * Abstract settings that the database layer reads: web service URL and credentials, online or
 * offline mode, local database path and name, error and progress messages, and application
 * identity.
 */
package gr.mivilin.databasecommunication;

import android.content.Context;

public abstract class DatabaseCommunicationProperties {

	public abstract String getSyncURL();
	
	public abstract boolean getLockScreenOrientation();
	
	public abstract String getSyncUsername();
	
	public abstract String getSyncPassword();
	
	public abstract String getSLMID();

	public abstract String getAppFlavor();
	
	public abstract Context getDBContext();
	
	/**
	 * DatabaseFunctions treats 2 as the mode whose SQL uses LIMIT; any other value selects TOP
	 * syntax.
	 */
	public abstract int getOfflineOnlineMode();
	
	public abstract String getDatabasePath();
	
	public abstract String getDatabaseName();
	public abstract void setDatabaseName(String newDatabaseName);
	
	public abstract String getErrorMessageFromLocalDatabase();
	
	public abstract String getErrorMessageFromOnlineDatabase();
	
	public abstract String getErrorMessageFromWebService();
	
	public abstract String getMessageForConvertingXMLFromWebService();
	
	public abstract String getMessageForConvertingJSONFromWebService();
	
	/**
	 * Used as the title when ChangeProgressDialogMessageInUIThread creates a dialog.
	 */
	public abstract String getApplicationName();
	
	public abstract String getApplicationID();
	
	public abstract int getSyncCompanyID();
	
	public abstract String getApplicationVersion();
	
	public abstract boolean getWriteDBCommunicationFile();
	
	public abstract String getGeneralErrorMessageInInteractingWithDatabase();
}
