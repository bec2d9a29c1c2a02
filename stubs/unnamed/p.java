// Stand-in for the outside "advanced" spinner view that AdCallbacks shows when it is there.
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

/** The "advanced" spinner: a large indeterminate progress bar. */
public class p extends ProgressBar {
    public p(Context context) {
        super(context, null, android.R.attr.progressBarStyleLarge);
        setIndeterminate(true);
    }
}
