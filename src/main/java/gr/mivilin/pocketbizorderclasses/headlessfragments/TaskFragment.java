package gr.mivilin.pocketbizorderclasses.headlessfragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import gr.mivilin.databasecommunication.IResult;

/**
 * Headless fragment that runs one background task and survives configuration changes (it is
 * retained). The subclass sets {@link #mFragmentId}, creates {@link #task} and starts it in
 * onCreate. The task's progress and result go to the hosting activity when it implements
 * {@link TaskCallBacks}; while no activity is attached they are not delivered.
 */
public class TaskFragment extends Fragment {

    protected TaskCallBacks.FRAGMENT_ID mFragmentId;
    protected GeneralAsyncTask task;
    /** The application context, for database work in the background. */
    protected Context mAppContext;

    private TaskCallBacks mCallbacks;
    private boolean mRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
        mCallbacks = activity instanceof TaskCallBacks ? (TaskCallBacks) activity : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Cancels the task; the activity then gets onCancelled instead of onPostExecute.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(false);
        }
        mRunning = false;
    }

    /**
     * @return true from the start of the task until it ends or is cancelled
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * The task of a TaskFragment: it reports its start, progress, end and cancellation to the
     * hosting activity with the fragment's id. Subclasses implement doInBackground.
     */
    protected abstract class GeneralAsyncTask extends AsyncTask<Object, Integer, IResult> {

        @Override
        protected void onPreExecute() {
            mRunning = true;
            if (mCallbacks != null) {
                mCallbacks.onPreExecute(mFragmentId);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            if (mCallbacks != null) {
                mCallbacks.onProgressUpdate(percent[0], mFragmentId);
            }
        }

        @Override
        protected void onCancelled() {
            mRunning = false;
            if (mCallbacks != null) {
                mCallbacks.onCancelled(mFragmentId);
            }
        }

        @Override
        protected void onPostExecute(IResult result) {
            mRunning = false;
            if (mCallbacks != null) {
                mCallbacks.onPostExecute(result, mFragmentId);
            }
        }
    }
}
