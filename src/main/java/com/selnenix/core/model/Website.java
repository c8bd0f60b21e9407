/*
 * Holds one site's settings: scheme, standard and mobile URLs, standard and mobile folder paths,
 * and the owning company. The two static URL getters derive their results from the folder paths on
 * every read, so their setters only hold until the next get. Identity rests on the persistent id
 * inherited from Persistable, which both equals and hashCode use when it is set.
 */
package com.selnenix.core.model;

/**
 * Allows you to manage the properties of multiple websites.
 */
public class Website extends Persistable {

	private String scheme;

	private String standardWebsiteURL;

	private String mobileWebsiteURL;

	private String standardFolderPath;

	private String mobileFolderPath;

	private String rootStaticUrl;

	private String rootStaticMobileUrl;

	private Company company;

	public String getScheme() {
		return scheme;
	}

	/**
	 * @param scheme
	 */
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getStandardWebsiteURL() {
		return standardWebsiteURL;
	}

	/**
	 * @param standardWebsiteURL
	 */
	public void setStandardWebsiteURL(String standardWebsiteURL) {
		this.standardWebsiteURL = standardWebsiteURL;
	}

	public String getMobileWebsiteURL() {
		return mobileWebsiteURL;
	}

	/**
	 * @param mobileWebsiteURL
	 */
	public void setMobileWebsiteURL(String mobileWebsiteURL) {
		this.mobileWebsiteURL = mobileWebsiteURL;
	}

	public String getStandardFolderPath() {
		return standardFolderPath;
	}

	/**
	 * @param standardFolderPath
	 */
	public void setStandardFolderPath(String standardFolderPath) {
		this.standardFolderPath = standardFolderPath;
	}

	public String getMobileFolderPath() {
		return mobileFolderPath;
	}

	/**
	 * @param mobileFolderPath
	 */
	public void setMobileFolderPath(String mobileFolderPath) {
		this.mobileFolderPath = mobileFolderPath;
	}

	/**
	 * Rebuilds the static URL from the standard folder path.
	 */
	public String getRootStaticUrl() {
		// Each read rewrites the field, so a standard folder path of "/shop" yields
		// "/static/shop", and a null path yields "/staticnull" through string concatenation.
		rootStaticUrl = "/static" + getStandardFolderPath();
		return rootStaticUrl;
	}

	/**
	 * @param rootStaticUrl
	 */
	public void setRootStaticUrl(String rootStaticUrl) {
		this.rootStaticUrl = rootStaticUrl;
	}

	/**
	 * Rebuilds the static mobile URL from the mobile folder path.
	 */
	public String getRootStaticMobileUrl() {
		// Same rule for the mobile path, so a value from setRootStaticMobileUrl never outlives the
		// next call here.
		rootStaticMobileUrl = "/static" + getMobileFolderPath();
		return rootStaticMobileUrl;
	}

	/**
	 * @param rootStaticMobileUrl
	 */
	public void setRootStaticMobileUrl(String rootStaticMobileUrl) {
		this.rootStaticMobileUrl = rootStaticMobileUrl;
	}

	public Company getCompany() {
		return company;
	}

	/**
	 * @param company
	 */
	public void setCompany(Company company) {
		this.company = company;
	}

	@Override
	public boolean equals(Object other) {
		// With a null id this returns false for every argument, itself included, so an unsaved
		// site matches nothing until it has an id.
		return (other instanceof Website) && (getId() != null) && getId().equals(((Website) other).getId());
	}

	@Override
	public int hashCode() {
		// Agrees with equals: sites sharing an id get the class hash plus the id hash, and without
		// an id the inherited hashCode is used.
		return (getId() != null) ? (getClass().hashCode() + getId().hashCode()) : super.hashCode();
	}

}
