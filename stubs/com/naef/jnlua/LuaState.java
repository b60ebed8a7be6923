// Stand-in for JNLua's LuaState (the Lua binding of the Corona host): a plain value stack, no Lua
// interpreter. Values are Strings, Numbers, JavaFunctions and tables (Maps); a Lua callback is a
// JavaFunction value. call runs the function below its arguments on a frame of this stack, where
// index 1 is its first argument and -1 the top.
// Each method holds the state, so a callback from another thread waits while a call runs.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final List<Object> stack = new ArrayList<Object>();
	private final Map<Object, Object> registry = new HashMap<Object, Object>();
	private int base = 0;
	private int lastRef = 0;

	private Object value(int index) {
		if (index == REGISTRYINDEX) return registry;
		int i = index > 0 ? base + index - 1 : stack.size() + index;
		return i >= base && i < stack.size() ? stack.get(i) : null;
	}

	private void push(Object value) {
		stack.add(value);
	}

	public synchronized void pushString(String s) {
		push(s);
	}

	public synchronized void pushNumber(double n) {
		push(Double.valueOf(n));
	}

	public synchronized void pushJavaFunction(JavaFunction f) {
		push(f);
	}

	public synchronized String toString(int index) {
		Object v = value(index);
		return v instanceof String || v instanceof Number ? String.valueOf(v) : null;
	}

	public synchronized String checkString(int index) {
		Object v = value(index);
		// Only a String passes here; Lua's own check also takes a number and turns it into a
		// string.
		if (!(v instanceof String)) throw new IllegalArgumentException("bad argument #" + index + " (string expected, got " + v + ")");
		return (String) v;
	}

	public synchronized double checkNumber(int index) {
		Object v = value(index);
		// Only a Number passes here; Lua's own check also takes a string that reads as a number.
		if (!(v instanceof Number)) throw new IllegalArgumentException("bad argument #" + index + " (number expected, got " + v + ")");
		return ((Number) v).doubleValue();
	}

	public synchronized int checkInteger(int index) {
		return (int) checkNumber(index);
	}

	/** Pops the top value into the table at index and answers its new key (-1 for nil). */
	@SuppressWarnings("unchecked")
	public synchronized int ref(int index) {
		Map<Object, Object> table = (Map<Object, Object>) value(index);
		Object v = stack.size() > base ? stack.remove(stack.size() - 1) : null;
		if (v == null) return -1;
		table.put(Integer.valueOf(++lastRef), v);
		return lastRef;
	}

	/** Pushes the value of the table at index under key. */
	public synchronized void rawGet(int index, int key) {
		push(((Map<?, ?>) value(index)).get(Integer.valueOf(key)));
	}

	/** Pushes the value of the table at index under key. */
	public synchronized void getField(int index, String key) {
		push(((Map<?, ?>) value(index)).get(key));
	}

	/**
	 * Makes the module table of these functions, each under its name, and pushes it; the loader
	 * returns it to the script that required the module. This stand-in keeps no globals.
	 */
	public synchronized void register(String moduleName, NamedJavaFunction[] functions) {
		Map<Object, Object> module = new HashMap<Object, Object>();
		for (NamedJavaFunction f : functions) {
			module.put(f.getName(), f);
		}
		push(module);
	}

	/**
	 * Calls the function that lies below the nargs arguments on top of the stack. Function and
	 * arguments are popped, and nresults of its results are pushed (nil where it gave fewer).
	 */
	public synchronized void call(int nargs, int nresults) {
		int fnIndex = stack.size() - nargs - 1;
		JavaFunction f = (JavaFunction) stack.get(fnIndex);
		int oldBase = base;
		List<Object> results;
		base = fnIndex + 1;
		try {
			int n = f.invoke(this);
			results = new ArrayList<Object>(stack.subList(stack.size() - n, stack.size()));
		} finally {
			base = oldBase;
			stack.subList(fnIndex, stack.size()).clear();
		}
		for (int i = 0; i < nresults; i++) {
			push(i < results.size() ? results.get(i) : null);
		}
	}
}
