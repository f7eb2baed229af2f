/*
 * Shows a titled, scrolling column of toggle buttons, one for each name from the trace manager. In
 * exclusive mode these are radio buttons with only the first selected; otherwise they are check
 * boxes, all selected. getSelectedOptions reads back the labels of the selected buttons, and
 * getPreferredSize widens the panel so the border title fits.
 */
package com.rennelor.vna.ui;

import com.rennelor.vna.data.TraceManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class ChoicePanel extends JScrollPane {

	private static final long serialVersionUID = 3254668579805611825L;

	private ArrayList buttons = new ArrayList();

	@Override
	public final Dimension getPreferredSize() {
		// Widens to the titled border's minimum width plus the insets. For example, content 80 px
		// wide with insets of 6 and 6 and a title needing 100 px gives 112, while content 130 px
		// wide stays 130.
		Dimension dim = super.getPreferredSize();

		int minTitleSize = 0;
		Border b = getBorder();
		if (b instanceof TitledBorder) {
			TitledBorder tb = (TitledBorder) b;
			Insets i = getInsets();
			minTitleSize = i.left + i.right + tb.getMinimumSize(this).width;
		}

		int width = Math.max(dim.width, minTitleSize);
		return new Dimension(width, dim.height);
	}

	public ChoicePanel(TraceManager mgr, String title, boolean exclusive) {
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);

		JPanel inner = new JPanel();
		inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
		setViewportView(inner);

		String[] options = mgr.getNames();
		boolean first = true;

		ButtonGroup bg = new ButtonGroup();

		for (String option : options) {
			JToggleButton tb;
			if (exclusive) {
				tb = new JRadioButton(option);
			} else {
				tb = new JCheckBox(option);
			}

			// With an empty name list no button exists, so getSelectedOptions returns an empty
			// array.
			tb.setSelected(!exclusive || first);
			first = false;
			inner.add(tb);
			buttons.add(tb);

			if (exclusive) {
				bg.add(tb);
			}
		}
		// The glue absorbs leftover height so the buttons stay packed at the top.
		inner.add(Box.createVerticalGlue());
	}

	public final String[] getSelectedOptions() {
		ArrayList result = new ArrayList();

		for (Object b : buttons) {
			AbstractButton button = (AbstractButton) b;

			if (button.isSelected()) {
				result.add(button.getText());
			}
		}

		// Labels come back in button order; duplicate names give duplicate entries.
		return (String[]) result.toArray(new String[result.size()]);
	}
}
