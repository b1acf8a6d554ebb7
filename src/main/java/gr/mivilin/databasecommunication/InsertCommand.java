package gr.mivilin.databasecommunication;

/**
 * INSERT of one row: values are {column, value} pairs; a null value is SQL NULL. The values are
 * bound as parameters of getQuery(), in the order given.
 */
public class InsertCommand implements Command {

    private final String table;
    private final String[][] values;

    public InsertCommand(String table, String[][] values) {
        this.table = table;
        this.values = values;
    }

    @Override
    public int getCommandCode() {
        return INSERT_COMMAND;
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
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                columns.append(", ");
                marks.append(", ");
            }
            columns.append(values[i][0]);
            marks.append('?');
        }
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")";
    }
}
