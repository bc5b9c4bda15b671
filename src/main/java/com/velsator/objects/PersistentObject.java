/*
 * Base for stored objects; keeps the row id, and an id of zero or less marks an object not yet
 * saved.
 */
package com.velsator.objects;

public abstract class PersistentObject implements Persistable {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNew() {

		return id <= 0;
	}

	/**
	 * Two unsaved objects are equal only when they are the same reference; saved ones compare by
	 * id, so two instances with id 5 are equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == this)
			return true;

		if (obj instanceof PersistentObject) {

			PersistentObject pobj = (PersistentObject) obj;

			if (pobj != null && !pobj.isNew() && !this.isNew())
				return pobj.getId() == this.getId();

		}

		return false;

	}

	@Override
	public int hashCode() {

		return this.getId();
	}
}
