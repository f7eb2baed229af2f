package com.rennelor.vna.ui.widget;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter
{

	private OverflowToolBar toolbar;
	
	ResizeListener(OverflowToolBar toolbar)
	{
		this.toolbar = toolbar;
	}
	
	@Override
	public final void componentResized(ComponentEvent e)
	{
		int width = toolbar.getWidth();
		// Never treat the bar as narrower than the overflow controls themselves.
		if (width < toolbar.sizediff)
			width = toolbar.sizediff;
		boolean needRevalidate = false;
		int bestsize = toolbar.getMinimumSize().width;
		
		// Check if toolbar buttons don't fit.
		if (bestsize > width)
		{
			
			// If not overflowing yet, start overflowing.
			// Add extra buttons to effect the size.
			if (!toolbar.overflowing)
			{
				toolbar.add(toolbar.glue);
				toolbar.add(toolbar.btnOverflow);
				toolbar.overflowing = true;
				bestsize += toolbar.sizediff;
			}
			
			// Move as many buttons as needed to the overflow menu
			// so that the toolbar buttons fit.
			for (int count = toolbar.getComponentCount();
				bestsize > width && count > 2;
				count = toolbar.getComponentCount())
			{
				needRevalidate = true;
				// While overflowing, the last two children are the glue and the ">" button. count
				// - 3 is the rightmost real button, so the loop stops at count > 2.
				Component component = toolbar.getComponent(count - 3);
				toolbar.remove(component);
				// Insert at index 0 so the overflow bar keeps the original left-to-right order.
				toolbar.overflow.add(component, 0);
				bestsize = toolbar.getMinimumSize().width;
			}
		}
		// Is there any room for more buttons?
		else if (toolbar.overflowing)
		{
			// Use hysteresis to move as many buttons as can fit.
			do
			{
				Component component = toolbar.overflow.getComponent(0);
				// The 10-pixel margin, together with the >= test below, acts as hysteresis so
				// buttons do not flip back and forth at the threshold.
				int addsize = component.getMinimumSize().width + 10;
				
				// Detect if overflow is going away after adding next button.
				boolean overflowWillBeGone = false;
				if (toolbar.overflow.getComponentCount() == 1)
				{
					overflowWillBeGone = true;
				}
			
				if (overflowWillBeGone)
					addsize -= toolbar.sizediff;
				
				if (bestsize + addsize >= width)
					break;
				
				toolbar.overflow.remove(component);
				// Insert before the glue and the ">" button.
				toolbar.add(component, toolbar.getComponentCount() - 2);
				needRevalidate = true;
				bestsize = toolbar.getMinimumSize().width;
				
				if (overflowWillBeGone)
				{
					needRevalidate = true;
					toolbar.overflowing = false;
					toolbar.remove(toolbar.glue);
					toolbar.remove(toolbar.btnOverflow);
					break;
				}
			} while (true);
		}
		
		if (needRevalidate)
		{
			toolbar.revalidate();
			toolbar.repaint();
		}
	}
}
