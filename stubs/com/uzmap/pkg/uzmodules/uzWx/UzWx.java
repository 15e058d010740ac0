// Stand-in for the app engine's uzWx module, which no registry serves: only what this app calls.
package com.uzmap.pkg.uzmodules.uzWx;

import org.json.JSONObject;

public class UzWx {

	/** The callback of the page that listens for mini program launches; null while none does. */
	public static ModuleContext miniToApp;

	/** A page's callback, handed in by the engine. */
	public interface ModuleContext {
		void success(JSONObject ret, boolean delete);
	}
}
