/*
 * Checks that Util.getTotalPrice multiplies each item's product price plus its option prices by
 * the item's quantity, and sums the items. The helpers below build the products and options from
 * decimal strings.
 */
package evnelia.com.evnelia.util;

import static org.junit.Assert.assertEquals;

import com.selnenix.core.model.Option;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

    @Test
    public void totalAddsEachOptionOncePerUnitOfItsItem() {
        OrderItem withOptions = item("5.00", 3, option("1.50"), option("0.50"));
        OrderItem plain = item("2.00", 1);

        // The first item gives (5.00 + 1.50 + 0.50) × 3 = 21.00 and the plain one 2.00 × 1, so
        // 23.0 is expected, compared as a double within 1e-9.
        assertEquals(23.0, Util.getTotalPrice(Arrays.asList(withOptions, plain)), 1e-9);
    }

    @Test
    public void optionEntryWithoutAnOptionAddsNothing() {
        // The entry's option is never set, so the test expects only 5.00 × 2 = 10.0.
        assertEquals(10.0, Util.getTotalPrice(Arrays.asList(item("5.00", 2, new OrderItemOption()))), 1e-9);
    }

    private static OrderItem item(String price, int quantity, OrderItemOption... options) {
        Product product = new Product();
        product.setPrice(new BigDecimal(price));
        OrderItem item = new OrderItem();
        item.setProduct(product);
        item.setQuantity(quantity);
        // With no options passed, the varargs array is empty, so the item gets an empty list
        // rather than null.
        item.setOrderItemOptions(Arrays.asList(options));
        return item;
    }

    private static OrderItemOption option(String price) {
        Option option = new Option();
        option.setPrice(new BigDecimal(price));
        OrderItemOption orderItemOption = new OrderItemOption();
        orderItemOption.setOption(option);
        return orderItemOption;
    }
}
