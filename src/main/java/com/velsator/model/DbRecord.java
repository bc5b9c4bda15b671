package com.velsator.model;

/**
 * Record identified by an integer id; ids of zero or below mean not yet stored.
 */
public abstract class DbRecord implements Persistable {

	private int id;
	
	public final void setId(final int value) {
		id = value;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof DbRecord) {
			final DbRecord record = (DbRecord) o;
			// Two different unsaved records are never equal, while hashCode still returns their id.
			return record != null && !record.isNew() && !isNew() && record.id == id;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	public final int getId() {
		return id;
	}

	public final boolean isNew() {
		return id <= 0;
	}
	
}
