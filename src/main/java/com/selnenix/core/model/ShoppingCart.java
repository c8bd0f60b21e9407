package com.selnenix.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import evnelia.com.evnelia.util.Util;

/**
 * Holds the order items of a cart.
 */
public class ShoppingCart implements Serializable {

	private Collection<OrderItem> items = new LinkedList<OrderItem>();

	private BigDecimal value;

	/**
	 * @return the items
	 */
	public Collection<OrderItem> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(Collection<OrderItem> items) {
		this.items = items;
	}

	/**
	 * This method decreases an item quantity in the items list held in cart
	 * object, removing the item when its quantity is 1
	 *
	 * @param orderItemId
	 */
	@JsonIgnore
	public void decrementOrderItem(String orderItemId) {

		// The line is removed through the iterator, so the very line found goes, not an equal one.
		for (Iterator<OrderItem> iterator = items.iterator(); iterator.hasNext(); ) {
			OrderItem thisOrderItem = iterator.next();
			if (thisOrderItem.getOrderItemId().equals(orderItemId)) {
				// A line at quantity 1 is removed rather than taken to 0; an unknown id changes
				// nothing.
				if (thisOrderItem.getQuantity() == 1) {
					iterator.remove();
				} else {
					thisOrderItem.setQuantity(thisOrderItem.getQuantity() - 1);
				}
				break;
			}
		}

	}

	/**
	 * This method increase an item quantity in the items list held in cart
	 * object
	 */
	@JsonIgnore
	public void incrementOrderItem(String orderItemId) {
		for (OrderItem thisOrderItem : items) {
			if (thisOrderItem.getOrderItemId().equals(orderItemId)) {
				thisOrderItem.setQuantity(thisOrderItem.getQuantity() + 1);
				break;
			}
		}
	}

	/**
	 * This method replaces an item in the items list held in cart
	 * object
	 */
	@JsonIgnore
	public void replaceOrderItem(OrderItem newOrderItem) {
		// The replacement goes to the end of the list, so item order changes; if no id matches,
		// the new item is not added.
		for (Iterator<OrderItem> iterator = items.iterator(); iterator.hasNext(); ) {
			if (iterator.next().getOrderItemId().equals(newOrderItem.getOrderItemId())) {
				iterator.remove();
				items.add(newOrderItem);
				break;
			}
		}
	}

	/**
	 * @param newOrderItem
	 */
	@JsonIgnore
	public void addOrderItem(OrderItem newOrderItem) {
		boolean exists = false;

		// Matching uses OrderItem.equals, so a new line merges into the first equal one and its
		// quantity is added, e.g. 2 plus 3 gives 5.
		for (OrderItem existingOrderItem : items) {
			// If same product with same options is there in the cart, increment
			// the quantity.
			if (existingOrderItem.equals(newOrderItem)) {
				existingOrderItem.setQuantity(existingOrderItem.getQuantity() + newOrderItem.getQuantity());
				exists = true;
				break;
			}
		}
		if (!exists) {
			items.add(newOrderItem);
		}
	}

	@JsonIgnore
	public void clear() {
		this.items.clear();
	}

	@JsonIgnore
	public int getItemCount() {
		return items.size();
	}

	/**
	 * @return the value
	 */
	public BigDecimal getValue() {
		// Recomputed on every read from the item subtotals, so a value stored by setValue is
		// replaced; an empty cart gives zero.
		value = BigDecimal.ZERO;
		for (OrderItem thisOrderItem : items) {
			value = value.add(thisOrderItem.getPurchaseSubTotal());
		}
		return value;
	}

	/**
	 * @param items
	 *            the items whose total price becomes the value
	 */
	public void setValue(Collection<OrderItem> items) {
		// Converted from the numeric total with BigDecimal.valueOf, and this value lasts only
		// until the next getValue.
		this.value = BigDecimal.valueOf(Util.getTotalPrice(items));
	}

}
