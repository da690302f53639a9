/*
 * An empty fragment subclass that adds nothing to Fragment's defaults.
 */
package com.jalneren.diabeteslog;

import android.support.v4.app.Fragment;

public class Backup extends Fragment {
}
