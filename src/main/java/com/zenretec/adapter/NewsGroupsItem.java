/*
 * Holds one node of a two-level group tree that can be serialized, where a non-leaf node carries
 * its children as a JSON array string and the constructor expands that string into child nodes.
 * getChildrenList does the parsing and reads the leaf and children fields, so those must be set
 * before it runs.
 */
package com.zenretec.adapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsGroupsItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String title;
	public String id;
	public String parentid;
	private boolean leaf;//是否为叶子节点
	public String children;
	public ArrayList<NewsGroupsItem> childlist;
	public boolean isselected;
	public boolean isIsselected() {
		return isselected;
	}
	public void setIsselected(boolean isselected) {
		this.isselected = isselected;
	}
	public ArrayList<NewsGroupsItem> getChildlist() {
		return childlist;
	}
	public void setChildlist(ArrayList<NewsGroupsItem> childlist) {
		this.childlist = childlist;
	}
	public String getChildren() {
		return children;
	}
	public void setChildren(String children) {
		this.children = children;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public NewsGroupsItem(String id,String parentid, String title, boolean leaf,String children,boolean isselected) {
		this.title = title;
		this.id = id;
		this.parentid = parentid;
		this.leaf = leaf;
		this.children = children;
		// Must come after leaf and children are assigned, since getChildrenList reads both; called
		// earlier it would see false and null and return null.
		this.childlist = this.getChildrenList();
		this.isselected = isselected;
	}
	/**
	 * Returns null for a leaf, for a null or empty string, or when parsing fails; otherwise one
	 * child per array element, each built as an unselected leaf from its id, parentid and title
	 * keys, so grandchildren are never built.
	 */
	public ArrayList<NewsGroupsItem> getChildrenList()
	{
		ArrayList<NewsGroupsItem> list = null;
		if(leaf)
		{
			list = null;
		}
		else
		{
			 if (children == null || children.length() == 0) {
		    	list = null;
		     }
		     else{
				try {
					JSONArray jarray = new JSONArray(children);
					if(jarray != null)
					{
						list = new ArrayList<NewsGroupsItem>();
						for(int i=0;i<jarray.length();i++)
						{
							JSONObject jb0 = jarray.getJSONObject(i);
							NewsGroupsItem ni = new NewsGroupsItem(
									jb0.getString("id"),
									jb0.getString("parentid"),
									jb0.getString("title"),
									true,null,false);
		
			    		list.add(ni);
						}
					}
					else
					{
						list = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					list = null;
				}
		     }
		}
		return list;
	}
	public String getId() {
		return id;
	}
}
