package gr.mivilin.databasecommunication;

/**
 * UPDATE of the rows the where clause selects: values are {column, value} pairs (a null value
 * is SQL NULL) bound as parameters of getQuery(); the where clause is raw SQL, used as given.
 * An empty where clause updates every row.
 */
public class UpdateCommand implements Command {

    private final String table;
    private final String[][] values;
    private final String whereClause;

    public UpdateCommand(String table, String[][] values, String whereClause) {
        this.table = table;
        this.values = values;
        this.whereClause = whereClause;
    }

    @Override
    public int getCommandCode() {
        return UPDATE_COMMAND;
    }

    @Override
    public String getTable() {
        return table;
    }

    @Override
    public String[][] getValues() {
        return values;
    }

    @Override
    public String getQuery() {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(values[i][0]).append(" = ?");
        }
        if (whereClause != null && whereClause.trim().length() > 0) {
            sql.append(" WHERE ").append(whereClause);
        }
        return sql.toString();
    }
}
