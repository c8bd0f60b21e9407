/*
 * Runs the core service classes against a locally started backend. Each test builds its own
 * service objects, each with a fresh RestTemplate. The tests share the backend's data: company 61,
 * branches 6101 and 6102, the customer alice with her address, the published reviews, and the
 * outbox of sent mails. Tests that write data first create a customer whose email holds a random
 * UUID, so their records never collide. The static paid flag is the only switch a test flips, and
 * it is always reset in a finally block.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Review;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.request.stripe.StripeChargeRequest;
import com.selnenix.core.paymentgateway.request.stripe.StripeCustomerRequest;
import com.selnenix.core.request.api.v1.CreateReviewRequest;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.OrderDiscountRuleService;
import com.selnenix.core.service.PaymentMethodRuleService;
import com.selnenix.core.service.ProductService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;
import com.selnenix.core.service.TransIDService;
import com.selnenix.core.service.api.v1.AddressService;
import com.selnenix.core.service.api.v1.AreaService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.CityService;
import com.selnenix.core.service.api.v1.CompanyService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.service.api.v1.ReviewService;
import com.selnenix.core.service.api.v1.StripeService;
import com.selnenix.core.util.DateUtil;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.client.RestTemplate;

/**
 * The backend stand-in through the core services, called the way the dialogs call them.
 */
public class BackendServerTest {

    /**
     * Runs once for the class, so every test sees one backend and whatever earlier tests wrote to
     * it; JUnit fixes no order among the tests.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void customers() throws Exception {
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        // The customer alice is expected to hold exactly one address.
        Customer alice = login("alice@example.com", "secret123");
        assertEquals("Alice", alice.getFirstName());
        assertEquals(1, alice.getAddresses().size());
        // login() turns any exception from authentication into null, so a wrong password shows up
        // here as null.
        assertNull(login("alice@example.com", "secret124"));

        Customer created = newCustomer("secret1");
        String email = created.getEmail();
        // Looks the new customer up by its unique email, asking for one result, and checks it has
        // the id createCustomer returned.
        assertEquals(created.getId(), customers.findCustomers(false, 0, 1, email, "MEMBER", 61, null).iterator().next().getId());
        assertEquals(204, (int) customers.updateCustomerPassword("secret1", "secret2", created.getId()));
        // The first change returns 204; this repeat still quotes "secret1" as the old password,
        // which is now stale, so it gets 422 and "secret2" stays in force, as the two logins below
        // confirm.
        assertEquals(422, (int) customers.updateCustomerPassword("secret1", "secret3", created.getId()));
        assertNull(login(email, "secret1"));
        assertNotNull(login(email, "secret2"));

        // Deleting also checks the password: the stale one gets 422 and the current one 204, after
        // which the email search comes back empty.
        assertEquals(422, (int) customers.deleteCustomer("secret1", created.getId()));
        assertEquals(204, (int) customers.deleteCustomer("secret2", created.getId()));
        assertTrue(customers.findCustomers(false, 0, 1, email, "MEMBER", 61, null).isEmpty());
    }

    @Test
    public void addresses() throws Exception {
        AddressService addresses = new AddressService();
        addresses.setRestTemplate(new RestTemplate());
        Customer customer = newCustomer("secret1");
        // This first address only sets up the order check: findAddresses is expected to list
        // addresses in creation order, putting the second one at index 1.
        addresses.createAddress(address(customer.getId(), "1 Old Road", "SW1A 1AA"));
        Address created = addresses.createAddress(address(customer.getId(), "2 New Road", "SW1A 2AA"));

        List<Address> list = new ArrayList<>(addresses.findAddresses(0, 20, customer.getId()));
        assertEquals(2, list.size());
        assertEquals(created.getId(), list.get(1).getId());
        assertEquals(Arrays.asList("addressLine1", "addressLine2", "postCode"),
                list.get(1).getAddressFields().stream().map(AddressField::getFieldName).collect(Collectors.toList()));

        // An update sends a whole new field set under the existing id, so the stored first field
        // then holds the edited line.
        Address edited = address(customer.getId(), "3 Edited Road", "SW1A 2AA");
        edited.setId(created.getId());
        addresses.updateAddress(edited);
        list = new ArrayList<>(addresses.findAddresses(0, 20, customer.getId()));
        assertEquals("3 Edited Road", list.get(1).getAddressFields().iterator().next().getFieldValue());

        assertEquals(204, (int) addresses.deleteAddressByID(created.getId()));
        assertEquals(1, addresses.findAddresses(0, 20, customer.getId()).size());
        // A second delete of the same id gets 404 rather than 204, and only the first address
        // remains.
        assertEquals(404, (int) addresses.deleteAddressByID(created.getId()));
    }

    @Test
    public void orders() throws Exception {
        CustomerOrderService orders = new CustomerOrderService();
        orders.setRestTemplate(new RestTemplate());
        Customer customer = newCustomer("secret1");
        assertFalse(orders.hasPlacedCustomerOrder(customer.getId()));

        String transId = newTransId();
        // The trans id is issued before the order exists, so it does not yet count as existing; it
        // does once an order carries it.
        assertFalse(orders.transIDExists(transId));
        CustomerOrder local = order(customer, transId, "CASH", "PROCESSED");
        CustomerOrder created = orders.createCustomerOrder(local);
        assertNotNull(created.getId());
        assertTrue(orders.transIDExists(transId));
        assertTrue(orders.hasPlacedCustomerOrder(customer.getId()));
        CustomerOrder found = orders.findByTransId(transId);
        assertEquals(created.getId(), found.getId());
        // The order read back keeps the one option that order() attached to its single item.
        assertEquals(1, found.getOrderItems().iterator().next().getOrderItemOptions().size());
        // The test expects no last order date for this customer and branch right after
        // createCustomerOrder.
        assertNull(orders.getLastOrderDateByCustomerIdAndBranchId(customer.getId(), 6101));

        // As the summary dialog does: the created order with the basket's items, then dispatch.
        created.setOrderItems(local.getOrderItems());
        Branch branch = branch(6101);
        CompanyService companies = new CompanyService();
        companies.setRestTemplate(new RestTemplate());
        // sendOrder gets an empty ShoppingCart, the company and branch read from the backend, the
        // cash delivery payment method and the UK locale twice; its effect is checked only through
        // the outbox.
        orders.sendOrder(new ShoppingCart(), companies.findCompanyByID(61), branch, customer, created,
                method(branch, "CASH", "DELIVERY"), null, Locale.UK, Locale.UK);
        boolean dispatched = false;
        // The outbox holds mail from every test, so the loop scans all of it; |= keeps the flag
        // true once any order-to-restaurant mail carries this trans id.
        for (JsonNode mail : BackendServer.outbox()) {
            dispatched |= mail.path("type").asText().equals("order-to-restaurant") && mail.path("transId").asText().equals(transId);
        }
        assertTrue(dispatched);
    }

    @Test
    public void pricing() throws Exception {
        Branch branch = branch(6101);
        PaymentMethodRuleService surcharges = new PaymentMethodRuleService();
        surcharges.setRestTemplate(new RestTemplate());
        // Card delivery: the expected 0.50 surcharge is added to the 22.50 subtotal, giving 23.00.
        CustomerOrder card = pricedOrder("DELIVERY", "CARD", "20.00", "22.50", null);
        CustomerOrder charged = surcharges.chargeSurcharge(card, method(branch, "CARD", "DELIVERY"));
        assertEquals(new BigDecimal("0.50"), charged.getSurCharge());
        assertEquals(new BigDecimal("23.00"), charged.getSubTotal());
        assertEquals("0.00", String.valueOf(surcharges.chargeSurcharge(pricedOrder("DELIVERY", "CASH", "20.00", "22.50", null),
                method(branch, "CASH", "DELIVERY")).getSurCharge()));
        // Card collection on 20.00 expects 0.40, not the delivery figure, so the surcharge depends
        // on order type as well as payment type.
        assertEquals(new BigDecimal("0.40"), surcharges.chargeSurcharge(pricedOrder("COLLECTION", "CARD", "20.00", "20.00", null),
                method(branch, "CARD", "COLLECTION")).getSurCharge());

        OrderDiscountRuleService discounts = new OrderDiscountRuleService();
        discounts.setRestTemplate(new RestTemplate());
        // Branch 6101's rules are expected to give 3.00 on a 30.00 delivery, nothing on a 20.00
        // delivery, and 2.00 on a 20.00 collection.
        assertEquals(new BigDecimal("3.00"), discounts.calculateDiscounts(branch, pricedOrder("DELIVERY", "CASH", "30.00", "30.00", null)).getOrderDiscount());
        assertEquals(new BigDecimal("0.00"), discounts.calculateDiscounts(branch, pricedOrder("DELIVERY", "CASH", "20.00", "20.00", null)).getOrderDiscount());
        assertEquals(new BigDecimal("2.00"), discounts.calculateDiscounts(branch, pricedOrder("COLLECTION", "CASH", "20.00", "20.00", null)).getOrderDiscount());

        PromoCodeDiscountRuleService promos = new PromoCodeDiscountRuleService();
        promos.setRestTemplate(new RestTemplate());
        // " welcome10", with its leading space and lower case, still earns 2.00 on 20.00; an
        // unmatched code earns 0.00.
        assertEquals(new BigDecimal("2.00"), promos.calculatePromoCodeDiscounts(branch, pricedOrder("DELIVERY", "CASH", "20.00", "20.00", " welcome10")).getPromoCodeDiscount());
        assertEquals(new BigDecimal("0.00"), promos.calculatePromoCodeDiscounts(branch, pricedOrder("DELIVERY", "CASH", "20.00", "20.00", "WELCOME20")).getPromoCodeDiscount());
    }

    @Test
    public void reviews() throws Exception {
        ReviewService reviews = new ReviewService();
        reviews.setRestTemplate(new RestTemplate());
        // Count and average are read before the test adds its own review, so the checks that
        // follow can compare against them.
        int published = reviews.countReviews(6101);
        double average = reviews.calculateAverageScore(6101);
        assertEquals(2, published);
        assertEquals(4.17, average, 0.001);
        assertTrue(reviews.findReviews(0, 10, 61, 6101).stream().anyMatch(r -> "DISABLED".equals(r.getStatus())));

        CustomerOrderService orders = new CustomerOrderService();
        orders.setRestTemplate(new RestTemplate());
        Customer customer = newCustomer("secret1");
        CustomerOrder order = orders.createCustomerOrder(order(customer, newTransId(), "CASH", "PROCESSED"));
        Review review = new Review();
        // The new review is DISABLED and scores low, so if it were counted the count and average
        // would both move.
        review.setStatus("DISABLED");
        // BigDecimal.valueOf(float) widens to double first; 1.5, 2 and 1 are exact in binary, so
        // no rounding creeps in.
        review.setValueForMoney(BigDecimal.valueOf(1.5f));
        review.setDeliveryService(BigDecimal.valueOf(2f));
        review.setFoodQuality(BigDecimal.valueOf(1f));
        review.setComment("Late and cold.");
        review.setCustomerOrderId(order.getId());
        review.setCustomerId(customer.getId());
        review.setCompanyId(61);
        review.setBranchId(6101);
        CreateReviewRequest request = new CreateReviewRequest();
        request.setReview(review);
        Review created = reviews.insert(request);
        assertEquals("DISABLED", created.getStatus());
        assertEquals(created.getId(), orders.findById(order.getId()).getReview().getId());
        // The disabled review leaves count and average unchanged, yet findReviews lists it first.
        assertEquals(published, (int) reviews.countReviews(6101));
        assertEquals(average, reviews.calculateAverageScore(6101), 0.001);
        assertEquals(created.getId(), reviews.findReviews(0, 10, 61, 6101).iterator().next().getId());
    }

    @Test
    public void branchesByCuisineAndPostcode() throws Exception {
        BranchService branches = new BranchService();
        branches.setRestTemplate(new RestTemplate());
        // Cuisines go in one comma-separated string; two cuisines return both branches in id
        // order, and an unknown one returns none.
        assertEquals(Arrays.asList(6102), ids(branches.getBranchesWithCuisines(61, "Japanese", "", "")));
        assertEquals(Arrays.asList(6101), ids(branches.getBranchesWithCuisines(61, "Thai", "", "")));
        assertEquals(Arrays.asList(6101, 6102), ids(branches.getBranchesWithCuisines(61, "Chinese,Japanese", "", "")));
        assertTrue(branches.getBranchesWithCuisines(61, "Italian", "", "").isEmpty());
        // With the ZIPCODE2 zone type, sw1a-2 is expected to reach branch 6101, nw5-1 branch 6102,
        // and nw5-2 neither.
        assertEquals(Arrays.asList(6101), ids(branches.getBranchesWithDeliveryZoneType("ZIPCODE2", null, "sw1a-2", null, null, 61)));
        assertEquals(Arrays.asList(6102), ids(branches.getBranchesWithDeliveryZoneType("ZIPCODE2", null, "nw5-1", null, null, 61)));
        assertTrue(branches.getBranchesWithDeliveryZoneType("ZIPCODE2", null, "nw5-2", null, null, 61).isEmpty());
    }

    @Test
    public void citiesAndAreas() throws Exception {
        CityService cities = new CityService();
        cities.setRestTemplate(new RestTemplate());
        AreaService areas = new AreaService();
        areas.setRestTemplate(new RestTemplate());
        Collection<City> found = cities.getCitiesFromCountryAndCompany(1, 61);
        // The cities must come back in exactly this order; leaving out the country still finds the
        // same two.
        assertEquals(Arrays.asList("London", "Manchester"), found.stream().map(City::getCity).collect(Collectors.toList()));
        assertEquals(2, cities.getCitiesFromCompany(61).size());
        assertEquals(Arrays.asList("Westminster", "Soho", "Camden", "Kentish Town"),
                areas.getAreasFromCompanyAndCity(61, 1).stream().map(Area::getArea).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Ancoats", "Didsbury"), areas.getAreasFromCity(2).stream().map(Area::getArea).collect(Collectors.toList()));
    }

    @Test
    public void stripeChargeIsDeclinedUnlessPaid() throws Exception {
        StripeService stripe = new StripeService();
        stripe.setRestTemplate(new RestTemplate());
        Customer customer = newCustomer("secret1");
        StripeCustomerRequest stripeCustomer = new StripeCustomerRequest();
        stripeCustomer.setEmail(customer.getEmail());
        // The token is made with the publishable key for branch 6101, the branch the Stripe
        // customer is registered under.
        stripeCustomer.setToken(cardToken("pk_test_branch6101", "4242424242424242"));
        stripeCustomer.setCustomerID(customer.getId());
        stripeCustomer.setBranchID(6101);
        String stripeCustomerId = stripe.createStripeCustomer(stripeCustomer);
        assertTrue(stripeCustomerId.startsWith("cus_"));

        // With paid off, a decline comes back as a map holding the status and a message key, not
        // as an exception.
        Map<String, Object> declined = stripe.createCharges(charge(customer, stripeCustomerId));
        assertEquals("failed", declined.get("status"));
        assertEquals("error.stripe.cardexception.carddeclined", declined.get("messageKey"));
        // Paid is on only for the second charge; the finally block turns it off again even if the
        // assertion fails, so later tests still see declines.
        BackendServer.setPaid(true);
        try {
            assertEquals("succeeded", stripe.createCharges(charge(customer, stripeCustomerId)).get("status"));
        } finally {
            BackendServer.setPaid(false);
        }
    }

    // ---- helpers: built the way the dialogs build them ----

    private static Customer login(String email, String password) {
        // Returns null instead of throwing when authentication fails for any reason, which lets
        // tests assert a failed login with assertNull.
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        try {
            // All whitespace is stripped from the email before sending, and company 61 is always
            // used.
            return customers.authenticateCustomer(email.replaceAll("\\s", ""), password, 61);
        } catch (Exception e) {
            return null;
        }
    }

    private static Customer newCustomer(String password) throws Exception {
        Customer customer = new Customer();
        customer.setFirstName("Test");
        customer.setLastName("Customer");
        // The random UUID makes every created customer distinct, which the email searches and the
        // Stripe customer rely on.
        customer.setEmail("test." + UUID.randomUUID() + "@example.com");
        customer.setPassword(password);
        customer.setSalt("");
        customer.setPhone("07700900999");
        customer.setPromotionSms(false);
        customer.setPromotionEmail(true);
        customer.setIpAddress("127.0.0.1");
        customer.setRegistrationDate(DateUtil.getCurrentDate("Europe/London"));
        customer.setCompanyId(61);
        customer.setBranchId(6101);
        customer.setCustomerType("MEMBER");
        customer.setCountry("GB");
        customer.setLanguage("en");
        CustomerService customers = new CustomerService();
        customers.setRestTemplate(new RestTemplate());
        return customers.createCustomer(customer);
    }

    private static Address address(Integer customerId, String line1, String postCode) {
        Collection<AddressField> fields = new LinkedList<>();
        fields.add(field("addressLine1", "addressline1", line1));
        fields.add(field("addressLine2", "addressline2", "Westminster"));
        fields.add(field("postCode", "postcode", postCode));
        Address address = new Address();
        address.setAddressFields(fields);
        address.setArchive(false);
        address.setIsDefault(false);
        address.setCustomerId(customerId);
        return address;
    }

    private static AddressField field(String name, String label, String value) {
        AddressField field = new AddressField();
        field.setFieldName(name);
        field.setLabel(label);
        field.setFieldValue(value);
        return field;
    }

    /**
     * The branch is read from the backend, so its payment methods are the backend's.
     */
    private static Branch branch(int id) throws Exception {
        BranchService branches = new BranchService();
        branches.setRestTemplate(new RestTemplate());
        return branches.findBranchByID(false, id);
    }

    /**
     * Returns the first payment method whose payment type and order type both match, or null when
     * none does.
     */
    private static PaymentMethod method(Branch branch, String paymentType, String orderType) {
        for (PaymentMethod method : branch.getPaymentMethods()) {
            if (method.getPaymentType().equals(paymentType) && method.getOrderType().equals(orderType)) {
                return method;
            }
        }
        return null;
    }

    private static String newTransId() throws Exception {
        TransIDService transIds = new TransIDService();
        transIds.setRestTemplate(new RestTemplate());
        // Double quotes are stripped from the returned id before it is stored on an order or
        // passed to transIDExists and findByTransId.
        return transIds.insertNewTransaction("Europe/London").replace("\"", "");
    }

    /**
     * Sets only the fields the pricing services are given here; both discounts start at zero, and
     * promoCode may be null.
     */
    private static CustomerOrder pricedOrder(String orderType, String paymentType, String amount, String subTotal, String promoCode) {
        CustomerOrder order = new CustomerOrder();
        order.setBranchId(6101);
        order.setOrderType(orderType);
        order.setPaymentType(paymentType);
        order.setAmount(new BigDecimal(amount));
        order.setSubTotal(new BigDecimal(subTotal));
        order.setOrderDiscount(BigDecimal.ZERO);
        order.setPromoCode(promoCode);
        order.setPromoCodeDiscount(BigDecimal.ZERO);
        return order;
    }

    /** A one-item delivery order: noodles with one option, as the summary dialog submits it. */
    private static CustomerOrder order(Customer customer, String transId, String paymentType, String status) throws Exception {
        ProductService products = new ProductService();
        products.setRestTemplate(new RestTemplate());
        OrderItem item = new OrderItem();
        // Product 612012 is read from the backend, and the first option of its first option group
        // is attached once, with a zero purchase subtotal.
        item.setProduct(products.findProductByProductId(612012));
        item.setQuantity(2);
        OrderItemOption option = new OrderItemOption();
        option.setOption(item.getProduct().getOptionGroups().iterator().next().getOptions().iterator().next());
        option.setPurchaseSubTotal(BigDecimal.ZERO);
        option.setQuantity(1);
        item.setOrderItemOptions(new LinkedList<>(Arrays.asList(option)));
        // The 13.00 amount plus the 2.50 delivery charge gives the 15.50 subtotal; an empty promo
        // code means none.
        CustomerOrder order = pricedOrder("DELIVERY", paymentType, "13.00", "15.50", "");
        order.setCustomerId(customer.getId());
        order.setTransId(transId);
        order.setDeliveryCharge(new BigDecimal("2.50"));
        order.setSurCharge(new BigDecimal("0.00"));
        order.setOrderItems(new LinkedList<>(Arrays.asList(item)));
        order.setOrderStatus(status);
        order.setOrderDate(DateUtil.getCurrentDate("Europe/London"));
        order.setSitePreference("Android");
        order.setCustomerType("MEMBER");
        order.setOrderConfirmationStatus("AUTOCONFIRMED");
        return order;
    }

    private static StripeChargeRequest charge(Customer customer, String stripeCustomerId) {
        StripeChargeRequest charge = new StripeChargeRequest();
        // 1550 is in pence, matching the 15.50 subtotal that order() builds; the customer order id
        // is a random string tied to no created order.
        charge.setAmount("1550");
        charge.setBranchID(6101);
        charge.setCurrency("GBP");
        charge.setCustomerID(customer.getId());
        charge.setCustomerOrderID("no-order-" + UUID.randomUUID());
        charge.setDate(DateUtil.getCurrentDate("Europe/London"));
        charge.setDescription("Charge to customer: " + customer.getEmail());
        charge.setName("Sample Takeaway");
        charge.setStripeCustomerID(stripeCustomerId);
        charge.setTimeZone("Europe/London");
        // A fresh idempotency key per charge keeps the paid retry a new request rather than a
        // repeat of the declined one.
        charge.setIdempotencyKey(UUID.randomUUID().toString());
        return charge;
    }

    /** A card token from api.stripe.com, requested the way the Stripe SDK does (form post, publishable key). */
    private static String cardToken(String publishableKey, String number) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.stripe.com/v1/tokens").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The publishable key goes in a bearer header; the card fields travel as percent-encoded
        // bracket names in a form body.
        connection.setRequestProperty("Authorization", "Bearer " + publishableKey);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("card%5Bnumber%5D=" + number + "&card%5Bexp_month%5D=12&card%5Bexp_year%5D=2035&card%5Bcvc%5D=123")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test; the token is the id field of the JSON reply.
        assertEquals(200, connection.getResponseCode());
        return BackendServer.M.readTree(connection.getInputStream()).get("id").asText();
    }

    private static List<Integer> ids(Collection<Branch> branches) {
        // Keeps iteration order, so comparing against a list also checks the order of the
        // branches.
        return branches.stream().map(Branch::getId).collect(Collectors.toList());
    }
}
