/*
 * Collects column values for one row of one table and turns them into queued insert, update or
 * delete commands, which setEntityObjectsToSave builds and getEntityObjectsToSave hands out.
 * Values go into one of two maps. The insert map is used while the row has no key yet, and the
 * edit map once it has an integer key, a guid key or a filter. That same key state later picks the
 * kind of command. An integer insert of a master row draws a new id from the local database, and
 * an insert with document numbering reads the current number for the row's dosid and queues a SEN
 * insert or update right after the row. Field values must be set before setEntityObjectsToSave
 * runs, since the commands are built from the maps at that moment.
 */
package gr.mivilin.xvan.xvansave;

import android.content.Context;

import gr.mivilin.databasecommunication.Command;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals.CommandType;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals.FieldType;
import gr.mivilin.pocketbizorderclasses.usageclasses.Parameters;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class EntityObject {

    private final Context context;
    /**
     * Replaced as a whole on each setEntityObjectsToSave call that matches a branch.
     */
    private ArrayList<Command> currentCommands;
    String PKGuidField = "";
    /**
     * -1 marks an integer-keyed row not yet inserted; any value above -1 names an existing row to
     * update or delete.
     */
    private int iPKValue = -1;
    /**
     * An empty string marks a guid-keyed row not yet inserted, whatever the command type.
     */
    private String guidPKValue = "";
    private String PKIntField = "";
    private String entityName;
    private boolean isOffline;
    /**
     * Master rows get a freshly fetched id and a docnumber of 0 on insert.
     */
    private boolean isMaster = false;
    /**
     * When true, integer inserts take their docnumber from SEN for the "dosid" insert value, which
     * must then be present and numeric.
     */
    private boolean useSEN = false;
    /**
     * Stays -1 until an id is fetched or set manually; after that, later builds reuse it.
     */
    private int currMasterID = -1;
    private CommandType comtype;
    /**
     * A non-empty filter overrides both key fields: the row is then updated or deleted by this
     * where clause.
     */
    private String filter = "";
    private boolean manualSetMasterID = false;
    /**
     * Last number read from SEN for the dosid, or the manual one; seriesexists is 1 when a SEN row
     * for that dosid exists, else 0.
     */
    private int seriesnumber = 0;
    private int seriesexists = 0;
    private boolean manualSetNumbering = false;

    /**
     * Values for the insert; the integer or guid key and docnumber are added here at build time.
     */
    private HashMap<String, String> addfields = new HashMap<String, String>();
    /**
     * Values for an update by key or filter.
     */
    private HashMap<String, String> editfields = new HashMap<String, String>();
    /**
     * Values for the SEN command queued beside a numbered insert.
     */
    private HashMap<String, String> senfields = new HashMap<String, String>();

    DateFormatter df;

    public CommandType getCommandType() {
        return comtype;
    }

    public void setCommandType(CommandType comtype) {
        this.comtype = comtype;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * Pass PKIntValue -1 or an empty PKGuidValue for a new row; the context comes from the
     * application rather than a caller.
     */
    public EntityObject(String EntityName, boolean isOffline, String PKIntField, int PKIntValue, String PKGuidField, String PKGuidValue, boolean isMaster, boolean useSEN, String filter) {
        this.entityName = EntityName;
        this.isOffline = isOffline;
        this.iPKValue = PKIntValue;
        this.guidPKValue = PKGuidValue;
        this.PKIntField = PKIntField;
        this.isMaster = isMaster;
        this.useSEN = useSEN;
        this.context = BaseApp.getAppContext();
        this.PKGuidField = PKGuidField;
        df = new DateFormatter();
        this.filter = filter;
    }

    /**
     * Handles integer-keyed rows only: with an empty PKIntField, or a key below -1, the value is
     * dropped.
     */
    public void setFieldValueOn(String FieldName, String fieldValue, FieldType fivalues) {
        if (!PKIntField.equalsIgnoreCase("") && iPKValue == -1) {
            setAddFieldValueOn(FieldName, fieldValue, fivalues);
        } else if (!PKIntField.equalsIgnoreCase("") && iPKValue > -1) {
            setEditFieldValueOn(FieldName, fieldValue, fivalues);
        }
    }

    private void setAddFieldValueOn(String FieldName, String fieldValue, FieldType fivalues) {
        this.addfields.put(FieldName, fieldValue);
    }

    private void setEditFieldValueOn(String FieldName, String fieldValue, FieldType fivalues) {
        this.editfields.put(FieldName, fieldValue);
    }

    private void setSenFieldValueOn(String FieldName, String fieldValue, FieldType fivalues) {
        this.senfields.put(FieldName, fieldValue);
    }

    public int getIntMasterID() {
        return currMasterID;
    }

    /**
     * Checks run in order: filter first, then integer key, then guid key. For example, with
     * PKIntField "id" and key 5 the value goes to the edit map. With no filter and both key fields
     * empty, the value is dropped.
     */
    public void setFieldValueOff(String FieldName, String fieldValue) {
        if (!this.filter.equalsIgnoreCase(""))
            setEditFieldValueOff(FieldName, fieldValue);
        else if (!PKIntField.equalsIgnoreCase("") && iPKValue == -1) {
            setAddFieldValueOff(FieldName, fieldValue);
        } else if (!PKIntField.equalsIgnoreCase("") && iPKValue > -1) {
            setEditFieldValueOff(FieldName, fieldValue);
        } else if (!PKGuidField.equalsIgnoreCase("") && guidPKValue.equalsIgnoreCase("")) {
            setAddFieldValueOff(FieldName, fieldValue);
        } else if (!PKGuidField.equalsIgnoreCase("")) {
            setEditFieldValueOff(FieldName, fieldValue);
        }
    }

    private void setAddFieldValueOff(String FieldName, String fieldValue) {
        this.addfields.put(FieldName, fieldValue);
    }

    private void setEditFieldValueOff(String FieldName, String fieldValue) {
        this.editfields.put(FieldName, fieldValue);
    }

    private void setSenFieldValueOff(String FieldName, String fieldValue) {
        this.senfields.put(FieldName, fieldValue);
    }

    public void removeAddFieldValue(String FieldName) {
        this.addfields.remove(FieldName);
    }

    public void removeEditFieldValue(String FieldName) {
        this.editfields.remove(FieldName);
    }

    /**
     * Builds one [name, value] pair per entry, in HashMap iteration order rather than the order of
     * insertion. A "$DATE$" value is replaced by the current time both in the result and in the
     * map itself.
     */
    public String[][] SetParameters(HashMap<String, String> fields) {

        String[][] parameters = new String[fields.size()][2];

        int i = 0;
        for (String key : fields.keySet()) {
            parameters[i][0] = key;
            if (fields.get(key).equalsIgnoreCase("$DATE$")) {
                fields.put(key, df.formatCurrentDateTimeToDefaultTimeZone());
            }
            parameters[i][1] = fields.get(key);
            i++;
        }
        return parameters;
    }

    /**
     * For a master row, the next id is fetched on the first build unless one was set manually.
     * That id is written as the key, and docnumber defaults to 0.
     */
    private ArrayList<Command> getCommandsForIntInsert() throws Exception {
        try {
            // Only master rows get an id and the default docnumber here; other rows keep whatever
            // key the caller put in the map.
            if (isMaster) {
                if (!manualSetMasterID && this.currMasterID == -1) {
                    this.currMasterID = GetNextMasterID(this.entityName);
                }
                // Overwrites any key value the caller stored under PKIntField.
                this.addfields.put(PKIntField, Integer.toString(this.currMasterID));
                this.addfields.put("docnumber", "0");
            }
            if (useSEN) {
                // A missing or non-numeric dosid makes parseInt throw, and the catch below
                // rethrows that with the same message.
                Parameters senData = GetSENData(Integer.parseInt(addfields.get("dosid")));
                if (senData == null) {
                    throw new Exception(context.getString(R.string.XVanDocumentSaveDocumentNumber));
                } else {
                    // A manual series number is still incremented: setSeriesNumberManually(10)
                    // gives docnumber 11. It comes from an earlier header of the same save, whose
                    // SEN row is queued but not yet in the database, so that row is updated.
                    if (!this.manualSetNumbering) {
                        this.seriesnumber = senData.GetItem("seriesnumber", 0);
                        this.seriesexists = senData.GetItem("seriesexists", 0);
                    }
                    // Example: a SEN row holding 7 gives docnumber 8; no SEN row leaves 0 and
                    // gives docnumber 1, the same number InsertInSENOff writes.
                    seriesnumber++;
                }
                // Replaces the master default of "0" when numbering is on.
                this.addfields.put("docnumber", Integer.toString(this.seriesnumber));
            }

            ArrayList<Command> cmds = new ArrayList<Command>();
            // Built only after the key and docnumber are in the insert map, so the insert carries
            // them.
            CommandObject co = new CommandObject(CommandType.InsertCommand, entityName, true, this.addfields, "");
            cmds.add(co.getOffCommand());

            // The SEN command follows the row insert in the same list. With seriesexists 1 it
            // moves the dosid's row to the new number; otherwise it inserts a row with number 1.
            if (useSEN) {
                if (this.seriesexists == 1) {
                    cmds.add(UpdateSENOff(this.seriesnumber, Integer.parseInt(addfields.get("dosid"))));
                } else {
                    cmds.add(InsertInSENOff(Integer.parseInt(addfields.get("dosid"))));
                }
            }
            return cmds;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Writes every pair into the insert map whatever the key state, and returns this so a build
     * can be chained, as EntityObjectContainer does.
     */
    public EntityObject addMoreValuesInInsertCommand(String entityName, String[][] FieldsNValues) {
        for (int i = 0; i < FieldsNValues.length; i++) {
            this.setAddFieldValueOff(FieldsNValues[i][0], FieldsNValues[i][1]);
        }
        return this;
    }

    private ArrayList<Command> getCommandsForIntUpdate() throws Exception {
        try {
            ArrayList<Command> cmds = new ArrayList<Command>();
            // When offline, ReplID is put in with a null value, so the update writes that column
            // as well.
            if (this.isOffline) {
                this.editfields.put("ReplID", null);
            }
            // The where clause is the key field and value, e.g. "id=5".
            CommandObject co = new CommandObject(CommandType.UpdateCommand, entityName, true, this.editfields, PKIntField + "=" + iPKValue);
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorUpdateEntityUnique), entityName) + ex.getMessage());
        }
    }

    /**
     * Updates every row the caller's filter matches, with the same offline ReplID rule as the key
     * update.
     */
    private ArrayList<Command> getCommandsUpdateWithFilter(String filter) throws Exception {
        try {
            ArrayList<Command> cmds = new ArrayList<Command>();
            if (this.isOffline) {
                this.editfields.put("ReplID", null);
            }
            CommandObject co = new CommandObject(CommandType.UpdateCommand, entityName, true, this.editfields, filter);
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorUpdateEntityUnique), entityName) + ex.getMessage());
        }
    }

    /**
     * No field values are passed; the filter alone selects the rows to delete.
     */
    private ArrayList<Command> getCommandsDeleteWithFilter(String filter) throws Exception {
        try {
            ArrayList<Command> cmds = new ArrayList<Command>();
            CommandObject co = new CommandObject(CommandType.DeleteCommand, entityName, true, null, filter);
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorUpdateEntityUnique), entityName) + ex.getMessage());
        }
    }

    /**
     * Deletes the single row whose integer key equals iPKValue, e.g. "id=5".
     */
    private ArrayList<Command> getCommandsForIntDelete() throws Exception {
        try {
            ArrayList<Command> cmds = new ArrayList<Command>();
            CommandObject co = new CommandObject(CommandType.DeleteCommand, entityName, true, null, PKIntField + "=" + iPKValue);
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorDeleteEntityUnique), entityName) + ex.getMessage());
        }
    }

    private ArrayList<Command> getCommandsForGuidInsert() throws Exception {
        try {
            // The guid key is a fresh random UUID, so each build of a guid insert gets a new key.
            String pkValue = createPKValue();
            ArrayList<Command> cmds = new ArrayList<Command>();
            this.addfields.put(PKGuidField, createPKValue());
            CommandObject co = new CommandObject(CommandType.InsertCommand, entityName, true, this.addfields, "");
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorInsertEntityUnique), entityName) + ex.getMessage());
        }
    }

    private String createPKValue() {
        return UUID.randomUUID().toString();
    }

    private ArrayList<Command> getCommandsForGuidUpdate() throws Exception {
        try {
            ArrayList<Command> cmds = new ArrayList<Command>();
            if (this.isOffline) {
                this.editfields.put("ReplID", null);
            }
            // The guid is quoted in the where clause, e.g. "gid='…'".
            CommandObject co = new CommandObject(CommandType.UpdateCommand, entityName, true, this.editfields, PKGuidField + "='" + guidPKValue + "'");
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorUpdateEntityUnique), entityName) + ex.getMessage());
        }
    }

    private ArrayList<Command> getCommandsForGuidDelete() throws Exception {
        try {
            ArrayList<Command> cmds = new ArrayList<Command>();
            CommandObject co = new CommandObject(CommandType.DeleteCommand, entityName, true, null, PKGuidField + "='" + guidPKValue + "'");
            cmds.add(co.getOffCommand());

            return cmds;
        } catch (Exception ex) {
            throw new Exception(String.format(context.getString(R.string.XVanErrorDeleteEntityUnique), entityName) + ex.getMessage());
        }
    }

    /**
     * The first matching branch wins. A filter with no edit values gives a delete, and a filter
     * with values gives an update. Integer key 5 with DeleteCommand gives a delete, key 5
     * otherwise an update, and key -1 an insert. An empty guid value gives an insert even with
     * DeleteCommand. With no filter and both key fields empty, no branch runs and earlier commands
     * remain.
     */
    public void setEntityObjectsToSave() throws Exception {
        try {
            if (!this.filter.equalsIgnoreCase("") && (this.editfields == null || this.editfields.size() == 0)) {
                currentCommands = getCommandsDeleteWithFilter(this.filter);
            } else if (!this.filter.equalsIgnoreCase("")) {
                currentCommands = getCommandsUpdateWithFilter(this.filter);
            } else if (!PKIntField.equalsIgnoreCase("") && iPKValue > -1 && this.comtype == CommandType.DeleteCommand) {
                currentCommands = getCommandsForIntDelete();
            } else if (!PKIntField.equalsIgnoreCase("") && iPKValue == -1) {
                currentCommands = getCommandsForIntInsert();
            } else if (!PKIntField.equalsIgnoreCase("") && iPKValue > -1) {
                currentCommands = getCommandsForIntUpdate();
            } else if (!PKGuidField.equalsIgnoreCase("") && guidPKValue.equalsIgnoreCase("")) {
                currentCommands = getCommandsForGuidInsert();
            } else if (!PKGuidField.equalsIgnoreCase("") && this.comtype == CommandType.DeleteCommand) {
                currentCommands = getCommandsForGuidDelete();
            } else if (!PKGuidField.equalsIgnoreCase("")) {
                currentCommands = getCommandsForGuidUpdate();
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Null until setEntityObjectsToSave has built commands. Rebuilding an integer insert keeps its
     * master id.
     */
    public ArrayList<Command> getEntityObjectsToSave() {
        return this.currentCommands;
    }

    /**
     * Asks for one id and returns the first of the array.
     */
    private int GetNextMasterID(String EntityName) throws Exception {
        int[] IDs = GetNextMasterID(EntityName, 1);
        return IDs[0];
    }

    /**
     * Reads the SEN row for a dosid. A non-null number in the first data row gives seriesexists 1
     * and that number; an empty data array or a null number gives 0 and 0. A null result, a false
     * success flag or any parse error throws with the numbering message.
     */
    private Parameters GetSENData(int dosId) throws Exception {
        Parameters results = new Parameters(2, "integer");
        JSONArray currentSEN = DatabaseFunctions.getSenNumber(this.context, dosId);
        if (currentSEN == null) {
            throw new Exception(context.getString(R.string.XVanProblemDocumentTypesNumbering));
        }
        try {
            JSONObject senobj = currentSEN.getJSONObject(0);

            if (senobj.getBoolean("success")) {
                JSONArray dataArray = senobj.getJSONArray("data");
                if (dataArray == null) {
                    throw new Exception(context.getString(R.string.XVanProblemDocumentTypesNumbering));
                }
                int iSeriesExists = 0;
                int series = 0;
                if (dataArray.length() > 0) {
                    JSONObject row = dataArray.getJSONObject(0);
                    // A number stored as the text "null" counts as no number too.
                    if (!row.isNull("number") && !row.getString("number").equalsIgnoreCase("null")) {
                        iSeriesExists = 1;
                        series = row.getInt("number");
                    }
                }
                results.AddItem("seriesexists", iSeriesExists);
                results.AddItem("seriesnumber", series);
            } else {
                throw new Exception(context.getString(R.string.XVanProblemDocumentTypesNumbering));
            }
        } catch (Exception ex) {
            throw new Exception(context.getString(R.string.XVanProblemDocumentTypesNumbering) + ex.getMessage());
        }
        return results;
    }

    /**
     * Sets the dosid's SEN row to the new number and current time and puts REPLID in with a null
     * value. The SEN map is kept between builds, so a rebuild overwrites the same entries.
     */
    private Command UpdateSENOff(int seriesnumber, int dosId) throws Exception {
        try {
            this.setSenFieldValueOff("number", Integer.toString(seriesnumber));
            this.setSenFieldValueOff("lastupdate", df.formatCurrentDateTimeToDefaultTimeZone());
            this.setSenFieldValueOff("REPLID", null);
            CommandObject co = new CommandObject(CommandType.UpdateCommand, "SEN", true, senfields, "dosid=" + Integer.toString(dosId));
            return co.getOffCommand();
        } catch (Exception ex) {
            throw new Exception(context.getString(R.string.XVanErrorUpdateDocumentNumber) + ex.getMessage());
        }
    }

    /**
     * A first SEN row for the dosid starts at 1, matching the docnumber given when no row existed.
     */
    private Command InsertInSENOff(int dosId) throws Exception {
        try {
            this.setSenFieldValueOff("dosid", Integer.toString(dosId));
            this.setSenFieldValueOff("number", "1");
            this.setSenFieldValueOff("lastupdate", df.formatCurrentDateTimeToDefaultTimeZone());
            CommandObject co = new CommandObject(CommandType.InsertCommand, "SEN", true, senfields, "");
            return co.getOffCommand();
        } catch (Exception ex) {
            throw new Exception(context.getString(R.string.XVanErrorInsertDocumentNumber) + ex.getMessage());
        }
    }

    /**
     * Must be called before the build; the id is then written as the key and never fetched.
     */
    public void setMasterIDManually(int newid) {
        this.currMasterID = newid;
        this.manualSetMasterID = true;
    }

    /**
     * Asks the local database for itemsRequested new ids, recorded as given in srPDARange so the
     * next call gets the following ones. The result must be a long[] with at least one entry, or this throws.
     */
    public int[] GetNextMasterID(String EntityName, int itemsRequested) throws Exception {
        DbResult dResponce;
        // The application context is cast to XVanApp to pass getSlm().getSlmid() to the manager.
        LocalDbManager localDbManager = new LocalDbManager(this.context, ((XVanApp) this.context).getSlm().getSlmid(), new XVanDatabaseProperties(this.context));
        localDbManager.openDBReadable();
        try {
            dResponce = gr.mivilin.databasecommunication.DatabaseFunctions.getNewIDAndUpdateDB(localDbManager, EntityName, itemsRequested);
        } finally {
            localDbManager.closeDB();
        }
        if (dResponce == null) {
            throw new Exception(this.context.getString(R.string.XVanProblemDocumentTypesNumbering));
        } else {
            try {
                if (dResponce.getResult() == null) {
                    throw new Exception(this.context.getString(R.string.XVanProblemDocumentTypesNumbering));
                } else {
                    // Any result type other than long[] throws here, and the catch rethrows it
                    // with its message.
                    long[] responceInts = (long[]) dResponce.getResult();
                    if (responceInts.length == 0) {
                        throw new Exception(this.context.getString(R.string.XVanProblemDocumentTypesNumbering) + ". No id returned");
                    }
                    return this.convertLongsToInts(responceInts);
                }
            } catch (Exception ex) {
                throw new Exception(ex.getMessage());
            }
        }
    }

    /**
     * Each value is narrowed to its low 32 bits, so values above Integer.MAX_VALUE wrap, e.g.
     * 2147483648 becomes -2147483648.
     */
    public static int[] convertLongsToInts(long[] longArray) {
        int[] result = new int[longArray.length];
        for (int i = 0; i < longArray.length; i++) {
            result[i] = (int) longArray[i];
        }
        return result;
    }

    /**
     * Gives 1 when no SEN row existed, which is the number InsertInSENOff stores; before any build
     * it is 1 unless set manually.
     */
    public int getSeriesNumber() {
        if (this.seriesexists == 1)
            return this.seriesnumber;
        else
            return 1;
    }

    /**
     * Marks the series as existing, so the build skips the SEN read and queues a SEN update rather
     * than an insert.
     */
    public void setSeriesNumberManually(int seriesnumber) {
        this.seriesnumber = seriesnumber;
        this.seriesexists = 1;
        this.manualSetNumbering = true;
    }

}
