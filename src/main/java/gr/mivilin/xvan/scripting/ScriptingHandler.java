package gr.mivilin.xvan.scripting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.xvan.R;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.XVanDatabaseProperties;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * Class that implements the interface that declares the debugger for the Mozilla Rhino Engine.
 * This class "handles" the code that is to be debugged and executed.
 *
 */
public class ScriptingHandler implements Debugger
{

	protected Activity activityContext;
	protected String code;

	private String jsResult;

	private boolean hasAlreadyExecutedOnce;
	private Class[] javaMethodParametersClass;
	private Object javaMethodParameters[];

	// these are the "hosts" of the java method that the scripting is invoked from.
	private Object classObj;
	private String method;

	// the scope for Rhino functions
	private ScriptableObject scope;

	// for debugging
	private String mCodeToDebug;
	private String mCodeUnitID;
	boolean showingDialog;

	protected String[][] replacedTokens;

	public ScriptingHandler(Activity activityContext)
	{
		this.activityContext = activityContext;
		hasAlreadyExecutedOnce = false;
	}

	/**
	 * 
	 * @param javaMethodParameters
	 *            The parameters of the java method to be called.
	 * 
	 *            Sets the parameters of the java method that is to be called after the Javascript execution.
	 */
	public void setJavaMethodParameters(Object... javaMethodParameters)
	{
		this.javaMethodParameters = javaMethodParameters;
		this.javaMethodParametersClass = new Class[javaMethodParameters.length];
		for (int i = 0; i < this.javaMethodParameters.length; i++)
		{
			// A null parameter throws here. The runtime classes are what getMethod must match, so
			// a host method declared with a primitive or an interface parameter type is not found.
			this.javaMethodParametersClass[i] = this.javaMethodParameters[i].getClass();
		}
	}

	/**
	 * 
	 * Executes the Javascript code with the Mozilla Rhino framework, which is initialized here, in the scope of the
	 * script.
	 * 
	 */
	public void execute()
	{

		// Context.enter binds a Rhino context to the current thread. The exit in finally keeps
		// enter and exit paired on every path.
		Context rhinoContext = Context.enter();
		// Level -1 makes Rhino interpret instead of generating JVM bytecode, which Android cannot
		// load. Rhino's debugger hooks also only work in interpreted mode.
		rhinoContext.setOptimizationLevel(-1);

		try
		{
			scope = rhinoContext.initStandardObjects();

			ScriptingFunctions scriptingFunctions = new ScriptingFunctions();
			scriptingFunctions.setContext(activityContext);
			scriptingFunctions.setHandler(this);
			Object wrappedOut = Context.javaToJS(scriptingFunctions, scope);

			// Make the scripting functions object the property "SF" of the current scope
			ScriptableObject.putProperty(scope, "SF", wrappedOut);

			rhinoContext.compileString(code, "", 1, null).exec(rhinoContext, scope);

			rhinoContext.setDebugger(this, "");

		}
		catch (EvaluatorException e)
		{
			e.printStackTrace();

			// tell the flow that a dialog is being shown, so the execution should not continue
			// to the calling java method.
			showingDialog = true;

			showErrorDialog(e.getLocalizedMessage());
		}
		catch (Error e)
		{
			e.printStackTrace();
			showingDialog = true;

			showErrorDialog(e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();

			showErrorDialog(e.getMessage());
		}
		finally
		{
			Context.exit();
		}
	}

	/**
	 * 
	 * @param methodName
	 *            The Javascript callback method
	 * @param parameters
	 *            The parameters for the method
	 * @return the string result of the execution of a method described by the methodName parameter. Returns null if an
	 *         error occurs
	 * 
	 * 
	 *         Executes the Javascript code with the Mozilla Rhino framework, which is initialized here, in the scope of
	 *         the script.
	 * 
	 */
	public String executeMethod(String methodName, Object[] parameters)
	{
		Context rhinoContext = Context.enter();
		rhinoContext.setOptimizationLevel(-1);

		String sResult;

		try
		{
			// A fresh scope is built on every call, so globals set by an earlier run do not
			// survive into this one.
			scope = rhinoContext.initStandardObjects();

			ScriptingFunctions scriptingFunctions = new ScriptingFunctions();
			scriptingFunctions.setContext(activityContext);
			scriptingFunctions.setHandler(this);
			Object wrappedOut = Context.javaToJS(scriptingFunctions, scope);

			// Make the scripting functions object the property "SF" of the current scope
			ScriptableObject.putProperty(scope, "SF", wrappedOut);

			// The whole unit is evaluated first so its top-level function declarations become
			// properties of the scope and can be looked up by name below.
			rhinoContext.evaluateString(scope, code, "", 1, null);

			rhinoContext.setDebugger(this, "");

			// if the method of the code unit is not declared, just do nothing
			if (scope.get(methodName, scope) == null)
				return null;

			// ScriptableObject.get returns Scriptable.NOT_FOUND rather than null for an absent
			// name, so it is this has() check that makes an undeclared method return null.
			if (!scope.has(methodName, scope))
				return null;

			// If the name is bound to something other than a function, the cast throws. The
			// Exception branch then shows the error and returns null.
			Function function = (Function) scope.get(methodName, scope);
			Object javascriptReturnValue = function.call(rhinoContext, scope, scope, parameters);

			// if the method in the code unit has no return value, just do nothing
			if (javascriptReturnValue instanceof Undefined)
				return null;

			// Rhino usually reports JavaScript numbers as Double, so a script returning 3 yields
			// "3.0". Objects and other types fall through to the exception below, which
			// shows an error dialog and returns null.
			if (javascriptReturnValue instanceof Double)
			{
				// numeric results are returned by Rhino as Double
				Double myResult = (Double) javascriptReturnValue;

				sResult = String.valueOf(myResult);
			}
			else if (javascriptReturnValue instanceof CharSequence || javascriptReturnValue instanceof Boolean)
			{
				sResult = javascriptReturnValue.toString();
			}
			else
			{
				throw new Exception("Result type is not recognised");
			}

			// jsResult is only written when the method returns a value. On any null return it
			// keeps whatever an earlier call left there.
			jsResult = sResult;
		}
		catch (EvaluatorException e)
		{
			e.printStackTrace();

			// tell the flow that a dialog is being shown, so the execution should not continue
			// to the calling java method.
			showingDialog = true;

			showErrorDialog(e.getLocalizedMessage());
			return null;
		}
		catch (Error e)
		{
			e.printStackTrace();
			showingDialog = true;

			showErrorDialog(e.getLocalizedMessage());
			return null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			showingDialog = true;

			showErrorDialog(e.getMessage());
			return null;
		}
		finally
		{
			Context.exit();
		}

		return sResult;
	}

	/**
	 * 
	 * @param msg
	 *            The message to be shown in a dialog
	 * 
	 * 
	 *            Utility function that shows a dialog with the argument message.
	 * 
	 */
	public void showErrorDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle("Error in scripting").setMessage(msg)
				.setNeutralButton(activityContext.getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 
	 * Shows the Javascript Debug Dialog
	 * 
	 */
	private void showJavascriptDebugDialog(String method, Object[] parameters)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		LayoutInflater mLayoutInflater = (LayoutInflater) activityContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View debugLayout = mLayoutInflater.inflate(R.layout.javascript_debug_dialog, null);
		builder.setView(debugLayout);

		EditText jsSourceEditText = (EditText) debugLayout.findViewById(R.id.JavascriptSourceToDebugEditText);
		jsSourceEditText.setText(mCodeToDebug);

		jsSourceEditText.addTextChangedListener(new JavascriptEditTextWatcher());

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// Submit saves the edited text to tblCodeUnits before running it; Execute runs the edited
		// text without saving.
		builder.setNeutralButton(R.string.SubmitBtnText, new executeScriptButtonClickListener(method, parameters, true));
		builder.setPositiveButton(R.string.ExecuteBtbLabel, new executeScriptButtonClickListener(method, parameters,
				false));

		builder.create().show();
	}

	private void executeJavascriptLogic(String method, Object[] parameters) throws Exception
	{
		// first, replace any tokens with the corresponding values
		if (replacedTokens != null && replacedTokens.length != 0)
		{
			for (int i = 0; i < replacedTokens.length; i++)
			{
				if (replacedTokens[i][0] != null && replacedTokens[i][1] != null)
				{
					// String.replace is literal, not a regex. Pairs are applied in array order, so
					// a later token also matches text inserted by an earlier one. The replacement
					// is stored back into code, so every later run sees the substituted text.
					code = code.replace(replacedTokens[i][0], replacedTokens[i][1]);
				}
			}
		}

		jsResult = executeMethod(method, parameters);

		continueExecution();
	}

	/**
	 * 
	 * Updates tblCodeUnits locally with the modified javascript code
	 * 
	 */
	public void updateTblCodeUnits(android.content.Context context)
	{

		try
		{
			String[][] fieldsAndValues = new String[1][2];

			fieldsAndValues[0][0] = "CUCode";
			// mCodeToDebug holds the text as edited in the debug dialog.
			fieldsAndValues[0][1] = mCodeToDebug;

			String strWhereClause = "CodeUnitID=" + mCodeUnitID;

			UpdateCommand updateCommand = new UpdateCommand("tblCodeUnits", fieldsAndValues, strWhereClause);

			InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, updateCommand,
					new XVanDatabaseProperties(context));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showErrorDialog(e.getLocalizedMessage());
		}

	};

	/*
	 * IMPLEMENTATIONS OF THE JAVASCRIPT INTERFACE METHODS FOLLOW
	 */
	/**
	 * 
	 * Implementations of the interface that can be used along with the Scripting of the Custom Events
	 * 
	 */
	protected Object implListViewDetailByIndex(ListView listItem, int index, String detailName)
	{
		showErrorDialog("The method listView detail by index is not implemented for the current parameters");
		return null;
	};

	protected Object implListViewDetailByKey(ListView listItem, String key, String detailName)
	{
		showErrorDialog("The method listView detail by index is not implemented for the current parameters");
		return null;
	};

	protected void implSetListViewDetailByIndex(ListView listItem, int index, String detailName, String value)
	{
		showErrorDialog("The method set listView detail by index is not implemented for the current parameters");
	};

	protected void implSetListViewDetailByKey(ListView listItem, String key, String detailName, String value)
	{
		showErrorDialog("The method set listView detail by index is not implemented for the current parameters");
	};

	protected Object getFormValueByKey(String key)
	{
		showErrorDialog("The specified key is not recognised in the current form");
		return null;
	}

	protected void callCustomEvent(String method, Object[] parameters)
	{
		String sCallback = method;
		if (sCallback == null)
			return;

		jsResult = executeMethod(sCallback, parameters);
		try
		{
			// continue execution here.
			if (jsResult != null)
			{
				continueExecution();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showErrorDialog(e.getMessage());
		}
	};

	protected Object implGetGridCurrentRowValue(String fieldName)
	{
		showErrorDialog("The method grid current row value is not implemented for the current parameters");
		return null;
	}

	protected void implSetGridCurrentRowValue(String fieldName, String fieldValue)
	{
		showErrorDialog("The method grid current row value is not implemented for the current parameters");
	}

	/*
	 * HELPER METHODS AND CLASSES FOR THE SCRIPTING METHOD FOLLOW
	 */
	/**
	 * 
	 * @param codeUnitName
	 *            The name of the code unit
	 * @param javascriptMethodToCall
	 *            The method to be called in the Javascript code
	 * @param arguments
	 *            The parameters to passed in the Javascript method <br>
	 *            <br>
	 *            <br>
	 *            This method is called from outside classes to initiate the Scripting Procedure of a particular app
	 *            form.
	 * 
	 */
	public void getScriptAndExecute(String codeUnitName, String javascriptMethodToCall, Object[] arguments,
			Object classObj, String method)
	{

		if (!hasAlreadyExecutedOnce)
		{
			GetCodeUnitsForForm getCodeUnitsForForm = new GetCodeUnitsForForm(classObj, method,
					javascriptMethodToCall, arguments);
			getCodeUnitsForForm.execute(codeUnitName);
		}
		else
		{
			try
			{
				// if the code unit does not contain code
				// continue the execution of the current calling Activity
				if (this.code == null)
				{
					callJavaMethod(this.classObj, this.method);
					return;
				}

				jsResult = executeMethod(javascriptMethodToCall, arguments);

				continueExecution();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showErrorDialog(e.getMessage());
			}
		}
	}

	private String createSqlForCodeUnits(String sCodeUnitsName)
	{
		String sSql;

		// escape single quotes so the name cannot break out of the SQL literal
		String sEscapedName = sCodeUnitsName == null ? null : sCodeUnitsName.replace("'", "''");

		sSql = "SELECT CUCode,CodeUnitID FROM tblCodeUnits\tWHERE (CULanguage = 'javascript') AND (CUInactive = 0) AND (CUName = '"
				+ sEscapedName + "') AND (CUType = 'MODULE')";

		return sSql;
	}

	private class GetCodeUnitsForForm extends AsyncTask<String, Void, Boolean>
	{

		private ProgressDialog progressDialog;
		private boolean error;;
		private String errorMessage;
		private Object[] arguments;
		private String javascriptMethodToCall;

		public GetCodeUnitsForForm(Object classObj, String method, String javascriptMethodToCall, Object[] arguments)
		{
			// These write the outer handler's fields. Later calls to getScriptAndExecute go
			// through the else branch and use the classObj and method stored here, not the ones
			// passed to them.
			ScriptingHandler.this.classObj = classObj;
			ScriptingHandler.this.method = method;

			this.javascriptMethodToCall = javascriptMethodToCall;

			this.arguments = arguments;
		}

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();

			progressDialog = ProgressDialog.show(activityContext, activityContext
					.getString(R.string.XVanActionBarTitle), activityContext
					.getString(R.string.XVanScriptingPleaseWait));
		}

		@Override
		protected Boolean doInBackground(String... CodeUnitName)
		{

			// This is set before the query runs, so later calls skip the database, even when
			// no code unit was found; a failed load clears it again. When no code unit was found,
			// code stays null and later calls go straight to
			// the host method.
			hasAlreadyExecutedOnce = true;

			XVanDatabaseProperties xVanDatabaseProperties = new XVanDatabaseProperties(activityContext);

			/*
			 * If the field "codeunitid" does not exist in tblCodeUnits, there is no code unit
			 * to be retrieved and therefore no script to be executed.
			 */
			boolean result = SqlUtilities.FieldExists("tblCodeUnits", "codeunitid", "0", "0", "0", "0",
					activityContext, progressDialog, ((XVanApp) activityContext.getApplication())
							.getDBFieldsLRUCache(), xVanDatabaseProperties);

			if (result == false)
			{
				error = false;
				return true;
			}

			JSONArray jsonArray = InteractingWithDatabaseManager.executeQuery(activityContext,
					createSqlForCodeUnits(CodeUnitName[0]), progressDialog, xVanDatabaseProperties);

			if (jsonArray == null)
			{
				error = true;
				errorMessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
				return false;
			}

			try
			{

				// Only the first result set and its first row are used; any further matching code
				// units are ignored.
				JSONObject resultSet = jsonArray.getJSONObject(0);
				if (!resultSet.getBoolean("success"))
				{
					error = true;
					errorMessage = resultSet.getString("description");
					return false;
				}

				JSONArray dataJsonArr = resultSet.getJSONArray("data");

				if (dataJsonArr == null)
				{
					error = true;
					errorMessage = activityContext.getString(R.string.ErrorRetrievingDataFromDatabase);
					return false;
				}

				if (dataJsonArr.length() == 0)
				{
					error = false;
					return true;
				}

				JSONObject codeUnitRow = dataJsonArr.getJSONObject(0);
				if (codeUnitRow == null)
				{
					error = false;
					return true;
				}

				if (codeUnitRow.isNull("cucode"))
				{
					error = false;
					return true;
				}

				if (codeUnitRow.isNull("CodeUnitID"))
				{
					error = false;
					return true;
				}
				code = codeUnitRow.getString("cucode");
				mCodeUnitID = codeUnitRow.getString("CodeUnitID");

				// Returning false here is the signal that a code unit was loaded. In onPostExecute
				// only a false result with non-null code runs the script; true means there is no
				// script and the host method is called directly.
				return false;
			}
			catch (Exception e)
			{
				error = true;
				errorMessage = e.getMessage();
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean result)
		{

			super.onPostExecute(result);

			// The progress dialog is dismissed before any error or debug dialog is shown.
			progressDialog.dismiss();

			if (error)
			{
				hasAlreadyExecutedOnce = false;

				showErrorDialog(errorMessage);
			}
			else
			{
				try
				{
					// check to see if the code unit to be executed has a javascript "debugger;" statement. IF it has,
					// enter debug mode.
					// if not, execute the code inline within the application.
					if (code != null && code.startsWith("debugger;"))
					{
						mCodeToDebug = code;
						showJavascriptDebugDialog(javascriptMethodToCall, arguments);
					}
					else
					{
						// if the code unit does not contain code
						// continue the execution of the current calling Activity
						if (code == null || result)
						{
							callJavaMethod(classObj, method);
							return;
						}

						executeJavascriptLogic(javascriptMethodToCall, arguments);
					}
				}
				catch (Exception e)
				{
					showErrorDialog(e.getMessage());
				}
			}
		}
	}

	public class executeScriptButtonClickListener implements DialogInterface.OnClickListener
	{

		private String mjavascriptMethodToCall;
		private Object[] marguments;
		private boolean mModifiedSciptShouldBeSaved;

		public executeScriptButtonClickListener(String javascriptMethodToCall, Object[] arguments,
				boolean ModifiedSciptShouldBeSaved)
		{
			mjavascriptMethodToCall = javascriptMethodToCall;
			marguments = arguments;
			mModifiedSciptShouldBeSaved = ModifiedSciptShouldBeSaved;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				dialog.dismiss();

				if (mModifiedSciptShouldBeSaved)
				{
					updateTblCodeUnits(activityContext);
				}
				// The edited text replaces code before execution. Later calls through
				// getScriptAndExecute run this edited version.
				code = mCodeToDebug;
				executeJavascriptLogic(mjavascriptMethodToCall, marguments);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showErrorDialog(e.getMessage());
			}

		}
	}

	/**
	 * 
	 * Debug listener for the code debugging procedure
	 * 
	 */
	private class JavascriptEditTextWatcher implements TextWatcher
	{

		public JavascriptEditTextWatcher()
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Updated on every keystroke so the dialog buttons always read the latest text.
			mCodeToDebug = s.toString();
		}
	};

	/**
	 * Calls the host java method unless an error dialog is being shown or the script result prevents it.
	 * 
	 * @throws Exception
	 */
	public void continueExecution() throws Exception
	{
		// Nothing in this class clears showingDialog, so after an evaluation error the host method
		// is not called from here again.
		if (showingDialog)
			return;

		// The default getResultFromScript returns true. Subclasses can override it to stop the
		// host call based on the script's string result.
		if (getResultFromScript(jsResult))
		{
			callJavaMethod(classObj, method);
		}
	}

	/**
	 * Invokes the named method on the host object through reflection, with the configured parameters if any.
	 * 
	 * @throws Exception
	 */
	private void callJavaMethod(Object classObj, String method) throws Exception
	{
		if (classObj == null || method == null)
			return;

		// setJavaMethodParameters() with no arguments leaves an empty array, which selects the
		// no-argument overload.
		if (javaMethodParameters == null || javaMethodParameters.length == 0)
		{
			classObj.getClass().getMethod(method).invoke(classObj);
		}
		else
		{
			// getMethod finds public methods only, including inherited ones, with exactly these
			// parameter classes.
			classObj.getClass().getMethod(method, javaMethodParametersClass).invoke(classObj, javaMethodParameters);
		}
	}

	@Override
	public void handleCompilationDone(Context context, DebuggableScript script, String source)
	{

	}

	@Override
	public DebugFrame getFrame(Context context, DebuggableScript script)
	{
		// A new frame is returned for each script Rhino asks about.
		PocketBizJavascriptDebugFrame debugFrame = new PocketBizJavascriptDebugFrame();
		return debugFrame;
	}

	/**
	 * Extensibility point for customizing the control flow after the javascript execution
	 */
	protected boolean getResultFromScript(String sResult)
	{
		return true;
	}

}
