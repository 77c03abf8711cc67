package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout the code uses, inflated in both themes: every id the code looks up in it is there,
 * of the class the code casts it to (table: layout_ids.txt, one layout a line, "id:Class" pairs),
 * and the drawer screens have the start and end drawers the code opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	private static final String[] PACKAGES = { "android.widget.", "android.support.v4.widget.",
			"com.app.groovemobile.views.", "com.aphidmobile.flip.", "android.opengl." };

	@Test
	public void everyLookedUpIdIsThereWithItsClass() throws Exception {
		BufferedReader table = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("layout_ids.txt"), "UTF-8"));
		List<String[]> rows = new ArrayList<String[]>();
		for (String line = table.readLine(); line != null; line = table.readLine())
			rows.add(line.trim().split(" "));
		for (int theme : new int[] { R.style.AppBaseTheme, R.style.DarkTheme }) {
			Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
			for (String[] f : rows) {
				int layout = R.layout.class.getField(f[0]).getInt(null);
				View root = LayoutInflater.from(c).inflate(layout, new FrameLayout(c), false);
				for (int i = 1; i < f.length; i++) {
					String[] idAndClass = f[i].split(":");
					View v = root.findViewById(R.id.class.getField(idAndClass[0]).getInt(null));
					assertNotNull(f[0] + " lacks " + idAndClass[0], v);
					assertTrue(f[0] + "/" + idAndClass[0] + " is a " + v.getClass().getName(),
							type(idAndClass[1]).isInstance(v));
					if (v instanceof DrawerLayout) {
						((DrawerLayout) v).openDrawer(GravityCompat.START);
						((DrawerLayout) v).openDrawer(GravityCompat.END);
					}
				}
			}
		}
		assertEquals(56, rows.size());
	}

	private static Class<?> type(String name) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
			}
		}
		throw new ClassNotFoundException(name);
	}
}
