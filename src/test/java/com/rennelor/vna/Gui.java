package com.rennelor.vna;

import static org.junit.jupiter.api.Assertions.fail;

import com.rennelor.vna.comm.HidVnaDevice;
import com.rennelor.vna.stubs.StubVnaDevice;
import com.rennelor.vna.ui.DeviceConnectDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.hid4java.event.HidServicesEvent;

/** Helpers for tests that drive the program's windows as a user would. */
public final class Gui {

	private Gui() {
	}

	/** Starts the program and plugs the stand-in in once the "No device connected" dialog waits. */
	public static HidVnaDevice startWithStandIn(StubVnaDevice stub, String... args) {
		SwingUtilities.invokeLater(() -> VNA.start(args));
		awaitWindow("Device Connection");
		HidVnaDevice connection = DeviceConnectDialog.getConnection();
		connection.hidDeviceAttached(new HidServicesEvent(stub));
		return connection;
	}

	public static void onEdt(Runnable task) {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	/** The showing window whose title contains the text, or null. */
	public static Window window(String title) {
		for (Window w : Window.getWindows()) {
			String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
			if (w.isShowing() && t != null && t.contains(title))
				return w;
		}
		return null;
	}

	public static Window awaitWindow(String title) {
		waitFor("window " + title, () -> window(title) != null);
		return window(title);
	}

	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(find(c, type));
		return found;
	}

	/** The button with the given text or tooltip. */
	public static AbstractButton button(Component root, String label) {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (label.equals(b.getText()) || label.equals(b.getToolTipText()))
				return b;
		return fail("No button " + label);
	}

	/** Clicks the button with the given text or tooltip. */
	public static void click(Component root, String label) {
		onEdt(() -> button(root, label).doClick());
	}

	/** Presses the button without waiting, for buttons that open a modal dialog. */
	public static void press(Component root, String label) {
		SwingUtilities.invokeLater(button(root, label)::doClick);
	}

	/** Presses a button that opens a file dialog with the given title and returns its chooser. */
	public static JFileChooser chooser(Component root, String label, String title) {
		press(root, label);
		return find(awaitWindow(title), JFileChooser.class).get(0);
	}

	public static void approve(JFileChooser chooser, File file) {
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Waits until the program has written the file: the event thread writes it once the file
	 * chooser has closed, so a task queued after the first bytes runs when the writing has ended.
	 */
	public static void awaitFile(File file) {
		waitFor("the file " + file.getName(), () -> file.length() > 0);
		onEdt(() -> {
		});
	}

	/** The showing message or question whose text starts with the given text, or null. */
	public static Window dialogSaying(String text) {
		for (Window w : Window.getWindows())
			if (w.isShowing())
				for (JOptionPane p : find(w, JOptionPane.class))
					if (String.valueOf(p.getMessage()).startsWith(text))
						return w;
		return null;
	}

	/** Waits for the message and presses one of its buttons. */
	public static void answer(String text, String button) {
		waitFor("message " + text, () -> dialogSaying(text) != null);
		click(dialogSaying(text), button);
	}

	/** Picks an entry of the popup menu that is showing, as a click on it does. */
	public static void pickMenuItem(String entry) {
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem item : find(w, JMenuItem.class))
					if (item.isShowing() && entry.equals(item.getText())) {
						item.doClick();
						MenuSelectionManager.defaultManager().clearSelectedPath();
						return;
					}
			fail("No menu entry " + entry);
		});
	}
}
