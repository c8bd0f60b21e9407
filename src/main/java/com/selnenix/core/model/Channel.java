package com.selnenix.core.model;

/**
 * The channel of a CompanyIntegration.
 */
public class Channel {
}
