/*
 * Stand-in for the uni-app host's entry activity, which can't be had here: the push plug-in's
 * activities start it after a notification tap.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
