/*
 * Metal look-and-feel theme with a blue-grey palette. The six getters return fixed colours from
 * which Metal derives its control shades, and focus rings reuse the darkest primary colour. The
 * extra table entries turn on toolbar rollover and set one pressed-button colour.
 */
package com.rennelor.vna;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

final class CustomMetalTheme extends DefaultMetalTheme {
	/**
	 * Each colour is built once per theme instance. focusColor can refer to primary1Color because
	 * primary1Color is declared earlier in the same statement.
	 */
	private final ColorUIResource secondary1Color = new ColorUIResource(150, 150, 160), secondary2Color = new ColorUIResource(
			190, 190, 200), secondary3Color = new ColorUIResource(230, 230, 240),
			primary1Color = new ColorUIResource(130, 130, 200),
			primary2Color = new ColorUIResource(170, 170, 240), primary3Color = new ColorUIResource(210, 210, 255),
			focusColor = primary1Color;

	@Override
	protected final ColorUIResource getPrimary1() {
		return primary1Color;
	}

	@Override
	protected final ColorUIResource getPrimary2() {
		return primary2Color;
	}

	@Override
	protected final ColorUIResource getPrimary3() {
		return primary3Color;
	}

	@Override
	protected final ColorUIResource getSecondary1() {
		return secondary1Color;
	}

	@Override
	protected final ColorUIResource getSecondary2() {
		return secondary2Color;
	}

	@Override
	protected final ColorUIResource getSecondary3() {
		return secondary3Color;
	}

	@Override
	public final ColorUIResource getFocusColor() {
		return focusColor;
	}

	@Override
	public final void addCustomEntriesToTable(UIDefaults table) {
		super.addCustomEntriesToTable(table);
		table.put("ToolBar.isRollover", Boolean.TRUE);
		// One shared colour marks the pressed or selected state for all four button types.
		final ColorUIResource grey = new ColorUIResource(170, 170, 255);
		table.put("Button.select", grey);
		table.put("CheckBox.select", grey);
		table.put("RadioButton.select", grey);
		table.put("ToggleButton.select", grey);
	}
}
