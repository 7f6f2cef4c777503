/*
 * Paged friend ranking request whose endpoint is chosen at construction from a view id. The total
 * and month rank ids switch to their distance URLs, and any other id, or the no-argument
 * constructor, keeps the today URL. It also carries a rank type, a language and an app type preset
 * to "abroad".
 */
package com.valrario.globalapp.transport.http.model.request.user.friends;

import com.valrario.globalapp.R;
import com.valrario.globalapp.transport.http.model.request.base.BasePageRequest;

public class FriendRankRequest extends BasePageRequest{
	private int rankType;
	private String appType = "abroad";
	private String language;
	
	private String mUrl = "https://globalapi.service.example/bike/friend/v1/rank/distance/today";
	
	public FriendRankRequest(){}
	/**
	 * Example: passing R.id.month_rank swaps in the month URL, while an unrelated id leaves mUrl
	 * at the today default.
	 */
	public FriendRankRequest(int rankId){
		if(rankId == R.id.total_rank) setmUrl("https://globalapi.service.example/bike/friend/v1/rank/distance/total");
		else if(rankId == R.id.month_rank) setmUrl("https://globalapi.service.example/bike/friend/v1/rank/distance/month");
	}

	
	public String getAppType()
	{
		return appType;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	public String getLanguage()
	{
		return language;
	}
	public void setLanguage(String language)
	{
		this.language = language;
	}
	public int getRankType()
	{
		return rankType;
	}
	public void setRankType(int rankType)
	{
		this.rankType = rankType;
	}
	
	public void setmUrl(String murl){
		mUrl = murl;
	}
	
	@Override
	public String getUrl() {
		return mUrl;
	}
	@Override
	public int getErrorRes() {
		return super.getErrorRes();
	}
	
	
	
	
}
