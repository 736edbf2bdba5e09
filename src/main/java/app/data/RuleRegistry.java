/*
 * Models a catalogue of rules: eight categories, each owning a fixed list of subcategories, string
 * keys that convert to and from these enums, and a slot-based store of Rule objects. Strings read
 * from outside pass through categoryForKey, subcategoryForKey and statusCode. Rules go in through
 * addEntry, which returns a slot id, and come out by id through getEntry or by subcategory and
 * type through findEntries. The result can then be narrowed with filterByIncidence and turned into
 * text with namesOf. slotFlags and entries share one index space: slot i's flag and the rule under
 * key i belong together.
 */
package app.data;

import com.syrono.corona.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleRegistry {

    /**
     * Top-level rule groups. label is the lower-case key that categoryForKey turns back into the
     * same constant; OTHERS only comes back through that method's default branch.
     */
    public enum Category{
        GENERAL("general"),
        SPORTS("sports"),
        CULTURE("culture"),
        WORK("work"),
        TRAVEL("travel"),
        TRANSPORT("transport"),
        SHOPPING("shopping"),
        OTHERS("others");
        public final String label;

        Category(String label) {
            this.label = label;
        }

        /**
         * The switch names all eight constants, so the trailing 0 is returned for none of them. A
         * null argument throws NullPointerException at the switch.
         */
        public static int getLabelRes(Category category){
            switch (category){
                case GENERAL:
                    return R.string.go_to_allgemein;
                case CULTURE:
                    return R.string.go_to_kultur;
                case SPORTS:
                    return R.string.go_to_sports;
                case WORK:
                    return R.string.go_to_beruf;
                case TRANSPORT:
                    return R.string.go_to_transport;
                case TRAVEL:
                    return R.string.go_to_reisen;
                case SHOPPING:
                    return R.string.go_to_shop;
                case OTHERS:
                    return R.string.go_to_others;
            }
            return 0;
        }

        /**
         * Builds a new list on each call, so callers may change it freely. Its order (GENERAL,
         * CULTURE, SPORTS, TRANSPORT, TRAVEL, WORK, SHOPPING, OTHERS) differs from the declaration
         * order, so anything listing categories from here follows this order rather than values().
         */
        public static ArrayList<Category> allCategories(){
            ArrayList<Category> allCategories = new ArrayList<>();
            allCategories.add(Category.GENERAL);
            allCategories.add(CULTURE);
            allCategories.add(Category.SPORTS);
            allCategories.add(Category.TRANSPORT);
            allCategories.add(Category.TRAVEL);
            allCategories.add(WORK);
            allCategories.add(Category.SHOPPING);
            allCategories.add(Category.OTHERS);
            return allCategories;
        }

        /**
         * States which subcategories belong to each category; allSubcategories is built from it.
         * Each of the 30 Subcategory constants appears under exactly one case. Returns a new list
         * in the order added, for example TRANSPORT gives TRANSPORT_TRAINS,
         * TRANSPORT_PUBLIC_TRANSPORT and TRANSPORT_FLIGHTS. A null category throws
         * NullPointerException.
         */
        public static ArrayList<Subcategory> subcategoriesOf(Category category){
            ArrayList<Subcategory> subcategories = new ArrayList<>();
            switch (category){
                case GENERAL:
                    subcategories.add(Subcategory.GENERAL_CURFEW);
                    subcategories.add(Subcategory.GENERAL_CONTACT_CONSTRAINTS);
                    subcategories.add(Subcategory.GENERAL_SCHOOL);
                    subcategories.add(Subcategory.GENERAL_UNI);
                    break;
                case CULTURE:
                    subcategories.add(Subcategory.CULTURE_MUSEUM);
                    subcategories.add(Subcategory.CULTURE_RESTAURANT);
                    subcategories.add(Subcategory.CULTURE_CONCERT);
                    subcategories.add(Subcategory.CULTURE_CINEMA);
                    subcategories.add(Subcategory.CULTURE_PARTY);
                    subcategories.add(Subcategory.CULTURE_BARS);
                    break;
                case SPORTS:
                    subcategories.add(Subcategory.SPORTS_RUNNING);
                    subcategories.add(Subcategory.SPORTS_CONTACT);
                    subcategories.add(Subcategory.SPORTS_NON_CONTACT);
                    subcategories.add(Subcategory.SPORTS_INDIVIDUAL);
                    break;
                case WORK:
                    subcategories.add(Subcategory.WORK_CLIENTS);
                    subcategories.add(Subcategory.WORK_BUSINESS_TRIPS);
                    subcategories.add(Subcategory.WORK_OPEN_MY_STORE);
                    subcategories.add(Subcategory.WORK_OFFICE);
                    break;
                case TRAVEL:
                    subcategories.add(Subcategory.TRAVEL_AUSTRIA);
                    subcategories.add(Subcategory.TRAVEL_SWITZERLAND);
                    subcategories.add(Subcategory.TRAVEL_SPAIN);
                    subcategories.add(Subcategory.TRAVEL_ITALY);
                    subcategories.add(Subcategory.TRAVEL_NETHERLANDS);
                    subcategories.add(Subcategory.TRAVEL_FRANCE);
                    break;
                case TRANSPORT:
                    subcategories.add(Subcategory.TRANSPORT_TRAINS);
                    subcategories.add(Subcategory.TRANSPORT_PUBLIC_TRANSPORT);
                    subcategories.add(Subcategory.TRANSPORT_FLIGHTS);
                    break;
                case SHOPPING:
                    subcategories.add(Subcategory.SHOPPING_SMALL_BUSINESS);
                    subcategories.add(Subcategory.SHOPPING_MALLS);
                    break;
                case OTHERS:
                    subcategories.add(Subcategory.OTHERS_HAIRCUT);
                    break;
            }
            return subcategories;
        }

    }

    /**
     * Topics within a category. For all 30 constants, key is the string that subcategoryForKey
     * maps back to the same constant, and it is what OpenRulesListener puts into its intent. Keys
     * are case-sensitive; GENERAL_UNI uses "UNI".
     */
    public enum Subcategory{
        GENERAL_CURFEW("curfew"),
        GENERAL_CONTACT_CONSTRAINTS("contact_constraints"),
        GENERAL_SCHOOL("school"),
        GENERAL_UNI("UNI"),
        CULTURE_MUSEUM("museum"),
        CULTURE_RESTAURANT("restaurant"),
        CULTURE_CONCERT("concert"),
        CULTURE_CINEMA("cinema"),
        CULTURE_PARTY("party"),
        CULTURE_BARS("bars"),
        SPORTS_RUNNING("running"),
        SPORTS_CONTACT("contact"),
        SPORTS_NON_CONTACT("non_contact"),
        SPORTS_INDIVIDUAL("individual"),
        WORK_CLIENTS("clients"),
        WORK_BUSINESS_TRIPS("business_trips"),
        WORK_OPEN_MY_STORE("open_my_store"),
        WORK_OFFICE("office"),
        TRAVEL_AUSTRIA("austria"),
        TRAVEL_SWITZERLAND("switzerland"),
        TRAVEL_SPAIN("spain"),
        TRAVEL_ITALY("italy"),
        TRAVEL_NETHERLANDS("netherlands"),
        TRAVEL_FRANCE("france"),
        TRANSPORT_TRAINS("trains"),
        TRANSPORT_PUBLIC_TRANSPORT("public_transport"),
        TRANSPORT_FLIGHTS("flights"),
        SHOPPING_SMALL_BUSINESS("small_business"),
        SHOPPING_MALLS("malls"),
        OTHERS_HAIRCUT("haircut");

        public final String key;

        Subcategory(String key){
            this.key = key;
        }

        /**
         * The switch covers all 30 constants, each mapped to a display string resource, so 0 is
         * returned for none of them. A null argument throws NullPointerException.
         */
        public static int getLabelRes(Subcategory subcategory){

            switch (subcategory){
                case CULTURE_BARS:
                    return R.string.go_to_bars;
                case SPORTS_CONTACT:
                    return R.string.go_to_kontakt;
                case SPORTS_NON_CONTACT:
                    return R.string.go_to_kein_kontakt;
                case CULTURE_CINEMA:
                    return R.string.go_to_kino;
                case GENERAL_CONTACT_CONSTRAINTS:
                    return R.string.go_to_kontaktbe;
                case CULTURE_CONCERT:
                    return R.string.go_to_konzerte;
                case CULTURE_MUSEUM:
                    return R.string.go_to_museum;
                case CULTURE_PARTY:
                    return R.string.go_to_party;
                case GENERAL_CURFEW:
                    return R.string.go_to_sperre;
                case SPORTS_RUNNING:
                    return R.string.go_to_rennen;
                case GENERAL_SCHOOL:
                    return R.string.go_to_school;
                case GENERAL_UNI:
                    return R.string.go_to_uni;
                case CULTURE_RESTAURANT:
                    return R.string.go_to_restaurants;
                case WORK_CLIENTS:
                    return R.string.go_to_kunden;
                case WORK_BUSINESS_TRIPS:
                    return R.string.go_to_ge_reisen;
                case WORK_OFFICE:
                    return R.string.go_to_office;
                case WORK_OPEN_MY_STORE:
                    return R.string.go_to_laden;
                case SPORTS_INDIVIDUAL:
                    return R.string.go_to_einzel;
                case SHOPPING_SMALL_BUSINESS:
                    return R.string.go_to_klein;
                case SHOPPING_MALLS:
                    return R.string.go_to_kauf;
                case TRANSPORT_TRAINS:
                    return R.string.go_to_zuge;
                case TRANSPORT_FLIGHTS:
                    return R.string.go_to_flug;
                case TRANSPORT_PUBLIC_TRANSPORT:
                    return R.string.go_to_opnv;
                case TRAVEL_AUSTRIA:
                    return R.string.go_to_austria;
                case TRAVEL_SWITZERLAND:
                    return R.string.go_to_switzerland;
                case TRAVEL_SPAIN:
                    return R.string.go_to_spain;
                case TRAVEL_ITALY:
                    return R.string.go_to_italy;
                case TRAVEL_NETHERLANDS:
                    return R.string.go_to_netherland;
                case TRAVEL_FRANCE:
                    return R.string.go_to_france;
                case OTHERS_HAIRCUT:
                    return R.string.go_to_haircut;
            }

            return 0;
        }

        /**
         * Concatenates subcategoriesOf for all eight categories into a new list of 30 with no
         * duplicates. Here WORK comes before TRANSPORT and TRAVEL, unlike in allCategories, so the
         * two orders do not line up. A subcategory shows up here only if subcategoriesOf lists it.
         */
        public static ArrayList<Subcategory> allSubcategories(){
            ArrayList<Subcategory> allSubcategories = new ArrayList<>();
            allSubcategories.addAll(Category.subcategoriesOf(Category.GENERAL));
            allSubcategories.addAll(Category.subcategoriesOf(Category.CULTURE));
            allSubcategories.addAll(Category.subcategoriesOf(Category.SPORTS));
            allSubcategories.addAll(Category.subcategoriesOf(Category.WORK));
            allSubcategories.addAll(Category.subcategoriesOf(Category.TRANSPORT));
            allSubcategories.addAll(Category.subcategoriesOf(Category.TRAVEL));
            allSubcategories.addAll(Category.subcategoriesOf(Category.SHOPPING));
            allSubcategories.addAll(Category.subcategoriesOf(Category.OTHERS));

            return allSubcategories;
        }

    }

    /**
     * One stored rule. incidenceFrom and incidenceTo bound it inclusively in filterByIncidence; type
     * is what findEntries matches.
     */
    public static class Rule {
        public Category category;
        public Subcategory subcategory;
        /**
         * findEntries compares this for plain int equality against its type argument.
         */
        public int type;
        public String content;
        public int incidenceFrom;
        public int incidenceTo;
        public String source;

        public Rule(String content, Category category, Subcategory subcategory, int type,int incidenceFrom,int incidenceTo,String source) {
            this.category = category;
            this.subcategory = subcategory;
            this.type = type;
            this.content = content;
            this.incidenceFrom=incidenceFrom;
            this.incidenceTo=incidenceTo;
            this.source=source;
        }

    }


    /**
     * Inverse of Category.label for the seven named categories. Every other key, including
     * "others" and wrong-case input such as "Work", yields OTHERS. A null key throws
     * NullPointerException from the String switch.
     */
    public static Category categoryForKey(String key){
        switch (key){
            case "general":
                return Category.GENERAL;
            case "work":
                return Category.WORK;
            case "sports":
                return Category.SPORTS;
            case "shopping":
                return Category.SHOPPING;
            case "travel":
                return Category.TRAVEL;
            case "culture":
                return Category.CULTURE;
            case "transport":
                return Category.TRANSPORT;
        }
        return Category.OTHERS;
    }

    /**
     * Exact, case-sensitive inverse of Subcategory.key, covering all 30 keys. Any other string
     * returns null rather than a default constant, and a null key throws NullPointerException.
     */
    public static Subcategory subcategoryForKey(String key){
        switch (key){
            case "curfew":
                return Subcategory.GENERAL_CURFEW;
            case "small_business":
                return Subcategory.SHOPPING_SMALL_BUSINESS;
            case "bars":
                return Subcategory.CULTURE_BARS;
            case "austria":
                return Subcategory.TRAVEL_AUSTRIA;
            case "contact":
                return Subcategory.SPORTS_CONTACT;
            case "business_trips":
                return Subcategory.WORK_BUSINESS_TRIPS;
            case "cinema":
                return Subcategory.CULTURE_CINEMA;
            case "spain":
                return Subcategory.TRAVEL_SPAIN;
            case "clients":
                return Subcategory.WORK_CLIENTS;
            case "concert":
                return Subcategory.CULTURE_CONCERT;
            case "public_transport":
                return Subcategory.TRANSPORT_PUBLIC_TRANSPORT;
            case "restaurant":
                return Subcategory.CULTURE_RESTAURANT;
            case "contact_constraints":
                return Subcategory.GENERAL_CONTACT_CONSTRAINTS;
            case "party":
                return Subcategory.CULTURE_PARTY;
            case "flights":
                return Subcategory.TRANSPORT_FLIGHTS;
            case "haircut":
                return Subcategory.OTHERS_HAIRCUT;
            case "switzerland":
                return Subcategory.TRAVEL_SWITZERLAND;
            case "individual":
                return Subcategory.SPORTS_INDIVIDUAL;
            case "trains":
                return Subcategory.TRANSPORT_TRAINS;
            case "netherlands":
                return Subcategory.TRAVEL_NETHERLANDS;
            case "school":
                return Subcategory.GENERAL_SCHOOL;
            case "UNI":
                return Subcategory.GENERAL_UNI;
            case "france":
                return Subcategory.TRAVEL_FRANCE;
            case "malls":
                return Subcategory.SHOPPING_MALLS;
            case "museum":
                return Subcategory.CULTURE_MUSEUM;
            case "non_contact":
                return Subcategory.SPORTS_NON_CONTACT;
            case "office":
                return Subcategory.WORK_OFFICE;
            case "running":
                return Subcategory.SPORTS_RUNNING;
            case "open_my_store":
                return Subcategory.WORK_OPEN_MY_STORE;
            case "italy":
                return Subcategory.TRAVEL_ITALY;
        }
        return null;
    }

    /**
     * "allowed" gives 1 and "not_allowed" gives 2. Anything else, including an empty or
     * differently cased string, gives 3. A null status throws NullPointerException.
     */
    public static int statusCode(String status){
        switch (status){
            case "allowed":
                return 1;
            case "not_allowed":
                return 2;
        }
        return 3;
    }

    /**
     * One flag per slot id. true marks a free slot that addEntry may reuse; false marks an
     * occupied one that findEntries visits.
     */
    public final ArrayList<Boolean> slotFlags;
    /**
     * Rules keyed by slot id. A key exists for each slot that addEntry has handed out.
     */
    public final HashMap<Integer, Rule> entries;

    /**
     * Both stores start empty, so the first addEntry returns id 0.
     */
    public RuleRegistry() {
        this.slotFlags = new ArrayList<>();
        this.entries = new HashMap<>();
    }

    /**
     * Rule contents come back in the same order as the input list.
     */
    public static ArrayList<String> namesOf(ArrayList<Rule> entries) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            names.add(entries.get(i).content);
        }
        return names;
    }



    /**
     * Stores a rule and returns its id: the lowest free slot is reused, or else a new slot is
     * appended. Example: flags [false, true, true] give id 1 and become [false, false, true];
     * flags [false, false] grow to three and give id 2. A rule already under the chosen id is
     * replaced by put.
     */
    public int addEntry(String content, Category category, Subcategory subcategory, int type, int incidenceFrom, int incidenceTo, String source) {
        int foundFreeEntry = -1;
        for (int i = 0; i < slotFlags.size(); i++) {
            if (slotFlags.get(i)) {
                slotFlags.set(i, false);
                foundFreeEntry = i;
                break;
            }
        }
        // -1 means the scan found no free slot, which includes an empty list, so the new id equals
        // the old size.
        if (foundFreeEntry == -1) {
            slotFlags.add(false);
            foundFreeEntry = slotFlags.size() - 1;
        }
        entries.put(foundFreeEntry, new Rule(content, category, subcategory, type ,incidenceFrom,incidenceTo,source));
        return foundFreeEntry;
    }

    /**
     * Returns null for an id that was never handed out; the int is boxed to match the Integer
     * keys.
     */
    public Rule getEntry(int id) {
        return entries.get(id);
    }


    /**
     * Scans slots in id order and collects occupied ones whose subcategory and type both match, so
     * results come lowest id first. An empty registry or no match gives an empty list.
     */
    public ArrayList<Rule> findEntries(Subcategory subcategory, int type) {
        ArrayList<Rule> validEntries = new ArrayList<>();
        for (int i = 0; i < slotFlags.size(); i++) {
            if (!slotFlags.get(i)) {
                Rule entry = entries.get(i);
                // equals is called on the stored rule's subcategory, so a rule stored with a null
                // subcategory (subcategoryForKey returns null for unknown keys) throws
                // NullPointerException here. A null argument just matches nothing.
                if (entry.subcategory.equals(subcategory) && entry.type == type) {
                    validEntries.add(entries.get(i));
                }
            }
        }

        return validEntries;
    }

    /**
     * Both ends are inclusive: incidenceFrom 3 and incidenceTo 5 keep incidences 3, 4 and 5. Returns a new list
     * in input order and leaves rules unchanged.
     */
    public static ArrayList<Rule> filterByIncidence(ArrayList<Rule> rules,int incidence){
        ArrayList<Rule> result = new ArrayList<>();
        for (int i =0;i<rules.size();i++){
            // A rule whose incidenceFrom exceeds its incidenceTo, such as 5 to 3, matches no
            // incidence at all.
            if (rules.get(i).incidenceFrom<= incidence && rules.get(i).incidenceTo>=incidence){
                result.add(rules.get(i));
            }
        }
        return result;
    }
}
