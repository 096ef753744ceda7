/*
 * Bean holding an id and a name with plain getters and setters.
 */
package com.zenretec.member;

public class Exam_ZKZEntity {
	private String Id;
	private String Name;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
}
