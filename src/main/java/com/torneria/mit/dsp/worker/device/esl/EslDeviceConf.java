/*
 * Holds the per-device ESL settings read from the node definition's properties: the theme, whether
 * images are enabled and whether tracking is enabled.
 */
package com.torneria.mit.dsp.worker.device.esl;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;
import com.torneria.mit.dsp.worker.device.esl.theme.ESLTheme;
import com.torneria.mit.dsp.worker.device.esl.theme.ESLThemes;

public class EslDeviceConf {

	private final DsxpDeviceNode node;

	private ESLTheme theme;

	private boolean imageEnable;

	private boolean trackerEnable;

	public EslDeviceConf(final DsxpDeviceNode node) {
		this.theme = ESLThemes.DEFAULT_THEME;
		// Images stay disabled until load runs, but load treats a missing image_enable property as
		// true, so images become enabled unless they are configured off.
		this.imageEnable = false;
		this.trackerEnable = true;
		this.node = node;
	}

	public void load() {
		DsxpNodeDefinitionProps props = node.getDef().props();
		this.trackerEnable = DeviceDefinitionUtils.getBool(props, "tracker", true);

		String themeName = DeviceDefinitionUtils.getStr(props, "theme", null);
		// The theme is looked up by name through ESLThemes, and a missing theme property passes
		// null.
		this.theme = ESLThemes.get(themeName);

		this.imageEnable = DeviceDefinitionUtils.getBool(props, "image_enable", true);
	}

	public ESLTheme getTheme() {
		return theme;
	}

	public void setTheme(ESLTheme theme) {
		this.theme = theme;
	}

	public boolean isImageEnable() {
		return imageEnable;
	}

	public void setImageEnable(boolean imageEnable) {
		this.imageEnable = imageEnable;
	}

	public boolean isTrackerEnable() {
		return trackerEnable;
	}

	public void setTrackerEnable(boolean trackerEnable) {
		this.trackerEnable = trackerEnable;
	}

}
