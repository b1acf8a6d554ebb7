package gr.mivilin.pocketbizorderclasses.model;

import android.content.Context;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A unit of measure. The units are loaded once per session into the application
 * (BaseApp.getUniResults) and looked up from there by id.
 */
public class UNI implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uniid;
    private String uniname;
    private String unishortname;

    public void setUniid(String uniid) {
        this.uniid = uniid;
    }

    public void setUniname(String uniname) {
        this.uniname = uniname;
    }

    public String getUnishortname() {
        return unishortname;
    }

    public void setUnishortname(String unishortname) {
        this.unishortname = unishortname;
    }

    /**
     * Finds the unit with the given id among the units loaded in the application. Returns null
     * when the id is null, the units are not loaded yet, or no unit has that id.
     */
    public static UNI getUniObjectByUniid(Context context, String uniid) {
        if (uniid == null) {
            return null;
        }
        ArrayList<UNI> units = ((BaseApp) context.getApplicationContext()).getUniResults();
        if (units == null) {
            return null;
        }
        for (UNI unit : units) {
            if (uniid.equalsIgnoreCase(unit.uniid)) {
                return unit;
            }
        }
        return null;
    }
}
