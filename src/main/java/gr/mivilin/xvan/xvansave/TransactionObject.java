/*
 * Wraps one DatabaseTransaction built from the activity, progress dialog and database properties,
 * and fills it with the commands of several EntityObjects.
 */
package gr.mivilin.xvan.xvansave;

import android.app.Activity;
import android.app.ProgressDialog;

import gr.mivilin.databasecommunication.Command;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

import java.util.ArrayList;

public class TransactionObject {

	private Activity context;
	protected ProgressDialog activityProgressDialog;
	XVanDatabaseProperties dbprop;
	private boolean isOffline;
	DatabaseTransaction trans;
	
	
	public TransactionObject(Activity context, ProgressDialog dialog, boolean isOffline) {
		this.context = context;
		this.activityProgressDialog = dialog;
		this.dbprop = new XVanDatabaseProperties(context);
		this.isOffline = isOffline;
		trans = new DatabaseTransaction(this.context, dialog, this.dbprop);
	}
	
	/**
	 * Each object must already have had setEntityObjectsToSave called, since a null command list
	 * makes the loop throw. Commands are added in list order, so each row's SEN command stays
	 * after its row. Only beginning and filling happen here; running the transaction is left to
	 * the caller.
	 */
	public DatabaseTransaction getTransaction(ArrayList<EntityObject> entityObjectsToSave) throws Exception {
		try {
			trans.beginTransaction(this.dbprop);
			for (EntityObject eo: entityObjectsToSave) {
				ArrayList<Command> cmds = eo.getEntityObjectsToSave();
				for (Command cmd: cmds) {
					trans.addCommandForTransaction(cmd);
				}
			}
			return trans;
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}
}
