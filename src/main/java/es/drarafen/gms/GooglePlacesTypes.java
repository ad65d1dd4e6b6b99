/*
 * Provides one public string constant per place category, and each value is spelled exactly like
 * its field name, in lowercase words joined by underscores. The class keeps no state and has no
 * methods; code only reads its fields, and the implicit public constructor yields an object with
 * nothing to use.
 */
package es.drarafen.gms;

/**
* List of available location categories provided by Google Places.
*/

public class GooglePlacesTypes {
	
	/**
	 * Fields run in alphabetical order of their values, so a new category goes in its sorted
	 * place, which also makes a duplicate easy to spot before it is added.
	 */
	public final static String accounting = "accounting";
	public final static String airport = "airport";
	public final static String amusement_park = "amusement_park";
	public final static String aquarium = "aquarium";
	public final static String art_gallery = "art_gallery";
	public final static String atm = "atm";
	public final static String bakery = "bakery";
	public final static String bank = "bank";
	public final static String bar = "bar";
	public final static String bicycle_store = "bicycle_store";
	public final static String book_store = "book_store";
	public final static String bowling_alley = "bowling_alley";
	public final static String bus_station = "bus_station";
	/**
	 * Each field is a compile-time constant String, so javac copies its value into every class
	 * that reads it; after a value changes, those classes must be recompiled or they keep the old
	 * text.
	 */
	public final static String cafe = "cafe";
	public final static String campground = "campground";
	public final static String car_dealer = "car_dealer";
	public final static String car_rental = "car_rental";
	public final static String car_repair = "car_repair";
	public final static String car_wash = "car_wash";
	public final static String casino = "casino";
	public final static String cemetery = "cemetery";
	public final static String church = "church";
	public final static String city_hall = "city_hall";
	public final static String clothing_store = "clothing_store";
	public final static String convenience_store = "convenience_store";
	public final static String courthouse = "courthouse";
	public final static String dentist = "dentist";
	public final static String department_store = "department_store";
	public final static String doctor = "doctor";
	public final static String electrician = "electrician";
	public final static String electronics_store = "electronics_store";
	public final static String embassy = "embassy";
	public final static String establishment = "establishment";
	/**
	 * Constant values are interned, while strings built at run time, such as parsed text, are
	 * separate objects unless interned, so compare them with equals rather than ==.
	 */
	public final static String finance = "finance";
	public final static String fire_station = "fire_station";
	public final static String florist = "florist";
	public final static String food = "food";
	public final static String funeral_home = "funeral_home";
	public final static String furniture_store = "furniture_store";
	public final static String gas_station = "gas_station";
	public final static String general_contractor = "general_contractor";
	public final static String grocery_or_supermarket = "grocery_or_supermarket";
	public final static String gym = "gym";
	public final static String hair_care = "hair_care";
	public final static String hardware_store = "hardware_store";
	public final static String health = "health";
	public final static String hindu_temple = "hindu_temple";
	public final static String home_goods_store = "home_goods_store";
	public final static String hospital = "hospital";
	public final static String insurance_agency = "insurance_agency";
	public final static String jewelry_store = "jewelry_store";
	public final static String laundry = "laundry";
	public final static String lawyer = "lawyer";
	public final static String library = "library";
	public final static String liquor_store = "liquor_store";
	/**
	 * Values contain only lowercase letters and underscores, with no spaces or digits, so each can
	 * serve as an identifier as well as plain text.
	 */
	public final static String local_government_office = "local_government_office";
	public final static String locksmith = "locksmith";
	public final static String lodging = "lodging";
	public final static String meal_delivery = "meal_delivery";
	public final static String meal_takeaway = "meal_takeaway";
	public final static String mosque = "mosque";
	public final static String movie_rental = "movie_rental";
	public final static String movie_theater = "movie_theater";
	public final static String moving_company = "moving_company";
	public final static String museum = "museum";
	public final static String night_club = "night_club";
	public final static String painter = "painter";
	/**
	 * park is a prefix of parking, so match whole values with equals instead of startsWith, or a
	 * park query also catches parking.
	 */
	public final static String park = "park";
	public final static String parking = "parking";
	public final static String pet_store = "pet_store";
	public final static String pharmacy = "pharmacy";
	public final static String physiotherapist = "physiotherapist";
	public final static String place_of_worship = "place_of_worship";
	public final static String plumber = "plumber";
	public final static String police = "police";
	public final static String post_office = "post_office";
	public final static String real_estate_agency = "real_estate_agency";
	public final static String restaurant = "restaurant";
	public final static String roofing_contractor = "roofing_contractor";
	public final static String rv_park = "rv_park";
	public final static String school = "school";
	public final static String shoe_store = "shoe_store";
	public final static String shopping_mall = "shopping_mall";
	public final static String spa = "spa";
	public final static String stadium = "stadium";
	public final static String storage = "storage";
	/**
	 * store is also the ending of many values here, such as book_store and pet_store, so a suffix
	 * test for store matches all of them, plus store itself.
	 */
	public final static String store = "store";
	public final static String subway_station = "subway_station";
	public final static String synagogue = "synagogue";
	public final static String taxi_stand = "taxi_stand";
	public final static String train_station = "train_station";
	public final static String travel_agency = "travel_agency";
	public final static String university = "university";
	public final static String veterinary_care = "veterinary_care";
	/**
	 * Every value is already lowercase, so passing one as the type to GoogleMapsManager's
	 * createMarker leaves its toLowerCase drawable lookup unchanged; a failed lookup there is only
	 * logged.
	 */
	public final static String zoo = "zoo";
}
