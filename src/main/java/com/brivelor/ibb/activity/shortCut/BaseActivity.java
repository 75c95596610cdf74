/*
 * Empty FragmentActivity subclass that adds no behaviour of its own.
 */
package com.brivelor.ibb.activity.shortCut;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
