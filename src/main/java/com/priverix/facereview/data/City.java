package com.priverix.facereview.data;

import java.io.Serializable;

/**
 * A city of a country, as read from the country's cities asset XML.
 */
public class City implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	public City(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public static String getCodeStringRepresentation(City city)
	{
		return city != null ? city.getCode() : "";
	}
}
