package com.selnenix.core.model;

import java.util.Collection;

/**
 * Model class represents company integration.
 */
public class CompanyIntegration extends Persistable {

    private IntegrationType integrationType;

    private Channel channel;

    private String vendorName;

    /**
     * The owning company is referenced by plain id, not by a Company object, and may be null until
     * set.
     */
    private Integer companyId;

    /**
     * Null until set. The getter returns the live stored collection.
     */
    private Collection<CompanyIntegrationParam> companyIntegrationParams;

    /**
     * Get the integration type of company.
     *
     * @return the integration type.
     */
    public IntegrationType getIntegrationType() {
        return integrationType;
    }

    /**
     * Set the integration type of company.
     *
     * @param integrationType
     */
    public void setIntegrationType(IntegrationType integrationType) {
        this.integrationType = integrationType;
    }

    /**
     * Get the channel of company.
     *
     * @return the channel.
     */
    public Channel getChannel() {
        return channel;
    }

    /**
     * Set the channel of company.
     *
     * @param channel
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Get the vendor name of company.
     *
     * @return the vendor name.
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * Set the vendor name of company.
     *
     * @param vendorName
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Get the company id.
     *
     * @return the company id.
     */
    public Integer getCompanyId() {
        return companyId;
    }

    /**
     * Set the company id.
     *
     * @param companyId
     */
    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    /**
     * Get the collection of company integration param.
     *
     * @return the list of company integration param.
     */
    public Collection<CompanyIntegrationParam> getCompanyIntegrationParams() {
        return companyIntegrationParams;
    }

    /**
     * Set the collection of company integration param.
     *
     * @param companyIntegrationParams
     */
    public void setCompanyIntegrationParams(Collection<CompanyIntegrationParam> companyIntegrationParams) {
        this.companyIntegrationParams = companyIntegrationParams;
    }

    /**
     * Equality rests only on a matching non-null id. An unsaved integration equals nothing, not
     * even itself, and subclasses also pass the instanceof test.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof CompanyIntegration) && (getId() != null)
                && getId().equals(((CompanyIntegration) other).getId());
    }

    /**
     * Equal ids give equal hashes. Without an id, identity hashing is used, so assign the id
     * before storing the object in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return (getId() != null)
                ? (this.getClass().hashCode() + getId().hashCode())
                : super.hashCode();
    }
}
