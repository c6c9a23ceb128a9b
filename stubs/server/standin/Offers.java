/*
 * Part of the stand-in ODS server (see StandInServer): the job offers of offers.json. Each offer holds the fields
 * the app shows and, kept here only, its publication date and, under "codes", its criteria codes (the keys of
 * res/xml; "localisation" holds the zone and the region or country, e.g. "FRANCE;IDF", "BELGIQUE", "AUTRE;ES").
 * Searches, counts and pages are computed from those, newest offers first.
 */
package standin;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Offers {

	/** The criteria keys the app sends (ODSCritere). */
	static final String[] KEYS = {"langue", "type_contrat", "experience", "niveau_etude", "domaine_activite", "localisation"};

	/** An offer: what the app shows, its codes, and the words of its texts for the keyword search. */
	private record Offer(String id, JSONObject shown, JSONObject codes, String words) {
	}

	private final List<Offer> offers = new ArrayList<Offer>();

	static void register(StandInServer server) throws JSONException {
		Offers offers = new Offers(new JSONArray(StandInServer.read("offers.json")));
		server.target("/gdf/getOffersByCriteres", offers::page);
		server.target("/gdf/getOffersByKeywords", offers::page);
		server.target("/gdf/getNbOffers", offers::count);
		server.target("/gdf/getOfferById", offers::byId);
	}

	private Offers(JSONArray data) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < data.length(); i++) {
			all.add(data.getJSONObject(i));
		}
		all.sort(Comparator.comparing((JSONObject o) -> o.optString("date") + o.optString("id")).reversed());
		for (JSONObject shown : all) {
			shown.remove("date");
			JSONObject codes = (JSONObject) shown.remove("codes");
			StringBuilder text = new StringBuilder();
			for (Iterator<String> keys = shown.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!key.equals("url")) {
					text.append(' ').append(shown.getString(key));
				}
			}
			offers.add(new Offer(shown.getString("id"), shown, codes, " " + String.join(" ", words(text.toString()))));
		}
	}

	/**
	 * A query as searches, counts and alerts take it, checked and made whole: {"criteres": {the six KEYS, "" when
	 * not filtered}} from "criteres" (an object or its JSON text), else {"keywords": text, "langue": codes}.
	 */
	static JSONObject query(JSONObject asked) throws JSONException {
		if (!asked.has("criteres")) {
			return new JSONObject().put("keywords", asked.getString("keywords")).put("langue", asked.getString("langue"));
		}
		JSONObject criteres = asked.optJSONObject("criteres");
		if (criteres == null) {
			criteres = new JSONObject(asked.getString("criteres"));
		}
		JSONObject whole = new JSONObject();
		for (String key : KEYS) {
			whole.put(key, criteres.isNull(key) ? "" : criteres.getString(key));
		}
		return new JSONObject().put("criteres", whole);
	}

	/**
	 * The offers a query asks for (see query), newest first. Codes of one criterion are or-ed, criteria are and-ed;
	 * every keyword must begin a word of the offer's texts, case and accents aside.
	 */
	private List<Offer> search(JSONObject asked) throws JSONException {
		JSONObject query = query(asked);
		JSONObject criteres = query.has("criteres") ? query.getJSONObject("criteres") : new JSONObject().put("langue", query.getString("langue"));
		List<String> keywords = words(query.optString("keywords"));
		List<Offer> found = new ArrayList<Offer>();
		for (Offer offer : offers) {
			boolean match = true;
			for (String key : KEYS) {
				String wanted = criteres.optString(key);
				List<String> codes = Arrays.asList(offer.codes.optString(key).split(";"));
				match &= wanted.isEmpty() || Arrays.stream(wanted.split(";")).anyMatch(codes::contains);
			}
			for (String keyword : keywords) {
				match &= offer.words.contains(" " + keyword);
			}
			if (match) {
				found.add(offer);
			}
		}
		return found;
	}

	/** The words of a text, in lower case and without accents. */
	private static List<String> words(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		List<String> words = new ArrayList<String>(Arrays.asList(plain.split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}

	/** getOffersByCriteres, getOffersByKeywords: one page of the offers found, and their number. */
	private void page(StandInServer.Call call) throws JSONException {
		List<Offer> found = search(call.map);
		int perPage = Integer.parseInt(call.param("nbOffersByPage"));
		int page = Integer.parseInt(call.param("page"));
		if (perPage < 1 || page < 1) {
			throw new IllegalArgumentException("page " + page + " of " + perPage);
		}
		JSONArray shown = new JSONArray();
		for (long i = (long) (page - 1) * perPage; i < Math.min(found.size(), (long) page * perPage); i++) {
			shown.put(found.get((int) i).shown);
		}
		call.data(new JSONObject().put("nbOffers", found.size()).put("nbPages", (found.size() + perPage - 1) / perPage).put("offers", shown));
	}

	/** getNbOffers: for each query of the list, {"id": its id, "count": how many offers it finds}. */
	private void count(StandInServer.Call call) throws JSONException {
		JSONArray counts = new JSONArray();
		for (int i = 0; i < call.list.length(); i++) {
			JSONObject asked = new JSONObject(call.list.getString(i));
			counts.put(new JSONObject().put("id", asked.getInt("id")).put("count", search(asked).size()));
		}
		call.data(counts);
	}

	/** getOfferById: the offer, or state 404. */
	private void byId(StandInServer.Call call) throws JSONException {
		String id = call.param("id");
		for (Offer offer : offers) {
			if (offer.id.equals(id)) {
				call.data(offer.shown);
				return;
			}
		}
		throw new StandInServer.NotFound("offer " + id);
	}
}
