package mobile.visuals.inter.curvest.contexts;

import android.content.Context;

/**
 * Implemented by GLActivity and InAppActivity, which both return themselves.
 */
public interface IBaseActivity {

	/**
	 * This method can be used to differentiate the host
	 * contexts (activities) that implements this method.
	 */
	Context getContext();
}
