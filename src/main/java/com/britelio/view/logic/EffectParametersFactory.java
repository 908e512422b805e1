/*
 * Turns a JSON template, whose "parameters" object maps names to numbers, into EffectParameters.
 * The template is loaded into the shared instance, each build then creates a fresh set holding the
 * template's values as floats, and cloning builds such a set and overwrites it with another set's
 * values. A template must be loaded before building or cloning.
 */
package com.britelio.view.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectParametersFactory {

	//singleton pattern
	private static EffectParametersFactory instance;
	
	private JSONObject jsonTemplateDefinition = null;
	private JSONObject jsonParametersDefinition = null;
	
	private EffectParametersFactory()
	{
	}
	
	public static EffectParametersFactory getInstance()
	{
		if (instance == null)
		{
			instance = new EffectParametersFactory();
		}
		
		return instance;
	}
	
	/***
	 * Read the input JSON string and create the JSON objects to be used for instantiating templates
	 * 
	 * @param jsonTemplateDefinitionString
	 */
	public void loadTemplateFromJSONString(String jsonTemplateDefinitionString)
	{
		// If parsing fails, neither field changes; if the text parses but lacks a "parameters"
		// object, the new template is kept while the previous parameter definition stays.
		try {
			jsonTemplateDefinition = new JSONObject(jsonTemplateDefinitionString);
			//TODO check the validity and integrity of the json template
			jsonParametersDefinition = jsonTemplateDefinition.getJSONObject("parameters");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public EffectParameters buildEffectParameters()
	{
		EffectParameters effectParameters = new EffectParameters();
		String name;
		
		for (int i = 0; i < jsonParametersDefinition.names().length(); ++i) 
		{
			try {
				name = jsonParametersDefinition.names().getString(i);
				
				// Each value is read as a double and narrowed, e.g. 0.5 becomes 0.5f; a
				// non-numeric entry is skipped after its trace is printed.
				float value = (float) jsonParametersDefinition.getDouble(name);
				EffectParameterValue paramValue = new EffectParameterValue(value);

				effectParameters.addParameter(name, paramValue);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return effectParameters;
	}
	
	public EffectParameters cloneEffectParameters(EffectParameters objectToClone)
	{
		EffectParameters effectParameters = buildEffectParameters();
		String name;
		
		for (int i = 0; i < jsonParametersDefinition.names().length(); ++i) 
		{
			try {
				name = jsonParametersDefinition.names().getString(i);
				// The source must hold every template name, since getParameterByName returns null
				// for a name it lacks.
				effectParameters.getParameterByName(name).setValue(objectToClone.getParameterByName(name).getValue());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return effectParameters;
	}
}
