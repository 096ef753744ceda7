/*
 * Holds one exam group node with an id, a parent id, titles and a leaf flag. It is Serializable so
 * the whole node can be passed on. A non-leaf node carries its children as a JSON array string,
 * which the constructor parses into childlist right away. Parsed children are always leaves with
 * empty short titles and no children string, so a tree built through this constructor is at most
 * two levels deep.
 */
package com.zenretec.adapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamGroupsItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String id; 
 
	private String shortTitle;
	public String parentid;
 
	private boolean leaf;
	/**
	 * Raw JSON text; setChildren does not reparse it, so childlist keeps what the constructor
	 * computed or what setChildlist set.
	 */
	public String children;
	
	public ArrayList<ExamGroupsItem> childlist;
	

 
	public String getShortTitle() {
		return shortTitle;
	}
	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
 
	public ArrayList<ExamGroupsItem> getChildlist() {
		return childlist;
	}
	public void setChildlist(ArrayList<ExamGroupsItem> childlist) {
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
	public ExamGroupsItem(String id, String parentid,
			String title, String shortTitle, boolean leaf,String children) {
		super();
		 
		this.title = title;
		this.id = id;
		this.shortTitle = shortTitle;
		this.parentid = parentid;
		this.leaf = leaf;
	 
		this.children = children; 
		this.childlist = getChildrenList();
	}
	// Parses the children JSON array into leaf items; null for leaves or missing/invalid data
	public ArrayList<ExamGroupsItem> getChildrenList() {
		
		if (this.leaf) {
			return null;
		} else {
			if (this.children != null && this.children.length() != 0) {
				try {
					JSONArray jarray=new JSONArray(this.children);
					if(jarray!=null)
					{ 
						ArrayList<ExamGroupsItem> list=new ArrayList<ExamGroupsItem>();
						// Example: children "[{\"id\":\"7\",\"parentid\":\"3\",\"title\":\"A\"}]"
						// yields one leaf with id 7, parent 3 and title A. A missing key in any
						// element throws, and the whole method then returns null.
						for(int i=0;i<jarray.length();i++)
						{
							JSONObject jb0=jarray.getJSONObject(i);
							
							ExamGroupsItem ni=new ExamGroupsItem(jb0.getString("id"),jb0.getString("parentid"),jb0.getString("title"),"",true,null);
							
							list.add(ni); 
						}
						
						return list;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
		
		return null;
	}
	public String getId() {
		return id;
	}
  
 
  

}
