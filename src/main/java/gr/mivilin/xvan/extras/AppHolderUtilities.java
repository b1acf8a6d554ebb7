package gr.mivilin.xvan.extras;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import gr.mivilin.xvan.application.XVanApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the saved copy of the session ({@link XVanAppHolder}). The current copy lives in the
 * application (XVanApp.getXvanAppHolder) and every save also writes it to a file in the
 * application's files folder, so that a restarted process can rebuild the session from it.
 * Callers load the holder with {@link #checkApplicationHolder(Context)}, change it and save it with
 * {@link #saveAppHolder(Context, XVanAppHolder)}.
 */
public class AppHolderUtilities {

    private static final String TAG = "AppHolderUtilities";
    private static final String HOLDER_FILE_NAME = "XVanAppHolder.ser";

    /**
     * Returns the session's holder: the application's copy, or else the one saved in the file, or
     * else a new one. The holder's customer and document type are the application's whenever the
     * application has them, so the holder's copies can be changed together with the application's.
     *
     * @param context any context of XVan.
     * @return the holder, never null.
     */
    public static XVanAppHolder checkApplicationHolder(Context context) {
        XVanApp app = (XVanApp) context.getApplicationContext();
        XVanAppHolder holder = app.getXvanAppHolder();
        if (holder == null) {
            holder = readHolderFile(context);
            if (holder == null) {
                holder = new XVanAppHolder();
            }
            app.setXvanAppHolder(holder);
        }
        if (app.getCustomerObject() != null) {
            holder.setCusobj(app.getCustomerObject());
        }
        if (app.getSDT() != null) {
            holder.setSdtobj(app.getSDT());
        }
        return holder;
    }

    /**
     * Records in the holder the application's current customer, document mode and document id,
     * makes it the application's copy and writes it to the file. When the file cannot be written
     * the application's copy still holds the values.
     *
     * @param context any context of XVan.
     * @param holder  the holder to save.
     */
    public static void saveAppHolder(Context context, XVanAppHolder holder) {
        XVanApp app = (XVanApp) context.getApplicationContext();
        if (app.getCustomerObject() != null) {
            holder.setCusobj(app.getCustomerObject());
        }
        if (app.getCode() != null) {
            holder.setCode(app.getCode());
            holder.setInvmasterid(app.getInvmasterid());
        }
        app.setXvanAppHolder(holder);

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            fileOut = new FileOutputStream(getHolderFile(context));
            out = new ObjectOutputStream(fileOut);
            out.writeObject(holder);
        } catch (IOException e) {
            Log.w(TAG, "The session could not be saved to its file", e);
        } finally {
            closeQuietly(out);
            closeQuietly(fileOut);
        }
    }

    /**
     * Prepares what the application needs before the saved session is put back: the cache of
     * column checks, when the process has none.
     *
     * @param activity the activity that restarts.
     */
    public static void initializeNecessaryObjectsFromPreferencesIfNeeded(Activity activity) {
        XVanApp app = (XVanApp) activity.getApplication();
        if (app.getDBFieldsLRUCache() == null) {
            app.initDBFieldsLRUCache();
        }
    }

    /**
     * Puts the session saved in the file back into the application (salesman, configuration,
     * units, document type, customer, mode and id, warehouse, payment method and discount, price list,
     * loading values and warehouse documents) and makes the saved holder the application's copy.
     * Values the holder does not have are left as they are. Nothing happens without a saved file.
     *
     * @param activity the activity that restarts.
     */
    public static void restoreApplicationPreferencesFromFile(Activity activity) {
        XVanAppHolder holder = readHolderFile(activity);
        if (holder == null) {
            return;
        }
        XVanApp app = (XVanApp) activity.getApplication();

        if (holder.getSlm() != null) {
            app.setSlm(holder.getSlm());
        }
        if (holder.getSlmid() != null) {
            app.setSlmid(holder.getSlmid());
        }
        if (holder.getConfigObj() != null) {
            app.setConfigurationObject(holder.getConfigObj());
            app.setAlphabetReplacements();
        }
        if (holder.getUniResults() != null) {
            app.setUniResults(holder.getUniResults());
        }
        if (holder.getSdtobj() != null) {
            app.setSDT(holder.getSdtobj());
        }
        if (holder.getCusobj() != null) {
            app.setCustomerObject(holder.getCusobj());
        }
        if (holder.getCode() != null) {
            app.setCode(holder.getCode());
            app.setInvmasterid(holder.getInvmasterid());
        }
        if (holder.getCurrentwrhid() != null) {
            app.setCurrentWRHID(holder.getCurrentwrhid());
        }
        if (holder.getCPMID() != null) {
            app.setCurrentCPMID(holder.getCPMID());
        }
        app.setCPMDiscountPcnt(holder.getCmpdiscountpcnt());
        if (holder.getCurrentpstid() != null) {
            app.setCurrentPSTID(holder.getCurrentpstid());
        }
        if (holder.getOrderHeaderObj() != null) {
            app.setOrderHeaderObj(holder.getOrderHeaderObj());
        }
        if (holder.getLastLoadCode() != null) {
            app.setLastLoadCode(holder.getLastLoadCode());
        }
        if (holder.getLastLoadXidid() != null) {
            app.setLastLoadXidid(holder.getLastLoadXidid());
        }
        app.setSelectedWRHHasStock(holder.getSelectedWRHHasStock());
        if (holder.getWrhLoadingDocument() != null) {
            app.setWRHLoadingDocument(holder.getWrhLoadingDocument());
        }
        if (holder.getWrhUnloadingDocument() != null) {
            app.setWRHUnloadingDocument(holder.getWrhUnloadingDocument());
        }
        app.setXvanAppHolder(holder);
    }

    private static File getHolderFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), HOLDER_FILE_NAME);
    }

    /**
     * @return the holder saved in the file, or null when there is none or it cannot be read (for
     *         example when it was saved by another version).
     */
    private static XVanAppHolder readHolderFile(Context context) {
        File file = getHolderFile(context);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return (XVanAppHolder) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "The saved session could not be read", e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(fileIn);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the session file failed", e);
            }
        }
    }
}
