package gr.mivilin.xvan.scripting;

import org.mozilla.javascript.Context;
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
		// The error is left to propagate unchanged: anything thrown from this hook would replace
		// it with one that the script's own try/catch cannot catch.
	}

	@Override
	public void onExit(Context cx, boolean byThrow, Object resultOrException) {
	}

	@Override
	public void onDebuggerStatement(Context cx) {
	}
}
