/*
 * Fetches the default configuration object on a background thread for the SLM and task SDTID
 * currently stored on XVanApp. Before starting, it posts a progress-message change to the UI
 * thread. The SLM must already be set on the application, for example by
 * ApplicationInitialization. The resulting IResult is returned from doInBackground.
 */
package gr.mivilin.xvan.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gr.mivilin.databasecommunication.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.pocketbizorderclasses.model.SLM;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

public class GetConfiguration extends AsyncTask<Void, Void, IResult> {

    private Activity context;
    private ProgressDialog progessDialog;

    public GetConfiguration(Activity context,
                            ProgressDialog progessDialog) {
        this.context = context;
        this.progessDialog = progessDialog;
    }

    @Override
    protected void onPreExecute() {
        // update message in UI thread
        context.runOnUiThread(new ChangeProgressDialogMessageInUIThread(
                context, progessDialog, context.getString(R.string.XVanGetConfiguration)
                , new XVanDatabaseProperties(context)));
    }

    @Override
    protected IResult doInBackground(Void... params) {
        // getSlm must return a non-null SLM here, otherwise the getSlmid call below throws.
        SLM slm = ((XVanApp)context.getApplication()).getSlm();
        Integer sdtid = ((XVanApp)context.getApplication()).getTaskSdtid();

        return ConfigurationObjectSetting.getDefaultConfigurationObject(context, slm.getSlmid(), slm.getSlmType(),sdtid,true);
    }
}
