/*
 * Enumerates the selectable filters. Each pairs a display label with one configuration string,
 * taken by index from EFilterConfig.effectConfigs; eNull takes entry 0. Both values are fixed when
 * the enum is initialized and are read back through getName and getConfig.
 */
package com.jallefen.filter;

public enum EYyFilter
{
	eNull("无",EFilterConfig.effectConfigs[0]),

	eFilterHighLight("亮调", EFilterConfig.effectConfigs[10]),
	eFilterWarming("暖调", EFilterConfig.effectConfigs[68]),
	eFilterStrengthen("增强", EFilterConfig.effectConfigs[74]),
	eFilterFreshBlue("清新", EFilterConfig.effectConfigs[13]),
	eFilterBringht("明快", EFilterConfig.effectConfigs[12]),

	eFilterRomatic("浪漫", EFilterConfig.effectConfigs[52]),
	eFilterWhitening("美白", EFilterConfig.effectConfigs[16]),
	eFilterDream("梦幻", EFilterConfig.effectConfigs[11]),
	eFilterBlackWhite("黑白", EFilterConfig.effectConfigs[87]),
	eFilterSketch("素描", EFilterConfig.effectConfigs[21]),
	eFilterWaterWave("水波", EFilterConfig.effectConfigs[20]);

	EYyFilter(String name, String config)
	{
		this.name = name;
		this.config = config;
	}

	public String getName()
	{
		return this.name;
	}

	public String getConfig()
	{
		return this.config;
	}

	String name;
	String config;
}
