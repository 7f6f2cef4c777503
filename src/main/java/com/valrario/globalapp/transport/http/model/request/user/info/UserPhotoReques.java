/*
 * Gathers distinct user ids with addUserId, and buildUids joins them into the comma-separated
 * userIds string, so ids must be added before buildUids runs.
 */
package com.valrario.globalapp.transport.http.model.request.user.info;

import com.valrario.globalapp.transport.http.model.annotation.IgnoreField;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoReques extends ARequest{

	private String userIds = "";
	@IgnoreField
	private List<String> mUIds = new ArrayList<String>();
	
	public void addUserId(String uid){
		// The contains check keeps each id once, so adding the same id twice leaves one entry.
		if(!mUIds.contains(uid)){
			mUIds.add(uid);
		}
	}
	
	public List<String> getUIds(){
		return mUIds;
	}
	/** 构造UserId*/
	public void buildUids(){
		// Joins the ids in insertion order with a comma before every id but the first; for
		// example, ids a, b and c appended to an empty userIds give "a,b,c".
		int size = mUIds.size();
		for(int i=0;i<size;i++){
			String uid = mUIds.get(i);
			if(i>0) userIds+=",";
			userIds += uid;
		}
	}
	
	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}


	@Override
	public String getUrl() {
		return null;
	}
	
	
}
