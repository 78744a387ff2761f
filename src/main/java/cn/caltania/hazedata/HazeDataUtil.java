/*
 * Turns JSON responses into a City list and a WeatherInfo bean. Each method returns an empty list
 * or a blank bean when the input or its container key is missing, never null.
 */
package cn.caltania.hazedata;

import cn.caltania.bean.City;
import cn.caltania.bean.WeatherInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HazeDataUtil {
	private final static String TAG = HazeDataUtil.class.getSimpleName();

	/**
	 * 获取城市列表
	 * @param json 包含cityList的数据
	 * @return ArrayList<City> 
	 */
	public static ArrayList<City> getCitys(JSONObject json) {
		ArrayList<City> reList = new ArrayList<City>();
		if (json != null) {
			// Missing or non-array cityList yields an empty list.
			JSONArray jArr = json.optJSONArray("cityList");
			if (jArr != null) {
				for (int i = 0; i < jArr.length(); i++) {
					try {
						// An entry that is not an object is logged and skipped, and later entries
						// still load.
						JSONObject jo = jArr.getJSONObject(i);
						City c = new City();
						// optString gives an empty string for absent keys.
						c.setCity(jo.optString("city"));
						c.setCityCode(jo.optString("cityCode"));
						reList.add(c);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return reList;
	}
	
	/**
	 * 获取城市天气信息
	 * @param json 包含weatherInfo的数据
	 * @param cityCode 城市编码
	 * @return WeatherInfo 
	 */
	public static WeatherInfo getWeatherInfo(JSONObject json, String cityCode) {

		WeatherInfo info = new WeatherInfo();

		if (json != null) {
			JSONObject jo = json.optJSONObject("weatherInfo");
			if (jo != null) {
				info.setTime(jo.optString("time"));
				info.setLevel(jo.optString("level"));
				info.setOrder(jo.optString("order"));
				info.setQuality(jo.optString("quality"));
				// The key is literally "pm2.5".
				info.setPm25(jo.optString("pm2.5"));
				info.setWeather1(jo.optString("weather1"));
				info.setAqi(jo.optString("aqi"));
				info.setSuggestion(jo.optString("suggestion"));
				info.setWeather2(jo.optString("weather2"));
				info.setHigh(jo.optString("high"));
				info.setLow(jo.optString("low"));
				info.setCity(jo.optString("city"));
				// The code comes from the caller, and is set only when weatherInfo exists.
				info.setCityCode(cityCode);
			}
		}
		
		return info;
	}

}
