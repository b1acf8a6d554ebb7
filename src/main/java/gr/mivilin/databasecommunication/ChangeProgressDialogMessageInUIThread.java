/*
 * Shows a progress message from a Runnable meant for the UI thread. With no dialog it creates one
 * titled with the application name; otherwise it changes the message and reshows the dialog if it
 * is hidden. Nothing happens once the activity is finishing, so no window is opened for a closing
 * activity.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;

public class ChangeProgressDialogMessageInUIThread implements Runnable{

	private Activity dialogContext;
	private String message;
	private ProgressDialog dialog;
	private DatabaseCommunicationProperties names;
	
	public ChangeProgressDialogMessageInUIThread(Activity dialogContext, ProgressDialog dialog, String message, DatabaseCommunicationProperties names){
		this.dialogContext = dialogContext;
		this.message = message;
		this.dialog = dialog;
		this.names = names;
	}
	
	@Override
	public void run() {
		if(!dialogContext.isFinishing())
		{
			if(dialog == null){
				dialog = ProgressDialog.show(dialogContext, names.getApplicationName(), message);
			}else{
				dialog.setMessage(message);
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
		}
	}
}
