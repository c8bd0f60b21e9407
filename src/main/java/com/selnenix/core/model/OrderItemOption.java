/*
 * Models one option line under an order item: which option was picked, its parent option group and
 * parent option, how many were taken, and which order item it belongs to. The subtotal is not kept
 * as real state, because each read rebuilds it from the option's price and the quantity, so
 * setOption and setQuantity feed it directly. Equality rests on option, parent option group and
 * quantity.
 */
package com.selnenix.core.model;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * The child lines to an OrderItem.
 *
 * @see OrderItem
 */
public class OrderItemOption extends Persistable {

	private BigDecimal purchaseSubTotal;

	private int quantity;

	private Option option;

	private OptionGroup parentOptionGroup;

	private Option parentOption;

	private Integer orderItemId;

	@ApiModelProperty(value = "value of quantity")
	public int getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Recomputes the subtotal from the option price and the quantity.
	 */
	@ApiModelProperty(value = "purchase subtotal value")
	public BigDecimal getPurchaseSubTotal() {
		// Option must be set before this is called, since its price is read without a null check;
		// any value given to setPurchaseSubTotal is overwritten here.
		purchaseSubTotal = option.getPrice();
		// Scale follows BigDecimal multiply: a price of 2.50 times quantity 3 (scale 0) gives
		// 7.50, and quantity 0 gives a zero subtotal.
		purchaseSubTotal = purchaseSubTotal.multiply(new BigDecimal(getQuantity()));
		return purchaseSubTotal;
	}

	/**
	 * @param purchaseSubTotal
	 */
	public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
		this.purchaseSubTotal = purchaseSubTotal;
	}

	@ApiModelProperty(value = "option")
	public Option getOption() {
		return option;
	}

	/**
	 * @param option
	 */
	public void setOption(Option option) {
		this.option = option;
	}

	@ApiModelProperty(value = "parent option group")
	public OptionGroup getParentOptionGroup() {
		return parentOptionGroup;
	}

	/**
	 * @param parentOptionGroup
	 */
	public void setParentOptionGroup(OptionGroup parentOptionGroup) {
		this.parentOptionGroup = parentOptionGroup;
	}

	@ApiModelProperty(value = "parent option")
	public Option getParentOption() {
		return parentOption;
	}

	/**
	 * @param parentOption
	 */
	public void setParentOption(Option parentOption) {
		this.parentOption = parentOption;
	}

	@ApiModelProperty(value = "item id value")
	public Integer getOrderItemId() {
		return orderItemId;
	}

	/**
	 * @param orderItemId
	 */
	public void setOrderItemId(Integer orderItemId) {
		this.orderItemId = orderItemId;
	}

	/**
	 * check if one object is equal to another or not
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof OrderItemOption) {
			OrderItemOption otherOrderItemOption = (OrderItemOption) other;
			// Option and parent option group are read from this side without null checks; parent
			// option, order item id and subtotal play no part, so lines under different order
			// items with the same option, group and quantity compare equal.
			return (getOption().equals(otherOrderItemOption.getOption()) &&
				getParentOptionGroup().equals(otherOrderItemOption.getParentOptionGroup()) &&
				getQuantity() == otherOrderItemOption.getQuantity());
		} else {
			return false;
		}
	}
}
