/*
 * Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua VM here, so it logs
 * the Lua function id and the value it would pass to that function.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString " + luaFunctionId + " " + value);
		return 0;
	}
}
