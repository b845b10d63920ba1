/*
 * Empty support-library FragmentActivity subclass that adds no behaviour of its own.
 */
package com.quavitra.rentevan.av;

import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity

{

}
