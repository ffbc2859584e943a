/*
 * Describes one city; only a four-argument constructor exists, leaving Text, hotCitys and type at
 * their defaults of null, null and zero.
 */
package com.drasato.pocket.model;

import java.util.List;

public class SearchClassCityInfo {

	public String Id;
	public String Name;
	public String EnglishName;
	public String Code;
	
	public String Text;
	//表示当前是否是热门城市，没有为空
	public List<SearchClassCityInfo> hotCitys;
	public int type = 0x00;
	
	public SearchClassCityInfo(String Id,String Name,String EnglishName,String Code){
		this.Id = Id;
		this.Name = Name;
		this.EnglishName = EnglishName;
		this.Code = Code;
	}
}
