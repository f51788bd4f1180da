// Stand-in for Unity's player activity. Unity's engine is a host program that loads this plug-in;
// it is published to no registry and not rebuilt here, so this is a plain Activity and nothing more.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
