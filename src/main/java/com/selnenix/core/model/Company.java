package com.selnenix.core.model;

import com.selnenix.core.rule.AddressFieldRule;

import java.util.Collection;

/**
 * Model class represents company.
 */
public class Company extends Persistable {

    private String name;
    private String description;
    private String locationWebLogoUrl;
    private String companyType;
    private String deliveryZoneType;
    private boolean active;
    private boolean archive;
    private boolean clientSendPushNotification;
    /**
     * The odd capitalisation produces the accessor names getiOSAppURL and setiOSAppURL. Bean-based
     * tools derive the property name from those accessor names, so renaming the field or accessors
     * can change the property name they see.
     */
    private String iOSAppURL;
    private String androidAppURL;
    private String salesCompanyName;
    private String salesCompanyWebsite;

    /**
     * Unlike Branch, which holds country as a string, a company refers to a Country object. It may
     * be null.
     */
    private Country country;

    /**
     * This single locale is held separately from the companyLocales collection. This class does
     * not check that it is a member of that collection.
     */
    private CompanyLocale companyLocale;

    /**
     * All collections start null, not empty. The getters return the live stored reference, so
     * changes made through it alter this company.
     */
    private Collection<CompanyLocale> companyLocales;
    private Collection<LanguageLocale> languageLocales;

    private Collection<Website> websites;
    private Collection<CompanyTemplate> companyTemplates;
    private Collection<AddressFieldRule> addressFieldRules;
    private Collection<CompanyIntegration> companyIntegrations;

    /**
     * Get the name of company.
     *
     * @return the name.
     */
	public String getName() {
		return name;
	}

    /**
     * Set the name of company.
     *
     * @param name
     */
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Get the description of company.
     *
     * @return the description.
     */
	public String getDescription() {
		return description;
	}

    /**
     * Set the description of company.
     *
     * @param description
     */
	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Get the logo of company.
     *
     * @return the logo.
     */
	public String getLocationWebLogoUrl() {
		return locationWebLogoUrl;
	}

    /**
     * Set the logo of company.
     *
     * @param locationWebLogoUrl
     */
	public void setLocationWebLogoUrl(String locationWebLogoUrl) {
		this.locationWebLogoUrl = locationWebLogoUrl;
	}

    /**
     * Get the type of company.
     *
     * @return the company type.
     */
	public String getCompanyType() {
		return companyType;
	}

    /**
     * Set the type of company.
     *
     * @param companyType
     */
	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

    /**
     * Get the delivery zone type of company.
     * @return the delivery type.
     */
	public String getDeliveryZoneType() {
		return deliveryZoneType;
	}

    /**
     * Set the delivery zone type of company.
     *
     * @param deliveryZoneType
     */
	public void setDeliveryZoneType(String deliveryZoneType) {
		this.deliveryZoneType = deliveryZoneType;
	}

    /**
     * Get the active of company.
     *
     * @return true or false.
     */
	public boolean isActive() {
		return active;
	}

    /**
     * Set the active of company.
     *
     * @param active
     */
	public void setActive(boolean active) {
		this.active = active;
	}

    /**
     * Get the archive of company.
     *
     * @return true or false.
     */
	public boolean isArchive() {
		return archive;
	}

    /**
     * Set the archive of company.
     *
     * @param archive
     */
	public void setArchive(boolean archive) {
		this.archive = archive;
	}

    /**
     * Get the client send push notification.
     *
     * @return true or false.
     */
	public boolean isClientSendPushNotification() {
		return clientSendPushNotification;
	}

    /**
     * Set the client send push notification.
     *
     * @param clientSendPushNotification
     */
	public void setClientSendPushNotification(boolean clientSendPushNotification) {
		this.clientSendPushNotification = clientSendPushNotification;
	}

    /**
     * Get the URL of ios app.
     *
     * @return the URL of ios app.
     */
	public String getiOSAppURL() {
		return iOSAppURL;
	}

    /**
     * Set the URL of ios app.
     *
     * @param iOSAppURL
     */
	public void setiOSAppURL(String iOSAppURL) {
		this.iOSAppURL = iOSAppURL;
	}

    /**
     * Get the URL of android app.
     *
     * @return the URL of android app.
     */
	public String getAndroidAppURL() {
		return androidAppURL;
	}

    /**
     * Set the URL of android app.
     *
     * @param androidAppURL
     */
	public void setAndroidAppURL(String androidAppURL) {
		this.androidAppURL = androidAppURL;
	}

    /**
     * Get the name of sales company.
     *
     * @return the name of sales company.
     */
	public String getSalesCompanyName() {
		return salesCompanyName;
	}

    /**
     * Set the name of sales company.
     *
     * @param salesCompanyName
     */
	public void setSalesCompanyName(String salesCompanyName) {
		this.salesCompanyName = salesCompanyName;
	}

    /**
     * Get the website of sales company.
     *
     * @return the website of sales company.
     */
	public String getSalesCompanyWebsite() {
		return salesCompanyWebsite;
	}

    /**
     * Set the website of sales company.
     *
     * @param salesCompanyWebsite
     */
	public void setSalesCompanyWebsite(String salesCompanyWebsite) {
		this.salesCompanyWebsite = salesCompanyWebsite;
	}

    /**
     * Get the collection of company locale.
     *
     * @return the list of company locale.
     */
	public Collection<CompanyLocale> getCompanyLocales() {
		return companyLocales;
	}

    /**
     * Set the collection of company locale.
     *
     * @param companyLocales
     */
	public void setCompanyLocales(Collection<CompanyLocale> companyLocales) {
		this.companyLocales = companyLocales;
	}

    /**
     * Get the collection of language locale.
     *
     * @return the list of language locale.
     */
	public Collection<LanguageLocale> getLanguageLocales() {
		return languageLocales;
	}

    /**
     * Set the collection of language locale.
     *
     * @param languageLocales
     */
	public void setLanguageLocales(Collection<LanguageLocale> languageLocales) {
		this.languageLocales = languageLocales;
	}

    /**
     * Get the collection of website.
     *
     * @return the list of website.
     */
	public Collection<Website> getWebsites() {
		return websites;
	}

    /**
     * Set the collection of website.
     *
     * @param websites
     */
	public void setWebsites(Collection<Website> websites) {
		this.websites = websites;
	}

    /**
     * Get the collection of company template.
     *
     * @return the list of company template.
     */
	public Collection<CompanyTemplate> getCompanyTemplates() {
		return companyTemplates;
	}

    /**
     * Set the collection of company template.
     *
     * @param companyTemplates
     */
	public void setCompanyTemplates(Collection<CompanyTemplate> companyTemplates) {
		this.companyTemplates = companyTemplates;
	}

    /**
     * Get the collection of address field rule.
     *
     * @return the list of address field rule.
     */
	public Collection<AddressFieldRule> getAddressFieldRules() {
		return addressFieldRules;
	}

    /**
     * Set the collection of address field rule.
     *
     * @param addressFieldRules
     */
	public void setAddressFieldRules(Collection<AddressFieldRule> addressFieldRules) {
		this.addressFieldRules = addressFieldRules;
	}

    /**
     * Get the collection of company integration.
     *
     * @return the list of company integration.
     */
	public Collection<CompanyIntegration> getCompanyIntegrations() {
		return companyIntegrations;
	}

    /**
     * Set the collection of company integration.
     *
     * @param companyIntegrations
     */
	public void setCompanyIntegrations(Collection<CompanyIntegration> companyIntegrations) {
		this.companyIntegrations = companyIntegrations;
	}

    /**
     * Get the country details of company.
     *
     * @return the country details.
     */
	public Country getCountry() {
		return country;
	}

    /**
     * Set the country details of company.
     *
     * @param country
     */
	public void setCountry(Country country) {
		this.country = country;
	}

    /**
     * Get the company locale details of company.
     *
     * @return the company locale details.
     */
	public CompanyLocale getCompanyLocale() {
		return companyLocale;
	}

    /**
     * Set the company locale details of company.
     *
     * @param companyLocale
     */
	public void setCompanyLocale(CompanyLocale companyLocale) {
		this.companyLocale = companyLocale;
	}

	/**
	 * Same identity rule as Branch: equal only with a matching non-null id. An unsaved company
	 * equals only itself.
	 */
	@Override
	public boolean equals(Object other) {
		// The null check guards the equals call on the id, so an unsaved company is compared
		// without throwing. Subclasses of Company also pass the instanceof test.
		return (this == other) || (other instanceof Company) && (getId() != null)
				&& getId().equals(((Company) other).getId());
	}

	/**
	 * Equal ids give equal hashes. An id-less company uses identity hashing, so set the id before
	 * putting the company in a hash-based set or map; otherwise the entry is lost when the hash
	 * changes. The int sum may overflow and wrap harmlessly.
	 */
	@Override
	public int hashCode() {
		// Adding the class hash keeps the hashes of a Company and a Branch with the same id apart
		// in most cases.
		return (getId() != null)
				? (Company.class.hashCode() + getId().hashCode())
				: super.hashCode();
	}
}
