// Stand-in for the Cocos engine's activity: the engine (renderer, game thread, script runtime) is not
// rebuilt here, so this is a plain Activity that AppActivity can extend.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
