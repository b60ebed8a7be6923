// Stand-in for JNLua's named Java function (the Lua binding Corona plug-ins use): a Java function
// with the name it is registered under in a Lua module.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
