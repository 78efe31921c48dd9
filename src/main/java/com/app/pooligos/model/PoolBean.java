/*
 * A serializable pairing of a pool owner with a list of pool members, created empty or from both.
 * The constructor and setter keep the given list reference, so later changes to that list show
 * through getListPoolMember.
 */
package com.app.pooligos.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PoolBean implements Serializable	{
	
	public PoolOwnerBean getOwnerBean() {
		return ownerBean;
	}
	public void setOwnerBean(PoolOwnerBean ownerBean) {
		this.ownerBean = ownerBean;
	}

	private PoolOwnerBean ownerBean;
	private ArrayList<PoolMemberBean> listPoolMember;
	
	public PoolBean(PoolOwnerBean ownerBean,ArrayList<PoolMemberBean> list)
	{
		this.ownerBean=ownerBean;
		listPoolMember=list;
		
	}
	
	public PoolBean() {
	}

	/**
	 * see data in pool
	 * @return list of pool members
	 */
	public ArrayList<PoolMemberBean> getListPoolMember() {
		return listPoolMember;
	}

	public void setListPoolMember(ArrayList<PoolMemberBean> listPoolMember) {
		this.listPoolMember = listPoolMember;
	}
}
