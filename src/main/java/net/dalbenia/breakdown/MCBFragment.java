/*
 * Base for every screen Main shows; subclasses render a string passed to handleInfo.
 */
package net.dalbenia.breakdown;

import android.support.v4.app.Fragment;

public abstract class MCBFragment extends Fragment {
    public abstract void handleInfo(String info);
}
