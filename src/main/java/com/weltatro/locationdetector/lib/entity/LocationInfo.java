package com.weltatro.locationdetector.lib.entity;

import java.util.Date;

/**
 * A saved location. Coordinates are kept as the text the user or the GPS gave, in decimal degrees.
 */
public class LocationInfo extends AbstractEntity {

	private static final long serialVersionUID = 3164283915271626418L;

	private String latitude;
	private String longitude;
	private String name;
	private Date creationDate;
	private Float accuracy;
	private boolean favorite;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Latitude as a number, or null while the text is empty.
	 */
	public Double getLatitudeNumValue() {
		return toNumber(latitude);
	}

	/**
	 * Longitude as a number, or null while the text is empty.
	 */
	public Double getLongitudeNumValue() {
		return toNumber(longitude);
	}

	private static Double toNumber(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return Double.valueOf(value.trim());
	}

	/**
	 * Readable description (name, coordinates and accuracy when known), used as the body of the
	 * sightseeing request mail.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Name: ").append(name);
		builder.append("\nLatitude: ").append(latitude);
		builder.append("\nLongitude: ").append(longitude);
		if (accuracy != null) {
			builder.append("\nAccuracy: ").append(accuracy).append(" m");
		}
		return builder.toString();
	}

	/**
	 * Two locations are equal when their coordinates and names match, and their ids too when both
	 * have one. So a copy read back from the database equals the object it was saved from, whose
	 * id is never set, while two stored rows stay apart. hashCode uses the same three fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LocationInfo))
			return false;

		LocationInfo that = (LocationInfo) o;

		if (getId() != null && that.getId() != null && !getId().equals(that.getId()))
			return false;
		if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
			return false;
		if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
			return false;
		return !(name != null ? !name.equals(that.name) : that.name != null);
	}

	@Override
	public int hashCode() {
		int result = latitude != null ? latitude.hashCode() : 0;
		result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
