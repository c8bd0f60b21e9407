/*
 * Stand-in backend (tests/start command only): the company, its branches (found by id, first
 * branch, delivery postcode, city/area, cuisine, name), menus, products, options with sub-options,
 * cities, areas, allergies, and the images the seed's URLs point at (small PNGs drawn here).
 */
package backend;

import static backend.BackendServer.M;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers the company, branch, menu, product, option, allergy, city, area and image routes from
 * the seeded Store; handle returns null when no route matches, as Accounts does. Menus, products
 * and options are copied before filtering. flags applies the 1/0 active and archive parameters: an
 * absent parameter means any, a missing active field counts as true and a missing archive field as
 * false. words turns excludeFields and cuisinetype into lower-case sets, and Store.page applies
 * offset and limit. Branch lists hold only active branches, ordered by id. For zipcode2, delivers
 * splits the code at its hyphen ("sw1a-2" gives SW1A and 2); without a hyphen it keeps all but the
 * last three characters as the first part and the next character as the second ("SW1A2AA" gives
 * SW1A and 2), and it takes codes of four characters or fewer whole.
 */
final class Catalog {

    private Catalog() {
    }

    static Reply handle(Req r, Store s) throws Exception {
        if (r.on("GET", "/api/v1/companies/(\\d+)")) {
            return r.id(1) == s.company.get("id").asInt() ? Reply.json(s.company)
                    : Reply.error(404, "error.company.notfound", "No company " + r.g[1]);
        }
        if (r.on("GET", "/api/v1/companies/(\\d+)/branches")) {
            return branches(s, Store.page(companyBranches(s, r.id(1)), r.qi("offset"), r.qi("limit")));
        }
        if (r.on("GET", "/rest/branch/company/(\\d+)")) {
            return branches(s, companyBranches(s, r.id(1)));
        }
        if (r.on("GET", "/rest/branch/find-first-branch/(\\d+)")) {
            List<ObjectNode> list = companyBranches(s, r.id(1));
            return list.isEmpty() ? Reply.error(404, "error.branch.notfound", "No branch") : Reply.json(s.branchOut(list.get(0)));
        }
        if (r.on("GET", "/api/v1/branches/(\\d+)")) {
            ObjectNode b = s.branch(r.id(1));
            return b == null ? Reply.error(404, "error.branch.notfound", "No branch " + r.g[1]) : Reply.json(s.branchOut(b));
        }
        if (r.on("GET", "/api/v1/branches")) {
            return searchBranches(r, s);
        }
        if (r.on("GET", "/api/v1/menus")) {
            Integer branch = r.qi("branchID");
            Set<String> exclude = words(r.q("excludeFields"));
            ArrayNode out = M.createArrayNode();
            for (ObjectNode m : s.menus) {
                if ((branch == null || m.path("branchId").asInt() == branch) && flags(m, r.qi("active"), r.qi("archive"))) {
                    out.add(menu(m, exclude, r.qi("active"), r.qi("archive")));
                }
            }
            return Reply.json(out);
        }
        if (r.on("POST", "/rest/menu/find-menu-by-branchid")) {
            JsonNode b = r.json();
            Integer active = b.path("menuActive").isBoolean() ? (b.get("menuActive").asBoolean() ? 1 : 0) : null;
            Integer archive = b.path("menuArchive").isBoolean() ? (b.get("menuArchive").asBoolean() ? 1 : 0) : null;
            for (ObjectNode m : s.menus) {
                if (m.path("branchId").asInt() == b.path("branchId").asInt() && flags(m, active, archive)) {
                    return Reply.json(menu(m, Set.of(), active, archive));
                }
            }
            return Reply.error(404, "error.menu.notfound", "No menu for branch " + b.path("branchId").asText());
        }
        if (r.on("POST", "/rest/menu/find-option-by-id")) {
            JsonNode b = r.json();
            Integer active = b.path("active").isBoolean() ? (b.get("active").asBoolean() ? 1 : 0) : null;
            Integer archive = b.path("archive").isBoolean() ? (b.get("archive").asBoolean() ? 1 : 0) : null;
            for (ObjectNode p : products(s)) {
                ObjectNode o = findOption(p.path("optionGroups"), b.path("id").asInt());
                if (o != null) {
                    ObjectNode out = o.deepCopy();
                    keepGroups(out, active, archive);
                    return Reply.json(out);
                }
            }
            return Reply.error(404, "error.option.notfound", "No option " + b.path("id").asText());
        }
        if (r.on("GET", "/api/v1/products/(\\d+)")) {
            for (ObjectNode p : products(s)) {
                if (p.get("id").asInt() == r.id(1) && flags(p, r.qi("active"), r.qi("archive"))) {
                    return Reply.json(product(p, words(r.q("excludeFields"))));
                }
            }
            return Reply.error(404, "error.product.notfound", "No product " + r.g[1]);
        }
        if (r.on("GET", "/api/v1/products")) {
            Integer branch = r.qi("branchID");
            Integer menu = r.qi("menuID");
            Integer category = r.qi("categoryID");
            String startsWith = r.q("startsWith");
            Set<String> exclude = words(r.q("excludeFields"));
            ArrayNode all = M.createArrayNode();
            for (ObjectNode m : s.menus) {
                if ((branch != null && m.path("branchId").asInt() != branch) || (menu != null && m.path("id").asInt() != menu)) {
                    continue;
                }
                for (JsonNode c : m.path("categories")) {
                    if (category != null && c.path("id").asInt() != category) {
                        continue;
                    }
                    for (JsonNode p : c.path("products")) {
                        if (flags(p, r.qi("active"), r.qi("archive")) && (startsWith == null
                                || p.path("name").asText().toLowerCase().startsWith(startsWith.toLowerCase()))) {
                            all.add(product((ObjectNode) p, exclude));
                        }
                    }
                }
            }
            ArrayNode out = M.createArrayNode();
            Store.page(asList(all), r.qi("offset"), r.qi("limit")).forEach(out::add);
            return Reply.json(out);
        }
        if (r.on("GET", "/api/v1/allergies")) {
            ArrayNode out = M.createArrayNode();
            Set<Integer> seen = new HashSet<>();
            for (ObjectNode p : products(s)) {
                for (JsonNode a : p.path("allergies")) {
                    if (seen.add(a.path("id").asInt())) {
                        out.add(a.deepCopy());
                    }
                }
            }
            return Reply.json(out);
        }
        if (r.on("GET", "/api/v1/cities")) {
            Integer country = r.qi("countryID");
            Integer company = r.qi("companyID");
            ArrayNode out = M.createArrayNode();
            for (ObjectNode c : s.cities) {
                if ((country == null || c.path("countryId").asInt() == country) && (company == null || c.path("companyId").asInt() == company)) {
                    out.add(c);
                }
            }
            return Reply.json(out);
        }
        if (r.on("GET", "/api/v1/areas")) {
            Integer city = r.qi("cityID");
            Integer company = r.qi("companyID");
            ArrayNode out = M.createArrayNode();
            for (ObjectNode a : s.areas) {
                if ((city == null || a.path("cityId").asInt() == city) && (company == null || a.path("companyId").asInt() == company)) {
                    out.add(a);
                }
            }
            return Reply.json(out);
        }
        if (r.on("GET", "/img/([A-Za-z0-9_-]+)\\.png")) {
            return new Reply(200, "image/png", png(r.g[1]));
        }
        return null;
    }

    private static List<ObjectNode> companyBranches(Store s, int companyId) {
        List<ObjectNode> list = Store.filter(s.branches, b -> b.path("companyId").asInt() == companyId && b.path("active").asBoolean());
        list.sort((a, b) -> Integer.compare(a.get("id").asInt(), b.get("id").asInt()));
        return list;
    }

    private static Reply branches(Store s, List<ObjectNode> list) {
        ArrayNode out = M.createArrayNode();
        list.forEach(b -> out.add(s.branchOut(b)));
        return Reply.json(out);
    }

    /** Filters: companyID, type with its zone fields (zipcode, zipcode2 slug "sw1a-2", city/area), cuisinetype, name. */
    private static Reply searchBranches(Req r, Store s) {
        Integer company = r.qi("companyID");
        String type = r.q("type");
        Set<String> cuisines = words(r.q("cuisinetype"));
        String name = r.q("name");
        List<ObjectNode> list = Store.filter(s.branches, b -> b.path("active").asBoolean()
                && (company == null || b.path("companyId").asInt() == company)
                && (type == null || delivers(b, type, r))
                && (cuisines.isEmpty() || hasCuisine(b, cuisines))
                && (name == null || b.path("name").asText().toLowerCase().contains(name.toLowerCase())));
        list.sort((a, b) -> Integer.compare(a.get("id").asInt(), b.get("id").asInt()));
        return branches(s, Store.page(list, r.qi("offset"), r.qi("limit")));
    }

    private static boolean delivers(ObjectNode b, String type, Req r) {
        String city = r.q("city");
        String area = r.q("area");
        String zip = r.q("zipcode");
        String first = null;
        String second = null;
        if (r.q("zipcode2") != null) {
            String z = r.q("zipcode2").replaceAll("\\s", "").toUpperCase();
            if (z.contains("-")) {
                first = z.substring(0, z.indexOf('-'));
                second = z.length() > z.indexOf('-') + 1 ? z.substring(z.indexOf('-') + 1, z.indexOf('-') + 2) : null;
            } else if (z.length() > 4) {
                first = z.substring(0, z.length() - 3);
                second = z.substring(z.length() - 3, z.length() - 2);
            } else {
                first = z;
            }
        }
        for (JsonNode zone : b.path("deliveryZones")) {
            switch (type) {
                case "CITYAREA":
                    if ((city == null || zone.path("city").asText().equalsIgnoreCase(city))
                            && (area == null || zone.path("area").asText().equalsIgnoreCase(area))) {
                        return true;
                    }
                    break;
                case "ZIPCODE":
                    if (zip == null || zone.path("zipCode").asText().replaceAll("\\s", "").equalsIgnoreCase(zip.replaceAll("\\s", ""))) {
                        return true;
                    }
                    break;
                case "ZIPCODE2":
                    String zoneSecond = zone.path("secondPartZipCode").asText("");
                    if (first == null || (zone.path("firstPartZipCode").asText().equalsIgnoreCase(first)
                            && (second == null || zoneSecond.isEmpty() || zoneSecond.equalsIgnoreCase(second)))) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
        }
        return false;
    }

    private static boolean hasCuisine(ObjectNode b, Set<String> names) {
        for (JsonNode c : b.path("cuisineTypes")) {
            if (names.contains(c.path("name").asText().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    static Set<String> words(String csv) {
        Set<String> set = new HashSet<>();
        if (csv != null) {
            for (String w : csv.split(",")) {
                if (!w.isBlank()) {
                    set.add(w.trim().toLowerCase());
                }
            }
        }
        return set;
    }

    /** active / archive filters as the API takes them (1/0, absent = any). */
    private static boolean flags(JsonNode n, Integer active, Integer archive) {
        return (active == null || n.path("active").asBoolean(true) == (active == 1))
                && (archive == null || n.path("archive").asBoolean(false) == (archive == 1));
    }

    private static ObjectNode menu(ObjectNode m, Set<String> exclude, Integer active, Integer archive) {
        ObjectNode out = m.deepCopy();
        for (JsonNode c : out.path("categories")) {
            ObjectNode category = (ObjectNode) c;
            if (exclude.contains("products")) {
                category.remove("products");
                continue;
            }
            ArrayNode kept = M.createArrayNode();
            for (JsonNode p : category.path("products")) {
                if (flags(p, active, archive)) {
                    kept.add(product((ObjectNode) p, exclude));
                }
            }
            category.set("products", kept);
        }
        return out;
    }

    /**
     * A product copy without the excluded parts: allergies, and with optionoptiongroups the options' own groups.
     * productoptiongroups names the product-to-group link records, which the seed does not hold: the product keeps
     * its option groups.
     */
    private static ObjectNode product(ObjectNode p, Set<String> exclude) {
        ObjectNode out = p.deepCopy();
        if (exclude.contains("allergies")) {
            out.remove("allergies");
        }
        if (exclude.contains("optionoptiongroups")) {
            for (JsonNode g : out.path("optionGroups")) {
                for (JsonNode o : g.path("options")) {
                    ((ObjectNode) o).remove("optionGroups");
                }
            }
        }
        return out;
    }

    private static List<ObjectNode> products(Store s) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : s.menus) {
            for (JsonNode c : m.path("categories")) {
                c.path("products").forEach(p -> list.add((ObjectNode) p));
            }
        }
        return list;
    }

    private static ObjectNode findOption(JsonNode groups, int id) {
        for (JsonNode g : groups) {
            for (JsonNode o : g.path("options")) {
                if (o.path("id").asInt() == id) {
                    return (ObjectNode) o;
                }
                ObjectNode inner = findOption(o.path("optionGroups"), id);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Keeps the option's sub-groups and their options that pass the active/archive filter. */
    private static void keepGroups(ObjectNode option, Integer active, Integer archive) {
        ArrayNode groups = M.createArrayNode();
        for (JsonNode g : option.path("optionGroups")) {
            if (flags(g, active, archive)) {
                ArrayNode options = M.createArrayNode();
                g.path("options").forEach(o -> {
                    if (flags(o, active, archive)) {
                        options.add(o);
                    }
                });
                ((ObjectNode) g).set("options", options);
                groups.add(g);
            }
        }
        option.set("optionGroups", groups);
    }

    private static List<JsonNode> asList(ArrayNode a) {
        List<JsonNode> list = new ArrayList<>();
        a.forEach(list::add);
        return list;
    }

    /** A 96x96 PNG: a colour from the name, with a lighter band, so different images differ. */
    static byte[] png(String name) throws Exception {
        int h = Arrays.hashCode(name.getBytes(StandardCharsets.UTF_8));
        Color base = Color.getHSBColor((h & 0xffff) / 65535f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, (y > 36 && y < 60 ? base.brighter() : base).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
