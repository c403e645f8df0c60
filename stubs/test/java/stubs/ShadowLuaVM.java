package stubs;

import android.content.res.AssetManager;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.LuaVM;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game engine's native Lua VM (LuaVM's natives), as a Robolectric shadow that runs
 * real Lua with luaj. ejoySDKinit gives Lua the table ejoysdk_native with the bridge's entry points
 * (async_call, sync_call, invoke on LuaCall); luaCallback calls the Lua function ejoysdk_callback.
 */
@Implements(LuaVM.class)
public class ShadowLuaVM {
	private static final Map<Long, Globals> states = new ConcurrentHashMap<Long, Globals>();
	private static final AtomicLong nextState = new AtomicLong(1);
	/** Each callback as it reaches the engine: its type, id and message. */
	public static final List<String> callbacks = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static long luaNewState() {
		long L = nextState.getAndIncrement();
		states.put(L, JsePlatform.standardGlobals());
		return L;
	}

	@Implementation
	protected static void luaClose(long L) {
		states.remove(L);
	}

	/** Runs the chunk; its first result, or the error, as text. */
	@Implementation
	protected static String nativeDoString(long L, String lua_string) {
		try {
			return states.get(L).load(lua_string).call().tojstring();
		} catch (LuaError e) {
			return e.getMessage();
		}
	}

	@Implementation
	protected static void ejoySDKinit(long L, AssetManager mgr) {
		LuaTable bridge = new LuaTable();
		bridge.set("async_call", new VarArgFunction() {
			public Varargs invoke(Varargs args) {
				LuaCall.async_call(args.checkjstring(1), args.checkint(2), args.checkjstring(3), bytes(args.arg(4)));
				return NONE;
			}
		});
		bridge.set("sync_call", new VarArgFunction() {
			public Varargs invoke(Varargs args) {
				String ret = LuaCall.sync_call(args.checkjstring(1), args.checkjstring(2), bytes(args.arg(3)));
				return ret == null ? NIL : valueOf(ret);
			}
		});
		bridge.set("invoke", new VarArgFunction() {
			public Varargs invoke(Varargs args) {
				LuaCall.invoke(args.checkjstring(1), args.checkjstring(2), bytes(args.arg(3)));
				return NONE;
			}
		});
		states.get(L).set("ejoysdk_native", bridge);
	}

	@Implementation
	protected static void luaCallback(long L, String cbType, int cbId, String msg, byte[] chunk) {
		callbacks.add(cbType + " " + cbId + " " + msg);
		Globals globals = states.get(L);
		if (globals != null) {
			globals.get("ejoysdk_callback").invoke(LuaValue.varargsOf(new LuaValue[] { LuaValue.valueOf(cbType),
					LuaValue.valueOf(cbId), LuaValue.valueOf(msg), chunk == null ? LuaValue.NIL : LuaValue.valueOf(chunk) }));
		}
	}

	private static byte[] bytes(LuaValue value) {
		if (value.isnil()) {
			return null;
		}
		LuaString text = value.checkstring();
		byte[] out = new byte[text.rawlen()];
		text.copyInto(0, out, 0, out.length);
		return out;
	}
}
