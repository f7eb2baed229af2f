package com.rennelor.vna.ui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * FlowLayout subclass that fully supports wrapping of components.
 */

public final class WrapLayout extends FlowLayout
{
	private static final long serialVersionUID = -7138621807021040918L;

	/**
	 * Constructs a new <code>WrapLayout</code> with a centered
	 * alignment and a default 5-unit horizontal and vertical gap.
	 */
	public WrapLayout()
	{
		super();
	}

	/**
	 * Constructs a new <code>WrapLayout</code> with a centered
	 * alignment and no horizontal or vertical gap. The arguments are ignored.
	 */
	public WrapLayout(int align, int hgap, int vgap)
	{
		super(FlowLayout.CENTER, 0, 0);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.FlowLayout#preferredLayoutSize(java.awt.Container)
	 */
	@Override
	public final Dimension preferredLayoutSize(Container target)
	{
		return computeSize(target, true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.FlowLayout#minimumLayoutSize(java.awt.Container)
	 */
	@Override
	public final Dimension minimumLayoutSize(Container target)
	{
		// Report one hgap plus one pixel less than needed, so an enclosing container can still
		// shrink the panel.
		Dimension minimum = computeSize(target, false);
		minimum.width -= (getHgap() + 1);
		return minimum;
	}

	/**
	 * Returns the minimum or preferred dimension needed to layout the target
	 * container.
	 *
	 * @param target
	 *            target to get layout size for
	 * @param preferred
	 *            should preferred size be calculated
	 * @return the dimension to layout the target container
	 */
	private Dimension computeSize(Container target, boolean preferred)
	{
		// Hold the tree lock so the component list and sizes do not change during the measurement.
		synchronized (target.getTreeLock())
		{
			// Each row must fit with the width allocated to the containter.
			// When the container width = 0, the preferred width of the container
			// has not yet been calculated so lets ask for the maximum.

			int targetWidth = target.getSize().width;
			Container container = target;

			// A width of 0 means the target has not been laid out yet. Use the nearest ancestor
			// that has a width instead.
			while (container.getSize().width == 0 && container.getParent() != null)
			{
				container = container.getParent();
			}

			targetWidth = container.getSize().width;

			// With no width anywhere up the chain, nothing wraps and all components form a single
			// row.
			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;

			int hgap = getHgap();
			int vgap = getVgap();
			Insets insets = target.getInsets();
			int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
			int maxWidth = targetWidth - horizontalInsetsAndGap;

			// Fit components into the allowed width

			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;

			int nmembers = target.getComponentCount();

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);

				if (m.isVisible())
				{
					// The minimum size is used for minimumLayoutSize and the preferred size for
					// preferredLayoutSize, so the two can wrap differently.
					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

					// Can't add the component to current row. Start a new row.

					if (rowWidth + d.width > maxWidth)
					{
						addRow(dim, rowWidth, rowHeight);
						rowWidth = 0;
						rowHeight = 0;
					}

					// Add a horizontal gap for all components after the first

					if (rowWidth != 0)
					{
						rowWidth += hgap;
					}

					rowWidth += d.width;
					rowHeight = Math.max(rowHeight, d.height);
				}
			}

			// Close the last row. With no visible components this adds a zero-height row.
			addRow(dim, rowWidth, rowHeight);

			dim.width += horizontalInsetsAndGap;
			dim.height += insets.top + insets.bottom + vgap * 2;

			// When using a scroll pane we need to
			// make sure the preferred size is less than the size of the
			// target containter so shrinking the container size works
			// correctly. Removing the horizontal gap is an easy way to do this.

			Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);

			// The extra shrink applies only once the target is valid, that is, after it has been
			// laid out.
			if (scrollPane != null && target.isValid())
			{
				dim.width -= (hgap + 1);
			}

			return dim;
		}
	}

	/*
	 * A new row has been completed. Use the dimensions of this row to update
	 * the preferred size for the container.
	 *
	 * @param dim update the width and height when appropriate
	 * @param rowWidth the width of the row to add
	 * @param rowHeight the height of the row to add
	 */
	private void addRow(Dimension dim, int rowWidth, int rowHeight)
	{
		dim.width = Math.max(dim.width, rowWidth);

		// vgap goes only between rows. The first row adds just its height.
		if (dim.height > 0)
		{
			dim.height += getVgap();
		}

		dim.height += rowHeight;
	}
}
