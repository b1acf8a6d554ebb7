/*
 * Turns a pending table change into a database command. The constructor stores the table, command
 * type, column values and filter, and getOffCommand maps the type to an insert, update or delete
 * command after flattening the column map into name/value pairs.
 */
package gr.mivilin.xvan.xvansave;

import gr.mivilin.databasecommunication.Command;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals;

import java.util.HashMap;
import java.util.Iterator;

public class CommandObject {
	
	private String entityName;
	private boolean isOffline;
	private HashMap<String, String> fields;
	private Globals.CommandType comtype;
	private String filter;
	DateFormatter df;
	
	
	public CommandObject(Globals.CommandType comtype, String entityName, boolean isOffline, HashMap<String, String> fields, String filter)
	{
		this.entityName=entityName;
		this.isOffline=isOffline;
		this.fields=fields;
		this.comtype=comtype;
		this.filter=filter;
		df=new DateFormatter();
	}
	
	/**
	 * Builds one row per map entry, with column 0 the key and column 1 the value. A $DATE$ value
	 * (any case) is written back into the map itself as the formatted current time, so the
	 * caller's map changes and later calls see the timestamp.
	 */
	private String[][] SetParameters( HashMap<String, String> table)	  
	{

		String[][] parameters=new String[table.size()][2];
		int count=0;
		Iterator it=table.keySet().iterator();
		String key;
		while(it.hasNext())
		{
			key=(String) it.next();
			parameters[count][0]=key;
			if (table.get(key)!=null && table.get(key).equalsIgnoreCase("$DATE$")){
				table.put(key,  df.formatCurrentDateTimeToDefaultTimeZone());
			}			
			parameters[count][1]=table.get(key);
			count++;
		}				

		return parameters;
	}

	
	public Command getOffCommand()
	{
		String[][] parameters=null;
		Command command=null;
		//Get parameters from hashmap
		if(fields!=null)
			parameters=SetParameters(fields);
		// Any other command type leaves command null, and a delete uses only the filter, not the
		// parameters.
		if(comtype==Globals.CommandType.InsertCommand)
			command=new InsertCommand(entityName, parameters);
		else if(comtype==Globals.CommandType.UpdateCommand)
			command= new UpdateCommand(entityName, parameters,filter);
		else if(comtype==Globals.CommandType.DeleteCommand)
			command= new DeleteCommand(entityName, filter);
		
		return command;
	}
	
	public String getOnCommand()
	{
		return null;
	}

}
