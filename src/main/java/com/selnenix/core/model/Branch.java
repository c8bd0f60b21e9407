package com.selnenix.core.model;

import com.selnenix.core.paymentgateway.BrainTree;
import com.selnenix.core.paymentgateway.EasyPay;
import com.selnenix.core.paymentgateway.Nochex;
import com.selnenix.core.paymentgateway.PayPal;
import com.selnenix.core.paymentgateway.PayPoint;
import com.selnenix.core.paymentgateway.Spreedly;
import com.selnenix.core.paymentgateway.Stripe;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Model class represents branch.
 */
public class Branch extends Persistable {

    private String name;
    private String urlPath;
    /**
     * The boxed Double may be null when no value has been set, unlike the primitive fields below,
     * which default to 0 or false. Callers that unbox it must check for null first.
     */
    private Double numReview;
    /**
     * Boxed Integer, so it is null until set. Auto-unboxing a null value throws a
     * NullPointerException.
     */
    private Integer count;
    private String phone;
    private String fax;
    private String postCode;
    private String addressLine1;
    private String addressLine2;
    private String town;
    private String city;
    private String county;
    private String country;
    private String locationWebLogoUrl;
    private String emailFrom;
    private String emailOrder;
    private String emailClient1;
    private String emailClient2;
    private String emailClient3;
    private String emailClientCC;
    private String smsClient;
    /**
     * The primitive booleans default to false when an object is created without setting them. A
     * missing value is therefore indistinguishable from an explicit false.
     */
    private boolean orderConfirmation;
    private boolean clientSendSms;
    private boolean clientSendMail;
    private boolean clientSendFax;
    private boolean clientPhoneNotify;
    private boolean encryptPassword;
    private boolean automaticPrinting;
    private String timeZone;
    /**
     * Primitive int, so it defaults to 0, and 0 cannot be told apart from an unset score.
     */
    private int score;
    private boolean active;
    private boolean archive;
    /**
     * The branch refers to its company by plain id, not by a Company reference. It is null until
     * set.
     */
    private Integer companyId;
    /**
     * Latitude and longitude are kept as text. Any numeric parsing and range checking happen
     * outside this class.
     */
    private String latitude;
    private String longitude;
    private String orderConfirmationSetting;
    private boolean outsourcedDelivery;
    private boolean hasPreOrdering;
    /**
     * Boxed Boolean, unlike hasPreOrdering, so three states are possible: true, false, or null
     * when unset. getHasReviews can return null.
     */
    private Boolean hasReviews;

    /**
     * The collections and gateway objects start out null, not empty. The getters return the stored
     * reference as it is, so callers must handle null, and changes made through a returned
     * collection affect this branch.
     */
    private Collection<DeliveryZone> deliveryZones;

    private Collection<PaymentMethod> paymentMethods;
    private Collection<Service> services;
    private Collection<Tax> taxes;
    private Collection<DayOpeningTime> dayOpeningTimes;
    private Collection<DateOpeningTime> dateOpeningTimes;
    private Collection<OrderDiscountRule> orderDiscountRules;
    private Collection<PromoCodeDiscountRule> promoCodeDiscountRules;
    private Collection<CuisineType> cuisineTypes;
    private Collection<Review> reviews;
    private Collection<BranchIntegration> branchIntegrations;
    /**
     * Each gateway field holds at most one configuration of that gateway type for this branch.
     * Null means none has been set.
     */
    private PayPoint payPoint;
    private Nochex nochex;
    private Spreedly spreedly;
    private PayPal payPal;
    private EasyPay easyPay;
    private Stripe stripe;
    private BrainTree brainTree;

	public Double getNumReview() {
		return numReview;
	}

	public void setNumReview(Double numReview) {
		this.numReview = numReview;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

    /**
     * The is-prefixed accessor pair follows the JavaBean naming for a primitive boolean property
     * called hasPreOrdering.
     */
    public boolean isHasPreOrdering() {
        return hasPreOrdering;
    }

    public void setHasPreOrdering(boolean hasPreOrdering) {
        this.hasPreOrdering = hasPreOrdering;
    }

    /**
     * Get the name of branch.
     *
     * @return the name.
     */
    @ApiModelProperty("name of the branch in alphanumeric")
    public String getName() {
        return name;
    }

    /**
     * Set the name of branch.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the url path of the branch.
     *
     * @return the url path.
     */
    @ApiModelProperty("url path of the branch in alphanumeric")
    public String getUrlPath() {
        return urlPath;
    }

    /**
     * Set the url path of the branch.
     *
     * @param urlPath
     */
    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    /**
     * Get the phone number of the branch.
     *
     * @return the phone number.
     */
    @ApiModelProperty("phone number of the branch")
    public String getPhone() {
        return phone;
    }

    /**
     * Set the phone number of the branch.
     *
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Get the fax number of the branch.
     *
     * @return the fax number.
     */
    @ApiModelProperty("fax number of the branch")
    public String getFax() {
        return fax;
    }

    /**
     * Set the fax number of the branch.
     *
     * @param fax
     */
    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * Get the postal code of the branch.
     *
     * @return the postal code.
     */
    @ApiModelProperty("postcode of the branch")
    public String getPostCode() {
        return postCode;
    }

    /**
     * Set the postal code.
     *
     * @param postCode
     */
    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Get the address line 1 of the branch.
     *
     * @return the address line 1.
     */
    @ApiModelProperty("address line 1 of the branch")
    public String getAddressLine1() {
        return addressLine1;
    }

    /**
     * Set the address line 1 of the branch.
     *
     * @param addressLine1
     */
    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /**
     * Get the address line 2 of the branch.
     *
     * @return the address line 2.
     */
    @ApiModelProperty("address line 2 of the branch")
    public String getAddressLine2() {
        return addressLine2;
    }

    /**
     * Set the address line 2 of branch.
     *
     * @param addressLine2
     */
    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     * Get the town where branch is located.
     *
     * @return the name of town.
     */
    @ApiModelProperty("town where branch is located")
    public String getTown() {
        return town;
    }

    /**
     * Set the town where branch is located.
     *
     * @param town
     */
    public void setTown(String town) {
        this.town = town;
    }

    /**
     * Get the city where branch is located.
     *
     * @return the name of city.
     */
    @ApiModelProperty("city where branch is located")
    public String getCity() {
        return city;
    }

    /**
     * Set the city where branch is located.
     *
     * @param city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Get the county where branch is located.
     *
     * @return the name of county.
     */
    @ApiModelProperty("county where branch is located")
    public String getCounty() {
        return county;
    }

    /**
     * Set the county where branch is located.
     *
     * @param county
     */
    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * Get the country where branch is located.
     *
     * @return the name of country.
     */
    @ApiModelProperty("country where branch is located")
    public String getCountry() {
        return country;
    }

    /**
     * Set the country where branch is located.
     *
     * @param country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Get the logo of branch.
     *
     * @return the logo url.
     */
    @ApiModelProperty("logo of the branch")
    public String getLocationWebLogoUrl() {
        return locationWebLogoUrl;
    }

    /**
     * Set the logo of branch.
     *
     * @param locationWebLogoUrl
     */
    public void setLocationWebLogoUrl(String locationWebLogoUrl) {
        this.locationWebLogoUrl = locationWebLogoUrl;
    }

    /**
     * Get the email of from of the branch.
     *
     * @return the email address.
     */
    @ApiModelProperty("email address of email from of branch.")
    public String getEmailFrom() {
        return emailFrom;
    }

    /**
     * Set the email of from of the branch.
     *
     * @param emailFrom
     */
    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }

    /**
     * Get the email order of the branch.
     *
     * @return the email order.
     */
    @ApiModelProperty("email order of the branch")
    public String getEmailOrder() {
        return emailOrder;
    }

    /**
     * Set the email order of the branch.
     *
     * @param emailOrder
     */
    public void setEmailOrder(String emailOrder) {
        this.emailOrder = emailOrder;
    }

    /**
     * Get the email client 1 of the branch.
     *
     * @return the email client 1.
     */
    @ApiModelProperty("email client 1 of the branch")
    public String getEmailClient1() {
        return emailClient1;
    }

    /**
     * Set the email client 1 of the branch.
     *
     * @param emailClient1
     */
    public void setEmailClient1(String emailClient1) {
        this.emailClient1 = emailClient1;
    }

    /**
     * Get the email client 2 of the branch.
     *
     * @return the email client 2.
     */
    @ApiModelProperty("email client 2 of the branch")
    public String getEmailClient2() {
        return emailClient2;
    }

    /**
     * Set the email client 2 of the branch.
     *
     * @param emailClient2
     */
    public void setEmailClient2(String emailClient2) {
        this.emailClient2 = emailClient2;
    }

    /**
     * Get the email client 3 of the branch.
     *
     * @return the email client 3.
     */
    @ApiModelProperty("email client 3 of the branch")
    public String getEmailClient3() {
        return emailClient3;
    }

    /**
     * Set the email client 3 of the branch.
     *
     * @param emailClient3
     */
    public void setEmailClient3(String emailClient3) {
        this.emailClient3 = emailClient3;
    }

    /**
     * Get the email address in cc of the branch.
     *
     * @return the email.
     */
    @ApiModelProperty("email address in cc of the branch")
    public String getEmailClientCC() {
        return emailClientCC;
    }

    /**
     * Set the email address in cc of the branch.
     *
     * @param emailClientCC
     */
    public void setEmailClientCC(String emailClientCC) {
        this.emailClientCC = emailClientCC;
    }

    /**
     * Get the sms of the client.
     *
     * @return the sms.
     */
    @ApiModelProperty("sms client of the branch")
    public String getSmsClient() {
        return smsClient;
    }

    /**
     * Set the sms client of the branch.
     *
     * @param smsClient
     */
    public void setSmsClient(String smsClient) {
        this.smsClient = smsClient;
    }

    /**
     * Is order confirmation enabled?
     *
     * @return true or false
     */
    @ApiModelProperty("Is order confirmation required for branch or not? Provide true or false value.")
    public boolean getOrderConfirmation() {
        return orderConfirmation;
    }

    /**
     * Set can order confirmation enabled or not?
     *
     * @param orderConfirmation
     */
    public void setOrderConfirmation(boolean orderConfirmation) {
        this.orderConfirmation = orderConfirmation;
    }

    /**
     * Can branch send sms?
     *
     * @return true or false
     */
    @ApiModelProperty("can branch send sms? Provide in true or false.")
    public boolean getClientSendSms() {
        return clientSendSms;
    }

    /**
     * Set can send sms or not?
     *
     * @param clientSendSms
     */
    public void setClientSendSms(boolean clientSendSms) {
        this.clientSendSms = clientSendSms;
    }

    /**
     * Can branch send mail?
     *
     * @return true or false
     */
    @ApiModelProperty("can branch send email? Provide in true or false.")
    public boolean getClientSendMail() {
        return clientSendMail;
    }

    /**
     * Set can send-mail is enabled or not?
     *
     * @param clientSendMail
     */
    public void setClientSendMail(boolean clientSendMail) {
        this.clientSendMail = clientSendMail;
    }

    /**
     * Can branch send fax?
     *
     * @return true or false
     */
    @ApiModelProperty("can branch send fax? Provide in true or false.")
    public boolean getClientSendFax() {
        return clientSendFax;
    }

    /**
     * Set can send fax is enabled or not?
     *
     * @param clientSendFax
     */
    public void setClientSendFax(boolean clientSendFax) {
        this.clientSendFax = clientSendFax;
    }

    /**
     * Can branch notify over phone?
     *
     * @return true or false
     */
    @ApiModelProperty("can branch notify over phone? Provide in true or false.")
    public boolean getClientPhoneNotify() {
        return clientPhoneNotify;
    }

    /**
     * Set can notification enabled over the phone or not?
     *
     * @param clientPhoneNotify
     */
    public void setClientPhoneNotify(boolean clientPhoneNotify) {
        this.clientPhoneNotify = clientPhoneNotify;
    }

    /**
     * Is encrypted password provided or not?
     *
     * @return true or false
     */
    @ApiModelProperty("Encrypted password of the branch")
    public boolean getEncryptPassword() {
        return encryptPassword;
    }

    /**
     * Set is encrypted password enabled or not?
     *
     * @param encryptPassword
     */
    public void setEncryptPassword(boolean encryptPassword) {
        this.encryptPassword = encryptPassword;
    }

    /**
     * Is automatic printing enabled?
     *
     * @return true or false
     */
    @ApiModelProperty("Is automatic printing enabled? Provide in true or false.")
    public boolean getAutomaticPrinting() {
        return automaticPrinting;
    }

    /**
     * Set automatic printing is enabled or not?
     *
     * @param automaticPrinting
     */
    public void setAutomaticPrinting(boolean automaticPrinting) {
        this.automaticPrinting = automaticPrinting;
    }

    /**
     * Get the time zone of the location where branch is located.
     *
     * @return the time zone.
     */
    @ApiModelProperty("Timezone of the location where branch is located.")
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Set the time zone of the location where branch is located.
     *
     * @param timeZone
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Get the score of branch.
     *
     * @return the score.
     */
    public int getScore() {
        return score;
    }

    /**
     * Set the score of branch.
     *
     * @param score
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Is branch active presently?
     *
     * @return true or false
     */
    @ApiModelProperty("Is branch active presently? Provide in true or false.")
    public boolean isActive() {
        return active;
    }

    /**
     * Set is branch active or not?
     *
     * @param active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Can branch deleted?
     *
     * @return true or false
     */
    @ApiModelProperty("can branch deleted? Provide in true or false.")
    public boolean isArchive() {
        return archive;
    }

    /**
     * Set branch is deleted or not?
     *
     * @param archive
     */
    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    /**
     * Get the company of branch belongs to.
     *
     * @return the company it belongs to.
     */
    @ApiModelProperty("company Id of branch.")
    public Integer getCompanyId() {
        return companyId;
    }

    /**
     * Set the company which branch belongs to.
     *
     * @param companyId
     */
    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    /**
     * Get the latitude of the location where branch is located.
     *
     * @return the latitude.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * Set the latitude of the location where branch is located.
     *
     * @param latitude
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Get the longitude of the location where branch is located.
     *
     * @return the longitude.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * Set the longitude of the location where branch is located.
     *
     * @param longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * This is a free-text setting kept alongside the boolean orderConfirmation flag. This class
     * does not keep the two in agreement.
     */
    public String getOrderConfirmationSetting() {
        return orderConfirmationSetting;
    }

    public void setOrderConfirmationSetting(String orderConfirmationSetting) {
        this.orderConfirmationSetting = orderConfirmationSetting;
    }

    /**
     * Get the outsourced delivery is enabled for branch or not?
     *
     * @return the true or false.
     */
    public boolean isOutsourcedDelivery() {
        return outsourcedDelivery;
    }

    /**
     * Set the outsourced delivery is enabled for branch or not?
     *
     * @param outsourcedDelivery
     */
    public void setOutsourcedDelivery(boolean outsourcedDelivery) {
        this.outsourcedDelivery = outsourcedDelivery;
    }

    public Boolean getHasReviews() {
        return hasReviews;
    }

    public void setHasReviews(Boolean hasReviews) {
        this.hasReviews = hasReviews;
    }

    /**
     * Get the collection of payment method.
     *
     * @return the list of payment method.
     */
    @ApiModelProperty(hidden = true)
    public Collection<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Set the collection of payment method.
     *
     * @param paymentMethods
     */
    public void setPaymentMethods(Collection<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * Get the collection of service.
     *
     * @return the list of service.
     */
    @ApiModelProperty(hidden = true)
    public Collection<Service> getServices() {
        return services;
    }

    /**
     * Set the collection of service.
     *
     * @param services
     */
    public void setServices(Collection<Service> services) {
        this.services = services;
    }

    /**
     * Get the collection of tax.
     *
     * @return the list of tax.
     */
    public Collection<Tax> getTaxes() {
        return taxes;
    }

    /**
     * Set the collection of tax.
     *
     * @param taxes
     */
    public void setTaxes(Collection<Tax> taxes) {
        this.taxes = taxes;
    }

    /**
     * Get the collection of day opening time.
     *
     * @return the list of day opening time.
     */
    @ApiModelProperty(hidden = true)
    public Collection<DayOpeningTime> getDayOpeningTimes() {
        return dayOpeningTimes;
    }

    /**
     * Set the collection of day opening time.
     *
     * @param dayOpeningTimes
     */
    public void setDayOpeningTimes(Collection<DayOpeningTime> dayOpeningTimes) {
        this.dayOpeningTimes = dayOpeningTimes;
    }

    /**
     * Get the collection of date opening time.
     *
     * @return the list of date opening time.
     */
    @ApiModelProperty(hidden = true)
    public Collection<DateOpeningTime> getDateOpeningTimes() {
        return dateOpeningTimes;
    }

    /**
     * Set the collection of date opening time.
     *
     * @param dateOpeningTimes
     */
    public void setDateOpeningTimes(Collection<DateOpeningTime> dateOpeningTimes) {
        this.dateOpeningTimes = dateOpeningTimes;
    }

    /**
     * Get the collection of order discount rule.
     *
     * @return the list of order discount rule.
     */
    @ApiModelProperty(hidden = true)
    public Collection<OrderDiscountRule> getOrderDiscountRules() {
        return orderDiscountRules;
    }

    /**
     * Set the collection of order discount rule.
     *
     * @param orderDiscountRules
     */
    public void setOrderDiscountRules(Collection<OrderDiscountRule> orderDiscountRules) {
        this.orderDiscountRules = orderDiscountRules;
    }

    /**
     * Get the collection of promo code discount rule.
     *
     * @return the list of promo code discount rule.
     */
    @ApiModelProperty(hidden = true)
    public Collection<PromoCodeDiscountRule> getPromoCodeDiscountRules() {
        return promoCodeDiscountRules;
    }

    /**
     * Set the collection of promo code discount rule.
     *
     * @param promoCodeDiscountRules
     */
    public void setPromoCodeDiscountRules(Collection<PromoCodeDiscountRule> promoCodeDiscountRules) {
        this.promoCodeDiscountRules = promoCodeDiscountRules;
    }

    /**
     * Get the collection of delivery zone.
     *
     * @return the list of delivery zone.
     */
    public Collection<DeliveryZone> getDeliveryZones() {
        return deliveryZones;
    }

    /**
     * Set the collection of delivery zone.
     *
     * @param deliveryZones
     */
    public void setDeliveryZones(Collection<DeliveryZone> deliveryZones) {
        this.deliveryZones = deliveryZones;
    }

    /**
     * Get the collection of cuisine type.
     *
     * @return the list of cuisine type.
     */
    @ApiModelProperty(hidden = true)
    public Collection<CuisineType> getCuisineTypes() {
        return cuisineTypes;
    }

    /**
     * Set the collection of cuisine type.
     *
     * @param cuisineTypes
     */
    public void setCuisineTypes(Collection<CuisineType> cuisineTypes) {
        this.cuisineTypes = cuisineTypes;
    }

    /**
     * Get the collection of review.
     *
     * @return the list of review.
     */
    public Collection<Review> getReviews() {
        return reviews;
    }

    /**
     * Set the collection of review.
     *
     * @param reviews
     */
    public void setReviews(Collection<Review> reviews) {
        this.reviews = reviews;
    }

    /**
     * Get the collection of branch integration.
     *
     * @return the list of branch integration.
     */
    public Collection<BranchIntegration> getBranchIntegrations() {
        return branchIntegrations;
    }

    /**
     * Set the collection of branch integration.
     *
     * @param branchIntegrations
     */
    public void setBranchIntegrations(Collection<BranchIntegration> branchIntegrations) {
        this.branchIntegrations = branchIntegrations;
    }

    /**
     * Get the pay point details of branch.
     *
     * @return the pay point details.
     */
    @ApiModelProperty(hidden = true)
    public PayPoint getPayPoint() {
        return payPoint;
    }

    /**
     * Set the pay point details of branch.
     *
     * @param payPoint
     */
    public void setPayPoint(PayPoint payPoint) {
        this.payPoint = payPoint;
    }

    /**
     * Get the no-chex details of branch.
     *
     * @return the no-chex details.
     */
    @ApiModelProperty(hidden = true)
    public Nochex getNochex() {
        return nochex;
    }

    /**
     * Set the no-chex details of branch.
     *
     * @param nochex
     */
    public void setNochex(Nochex nochex) {
        this.nochex = nochex;
    }

    /**
     * Get the spreedly details of branch.
     *
     * @return the spreedly details.
     */
    @ApiModelProperty(hidden = true)
    public Spreedly getSpreedly() {
        return spreedly;
    }

    /**
     * Set the spreedly details of branch.
     *
     * @param spreedly
     */
    public void setSpreedly(Spreedly spreedly) {
        this.spreedly = spreedly;
    }

    /**
     * Get the pay pal details of branch.
     *
     * @return the pay pal details.
     */
    @ApiModelProperty(hidden = true)
    public PayPal getPayPal() {
        return payPal;
    }

    /**
     * Set the pay pal details of branch.
     *
     * @param payPal
     */
    public void setPayPal(PayPal payPal) {
        this.payPal = payPal;
    }

    /**
     * Get the easy pay details of branch.
     *
     * @return the easy pay details.
     */
    @ApiModelProperty(hidden = true)
    public EasyPay getEasyPay() {
        return easyPay;
    }

    /**
     * Set easy pay details of branch.
     *
     * @param easyPay
     */
    public void setEasyPay(EasyPay easyPay) {
        this.easyPay = easyPay;
    }

    /**
     * Get the stripe details of branch.
     *
     * @return the stripe details.
     */
    @ApiModelProperty(hidden = true)
    public Stripe getStripe() {
        return stripe;
    }

    /**
     * Set the stripe details of branch.
     *
     * @param stripes
     */
    public void setStripe(Stripe stripes) {
        this.stripe = stripes;
    }

    /**
     * Get the brain tree details of branch.
     *
     * @return the brain tree details.
     */
    @ApiModelProperty(hidden = true)
    public BrainTree getBrainTree() {
        return brainTree;
    }

    /**
     * Set the brain tree details of branch.
     *
     * @param brainTree
     */
    public void setBrainTree(BrainTree brainTree) {
        this.brainTree = brainTree;
    }

    /**
     * Two branches are equal only when both carry the same non-null id. A branch without an id is
     * equal only to itself. So a fresh, unsaved branch placed in a set or used as a map key can
     * only be found again through that same instance.
     */
    @Override
    public boolean equals(Object other) {
        // The instanceof test also accepts subclasses of Branch. The null check comes before
        // getId().equals, so comparing an unsaved branch returns false instead of throwing a
        // NullPointerException.
        return (this == other) || (other instanceof Branch) && (getId() != null)
                && getId().equals(((Branch) other).getId());
    }

    /**
     * This agrees with equals: branches with equal ids give equal hashes, because the class hash
     * plus the id hash is the same for both. Without an id it falls back to identity hashing from
     * the superclass. Assigning an id to a branch after it is stored in a hash-based collection
     * changes its hash and strands the entry, so set the id before insertion or rebuild the
     * collection.
     */
    @Override
    public int hashCode() {
        // The class hash is added to the id hash. For the same id, a Branch and a Company
        // therefore usually get different hash codes, even though the id hash alone would be
        // identical. The int addition may overflow and wrap, which is harmless for a hash code.
        return (getId() != null)
                ? (Branch.class.hashCode() + getId().hashCode())
                : super.hashCode();
    }
}
