package gr.mivilin.databasecommunication;

/**
 * DELETE of the rows the where clause (raw SQL, used as given) selects. It has no values.
 * An empty where clause deletes every row.
 */
public class DeleteCommand implements Command {

    private final String table;
    private final String whereClause;

    public DeleteCommand(String table, String whereClause) {
        this.table = table;
        this.whereClause = whereClause;
    }

    @Override
    public int getCommandCode() {
        return DELETE_COMMAND;
    }

    @Override
    public String getTable() {
        return table;
    }

    @Override
    public String[][] getValues() {
        return new String[0][];
    }

    @Override
    public String getQuery() {
        String sql = "DELETE FROM " + table;
        if (whereClause != null && whereClause.trim().length() > 0) {
            sql += " WHERE " + whereClause;
        }
        return sql;
    }
}
