/*
 * Shared commands run through normevio.JpCommandRunning: file copy, plugin loading and the
 * version window. A plugin N.jar holds class jp.N.N with a static run(); its unit is "N.run()".
 */
package jp.common;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.swing.JOptionPane;

import jp.normevio.IrcCore;
import jp.normevio.diap;

/**
 * Replacing JarLoader and vecJpList together is what lets commands reach plugin classes:
 * JpCommandRunning looks up every class through JarLoader.
 */
public class common {

	public static Vector vecJpList = new Vector();
	public static ClassLoader JarLoader = common.class.getClassLoader();

	/**
	 * The parent folders of the target are created first, and an existing file at the target is
	 * overwritten.
	 */
	public static void cp(String strFrom, String strTo) throws Exception {
		File fileTo = new File(strTo);
		fileTo.getParentFile().mkdirs();
		Files.copy(new File(strFrom).toPath(), fileTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void setString(String strKey, String strValue) throws Exception {
		if ("JarSet".equals(strKey)) {
			Vector vecUnit = new Vector();
			Vector<URL> vecUrl = new Vector<URL>();
			// Every ".jar" in the folder becomes one loader URL plus the unit "N.run()", so
			// "pl.jar" gives "pl.run()". When the folder is missing, listFiles returns null and
			// the plugin list ends up empty.
			File[] jars = new File(strValue).listFiles((dir, name) -> name.endsWith(".jar"));
			for (int i = 0; jars != null && i < jars.length; i++) {
				vecUrl.add(jars[i].toURI().toURL());
				vecUnit.add(jars[i].getName().substring(0, jars[i].getName().length() - 4) + ".run()");
			}
			// The new loader replaces the old one and has the application loader as its parent, so
			// built-in classes still resolve through it.
			JarLoader = new URLClassLoader(vecUrl.toArray(new URL[0]), common.class.getClassLoader());
			vecJpList = vecUnit;
			// The list is swapped in before diap is told to rebuild, so the plugin menu is built
			// from the new units.
			diap.setNewPlugin();
			diap.setPlugInEnabled(true);
		}
	}

	public static void viewVersion(String strJpPath) {
		JOptionPane.showMessageDialog(IrcCore.getJDialogBaseFrame(),
				strJpPath + " Build on jp tecnology ver " + IrcCore.getString("JpVersion"));
	}
}
