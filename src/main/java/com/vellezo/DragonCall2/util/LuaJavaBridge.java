package com.vellezo.DragonCall2.util;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Calls back into the game's Lua side through the engine's bridge.
 */
public class LuaJavaBridge {

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
	}
}
