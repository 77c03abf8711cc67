// Stand-in for the navigation-drawer toggle of ActionBarSherlock's compat add-on (served by no
// registry): the support library's drawer toggle with the same constructor.
package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

@SuppressWarnings("deprecation")
public class SherlockActionBarDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
			int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
	}
}
