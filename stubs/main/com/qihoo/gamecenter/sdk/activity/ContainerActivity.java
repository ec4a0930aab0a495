/*
 * Stand-in for the 360 game SDK (com.qihoo.gamecenter.sdk), a sign-in and billing service that
 * can't be had: the activity that hosts the SDK's screens. Here a plain Activity.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
