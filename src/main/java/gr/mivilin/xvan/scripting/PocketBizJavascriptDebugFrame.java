package gr.mivilin.xvan.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;

public class PocketBizJavascriptDebugFrame implements DebugFrame {

	@Override
	public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
	}

	@Override
	public void onLineChange(Context cx, int lineNumber) {
	}

	@Override
	public void onExceptionThrown(Context cx, Throwable ex) {
		// Rethrows with the debugger context data as the source name, keeping line and column.
		// EcmaError becomes a plain Error with only its details. Any other exception is left to
		// propagate unchanged.
		if (ex instanceof EvaluatorException) {
			EvaluatorException ev = (EvaluatorException) ex;
			throw new EvaluatorException(ex.getLocalizedMessage(), String.valueOf(cx.getDebuggerContextData()), ev.lineNumber(), ev.lineSource(), ev.columnNumber());
		} else {
			if (ex instanceof EcmaError) {
				throw new Error(((EcmaError) ex).details());
			}
		}
	}

	@Override
	public void onExit(Context cx, boolean byThrow, Object resultOrException) {
	}

	@Override
	public void onDebuggerStatement(Context cx) {
	}
}
