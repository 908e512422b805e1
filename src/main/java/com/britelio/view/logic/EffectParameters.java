/*
 * Stores effect values by parameter name in a Hashtable and exports them as a JSONObject mapping
 * each name to its value.
 */
package com.britelio.view.logic;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectParameters {

	private Hashtable<String, EffectParameterValue> parameters = new Hashtable<String, EffectParameterValue>();
	
	public Hashtable<String, EffectParameterValue> getParameters() {
		return parameters;
	}

	public void addParameter(String parameterName, EffectParameterValue valueObject)
	{
		parameters.put(parameterName, valueObject);
	}
	
	public EffectParameterValue getParameterByName(String parameterName)
	{
		return parameters.get(parameterName);
	}
	
	/**
	 * Hashtable keys are unique, so accumulate stores each value once rather than building an
	 * array; on a JSONException the partly filled object is still returned.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			
			Set<String> keys = parameters.keySet();
			for (Iterator<String> itr = keys.iterator(); itr.hasNext(); ) {
				String key = itr.next();
				json.accumulate(key, parameters.get(key).getValue());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
}
