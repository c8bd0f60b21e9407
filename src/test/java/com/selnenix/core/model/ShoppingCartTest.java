/*
 * Tests the in-memory ShoppingCart: how adding merges lines, how replace, increment and decrement
 * change a line by its order item id, and how getValue totals prices. The helpers build items from
 * a product id, price and quantity, and every option they build sits in option group 1.
 */
package com.selnenix.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class ShoppingCartTest {

    @Test
    public void addingAnItemWithTheSameProductAndOptionsMergesTheQuantity() {
        ShoppingCart cart = new ShoppingCart();
        // a and b share product 1 and option 7, so they merge to 2 + 3 = 5; c differs by option
        // and d by product, leaving three lines.
        cart.addOrderItem(item("a", 1, "5.00", 2, option(7, "1.50")));
        cart.addOrderItem(item("b", 1, "5.00", 3, option(7, "1.50")));
        cart.addOrderItem(item("c", 1, "5.00", 1, option(8, "1.50")));
        cart.addOrderItem(item("d", 2, "5.00", 1, option(7, "1.50")));

        assertEquals(3, cart.getItemCount());
        assertEquals(5, cart.getItems().iterator().next().getQuantity());
    }

    @Test
    public void replaceSwapsTheLineWithTheSameItemId() {
        ShoppingCart cart = new ShoppingCart();
        cart.addOrderItem(item("a", 1, "5.00", 1));
        cart.addOrderItem(item("b", 2, "3.00", 1));
        OrderItem replacement = item("a", 3, "4.00", 2);

        // Replacing a swaps in the new object, which then comes after b; z matches no line and is
        // not added, so two lines remain.
        cart.replaceOrderItem(replacement);
        cart.replaceOrderItem(item("z", 4, "1.00", 1));

        assertEquals(2, cart.getItemCount());
        Iterator<OrderItem> items = cart.getItems().iterator();
        assertEquals("b", items.next().getOrderItemId());
        assertSame(replacement, items.next());
    }

    @Test
    public void incrementAndDecrementChangeOneLineAndDropItAtZero() {
        ShoppingCart cart = new ShoppingCart();
        cart.addOrderItem(item("a", 1, "5.00", 1));
        cart.addOrderItem(item("b", 2, "3.00", 1));

        cart.incrementOrderItem("b");
        assertEquals(2, quantityOf(cart, "b"));
        cart.decrementOrderItem("b");
        assertEquals(1, quantityOf(cart, "b"));
        // Decrementing a from 1 to 0 removes its line.
        cart.decrementOrderItem("a");

        assertEquals(1, cart.getItemCount());
        assertEquals(1, quantityOf(cart, "b"));
    }

    @Test
    public void valueIsTheSumOfProductAndOptionsTimesQuantity() {
        ShoppingCart cart = new ShoppingCart();
        cart.addOrderItem(item("a", 1, "5.00", 2, option(7, "1.50")));
        cart.addOrderItem(item("b", 2, "3.00", 1));

        // (5.00 + 1.50) × 2 + 3.00 × 1 = 16.00, so the option price counts once per unit.
        assertEquals(new BigDecimal("16.00"), cart.getValue());
    }

    private static int quantityOf(ShoppingCart cart, String orderItemId) {
        for (OrderItem item : cart.getItems()) {
            if (item.getOrderItemId().equals(orderItemId)) {
                return item.getQuantity();
            }
        }
        return 0;
    }

    private static OrderItem item(String orderItemId, int productId, String price, int quantity, OrderItemOption... options) {
        Product product = new Product();
        product.setId(productId);
        product.setPrice(new BigDecimal(price));
        OrderItem item = new OrderItem();
        item.setOrderItemId(orderItemId);
        item.setProduct(product);
        item.setQuantity(quantity);
        // Copies into an ArrayList because Arrays.asList alone is fixed-size; with no options this
        // gives an empty list.
        item.setOrderItemOptions(new ArrayList<OrderItemOption>(Arrays.asList(options)));
        return item;
    }

    private static OrderItemOption option(int optionId, String price) {
        Option option = new Option();
        option.setId(optionId);
        option.setPrice(new BigDecimal(price));
        OptionGroup group = new OptionGroup();
        group.setId(1);
        OrderItemOption orderItemOption = new OrderItemOption();
        orderItemOption.setOption(option);
        // Every option is put in group 1, so the options in the first test differ only by id.
        orderItemOption.setParentOptionGroup(group);
        orderItemOption.setQuantity(1);
        return orderItemOption;
    }
}
