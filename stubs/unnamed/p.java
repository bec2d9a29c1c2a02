// Small replacement for an outside image loader that cannot be had here.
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
