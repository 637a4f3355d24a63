/*
 * Turns a raw response, read as JSON text, into a GdtEntity by copying the top-level "ret" value
 * and, from the nested data object, the destination link and click id. A field that is absent
 * stays unset.
 */
package com.altavel.adsdk.parser;

import com.altavel.adsdk.AdParamKeys;
import com.altavel.adsdk.JsonHelper;
import com.altavel.adsdk.entity.GdtEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser extends JsonHelper<GdtEntity> {
	@Override
	public Object parse(Object data) {
		GdtEntity gdtEntity=new GdtEntity();
		try {
			// Malformed text, or a data value that is not a JSON object, raises JSONException. The
			// catch block then returns the entity with whatever was set before the failure.
			JSONObject jsonObject=new JSONObject(data.toString());
			if (jsonObject.has("ret")) {
				gdtEntity.setRet(optString(jsonObject, "ret"));
			}
			if (jsonObject.has(AdParamKeys.dataKey)) {
				JSONObject tempJsonObject=jsonObject.getJSONObject(AdParamKeys.dataKey);
				if (tempJsonObject.has(AdParamKeys.dstLinkKey)) {
					gdtEntity.setDstLink(optString(tempJsonObject, AdParamKeys.dstLinkKey));
				}
				if (tempJsonObject.has(AdParamKeys.clickIdKey)) {
					gdtEntity.setClickId(optString(tempJsonObject, AdParamKeys.clickIdKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gdtEntity;
	}

}
