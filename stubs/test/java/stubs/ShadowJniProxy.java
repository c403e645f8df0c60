package stubs;

import com.torbenix.farm.JniProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine's native side of JniProxy, as a Robolectric shadow: it keeps the
 * share results it is given.
 */
@Implements(JniProxy.class)
public class ShadowJniProxy {
	public static final List<Integer> shareResults = new CopyOnWriteArrayList<Integer>();

	@Implementation
	protected static void nativeOnShareResult(int result) {
		shareResults.add(result);
	}
}
