package com.weltatro.locationdetector.lib.entity;

import java.io.Serializable;

/**
 * Base of the stored entities. The id is the row id; it stays null until the object is read back
 * from the database.
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = -2717254398425542613L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
