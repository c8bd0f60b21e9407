/*
 * Represents one line of an order: a product, its chosen options, a quantity, who it is for and
 * its instructions, pointing back to its CustomerOrder. The subtotal is recomputed whenever it is
 * read, and equality compares content rather than id.
 */
package com.selnenix.core.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Collection;

public class OrderItem extends Persistable {

    private Product product;
    /**
     * Back side of the CustomerOrder link: Jackson omits it when writing an item and fills it when
     * the item is read inside its order; transient also keeps it out of Java serialization.
     */
    @JsonBackReference
    private transient CustomerOrder customerOrder;
    private Collection<OrderItemOption> orderItemOptions;
    private String orderItemId;  // unique id of the item
    private String forWho;
    /**
     * Starts at 0, so an item whose quantity is never set has a zero subtotal.
     */
    private int quantity = 0;
    private BigDecimal purchaseSubTotal;
    private String instructions;

    @ApiModelProperty(value = "item id unique value")
    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    
    @ApiModelProperty(value = "for who value")
    public String getForWho() {
        return forWho;
    }

    public void setForWho( String forWho ) {
        this.forWho = forWho;
    }
    
    @ApiModelProperty(value = "instructions of item")
    public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

    @ApiModelProperty(value = "quantity of item")
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity( int quantity ) {
        this.quantity = quantity;
    }

    @ApiModelProperty(value = "purchase subtotal value")
    public BigDecimal getPurchaseSubTotal() {
        // Recomputes on every call and overwrites the field, so a value given to the setter is
        // replaced at the next read; product and orderItemOptions must be non-null. Example: price
        // 5.00 with options 0.50 and 1.00 at quantity 3 gives (5.00 + 0.50 + 1.00) x 3 = 19.50.
        purchaseSubTotal = getProduct().getPrice();
        for( OrderItemOption thisOrderItemOption : getOrderItemOptions() ) {
            purchaseSubTotal = purchaseSubTotal.add(thisOrderItemOption.getPurchaseSubTotal());
        }
        purchaseSubTotal = purchaseSubTotal.multiply(new BigDecimal(getQuantity()));
        return purchaseSubTotal;
    }

    public void setPurchaseSubTotal( BigDecimal purchaseSubTotal ) {
        this.purchaseSubTotal = purchaseSubTotal;
    }

    @ApiModelProperty(value = "product")
    public Product getProduct() {
        return product;
    }

    public void setProduct( Product product ) {
        this.product = product;
    }

    @ApiModelProperty(value = "customer order to which order item belongs to")
    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder( CustomerOrder customerOrder ) {
        this.customerOrder = customerOrder;
    }

    @ApiModelProperty(value = "item options")
    public Collection<OrderItemOption> getOrderItemOptions() {
        return orderItemOptions;
    }

    public void setOrderItemOptions( Collection<OrderItemOption> orderItemOptions ) {
        this.orderItemOptions = orderItemOptions;
    }

    /**
     * Items match when products are equal, forWho and instructions are each null on the other item
     * or equal to this one's, and each option collection contains the other's; order and repeats
     * are ignored, so [A, A, B] matches [A, B].
     */
    @Override
    public boolean equals( Object other ) {
        boolean result = false;
        if( other instanceof OrderItem ) {
            OrderItem otherOrderItem = (OrderItem) other;
            result = otherOrderItem.getProduct().equals(getProduct()) &&
                    (otherOrderItem.getForWho() == null || otherOrderItem.getForWho().equals(getForWho())) &&
                    (otherOrderItem.getInstructions() == null || otherOrderItem.getInstructions().equals(getInstructions()))  &&
                     otherOrderItem.getOrderItemOptions().containsAll(getOrderItemOptions()) &&
                     getOrderItemOptions().containsAll(otherOrderItem.getOrderItemOptions());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return ( getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode() );
    }


}
