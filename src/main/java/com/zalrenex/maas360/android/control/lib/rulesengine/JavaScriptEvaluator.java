/*
 * Thin wrapper over the Rhino JavaScript engine. initEngine enters a Context for the current
 * thread, creates a standard scope and exposes a JavaScriptUtils instance to scripts as the global
 * "utils". The execute methods run code in that scope. uninitEngine exits the Context, so each
 * initEngine must be paired with uninitEngine on the same thread, and execution only works in
 * between.
 */
package com.zalrenex.maas360.android.control.lib.rulesengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import unnamed.Logger3;

public class JavaScriptEvaluator {

	private static final String loggerName = "JavaScriptEvalulator";

	Context context;
	Scriptable scope;

	public boolean initEngine(final JavaScriptUtils utils) {
		boolean result = true;
		try {
			context = Context.enter();
			// Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
			// Android cannot load.
			context.setOptimizationLevel(-1);
			scope = context.initStandardObjects();

			final Object jsUtils = Context.javaToJS(utils, scope);
			ScriptableObject.putProperty(scope, "utils", jsUtils);
		} catch (Exception e) {
			result = false;
			Logger3.error(loggerName, e);
		}

		return result;
	}

	public void uninitEngine() {
		try {
			Context.exit();
		} catch (Exception e) {
			Logger3.warn(loggerName, e);
		}
	}

	public boolean executeValidationScript(String code) {
		try {
			// Rule code is wrapped as a function body so it can use return; the script's value is
			// that of its last statement, the call. For example, the code "return
			// utils.getSdkVersion() > 13;" yields true on SDK 14.
			String functionWrapper = "var ZALRENEX_SCRIPT_EXEC = function () { \n" + code + "\n }\n"
					+ "ZALRENEX_SCRIPT_EXEC();\n";

			Object result = context.evaluateString(scope, functionWrapper, "validation script", 0, null);

			if (result != null) {
				// Context.toBoolean applies JavaScript truthiness, so 0 and an empty string become
				// false.
				return Context.toBoolean(result);
			}
		} catch (Exception e) {
			Logger3.error(loggerName, e);
		}

		return false;
	}

	public String executeFunction(String name, String code, Object... args) {

		try {

			// The code is run only to define the function; it is then looked up as a global by the
			// same name, so the rule's functionName must match the name used in its code.
			context.evaluateString(scope, code, name, 0, null);

			Object functionObj = scope.get(name, scope);

			if (!(functionObj instanceof Function)) {
				Logger3.info(loggerName, "f is undefined or not a function.");

			} else {

				// The global scope serves as both the scope and the this value of the call.
				Object result = ((Function) functionObj).call(context, scope, scope, args);

				if (result != null) {
					return Context.toString(result);
				}
			}
		} catch (Exception e) {
			Logger3.error(loggerName, e);
		}

		return "";
	}

}
