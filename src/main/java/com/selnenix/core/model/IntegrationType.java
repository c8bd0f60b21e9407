package com.selnenix.core.model;

/**
 * Kinds of company integration. The code names no kind, so none is declared; an integration type
 * can only be left null until one is.
 */
public enum IntegrationType {

}
