/*
 * Packages a deferred BrowserLauncher.start call as an AspectJ around-closure that advice can run
 * later.
 */
package app.browser.task;

import android.content.Context;

import com.torrelia.weiqi.ui.browser.BrowserActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BrowserTask extends AroundClosure {

	public BrowserTask(Object[] values) {
		super(values);
	}

	@Override
	public Object run(Object[] values) {
		// Arguments come from the captured state in a fixed order, and a mismatched slot throws
		// ClassCastException.
		BrowserActivity.BrowserLauncher.start((BrowserActivity.BrowserLauncher)state[0], (Context)state[1], (String)state[2], (JoinPoint)state[3]);
		return null;
	}
}
