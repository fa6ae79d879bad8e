/*
 * Packages a deferred AlphaBrowserLauncher.start call as an AspectJ around-closure, so advice can
 * run it later with the arguments captured at the join point.
 */
package app.browser.task;

import android.content.Context;

import com.torrelia.weiqi.ui.browser.AlphaBrowserActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AlphaBrowserTask extends AroundClosure {

	public AlphaBrowserTask(Object[] values) {
		super(values);
	}

	@Override
	public Object run(Object[] values) {
		// Reads the constructor's state array, not run's argument, and the slot order must match
		// these casts.
		AlphaBrowserActivity.AlphaBrowserLauncher.start((AlphaBrowserActivity.AlphaBrowserLauncher)state[0], (Context)state[1], (String)state[2], (JoinPoint)state[3]);
		return null;
	}
}
