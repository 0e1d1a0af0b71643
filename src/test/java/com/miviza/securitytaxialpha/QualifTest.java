/*
 * Tests the rating screen opened on arrival: the fare worked out from taximeter units and
 * surcharge boxes, the four ratings and their average, the post to /ws/vehiculo/calificar, the
 * leave and zero-rating dialogs, and publishing to Twitter and Facebook. qualif builds the screen
 * for cab ABC123 on a new route and clears the Sunday box; displayed reads the flipper page. Page
 * 0 is the fare, page 1 the ratings and page 2 the screen after sending.
 */
package com.miviza.securitytaxialpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.activity.QualifActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import replacement.BackendReplacement;

public class QualifTest extends AppTestCase {

	@Test
	public void fareRatingsSentThenNoNetworkToPublish() {
		QualifActivity qualif = qualif(GeneralValues.VAL_TAXIMETER_BOGOTA_ON);
		// 53 units are $4200 alone (see bogotaFare), and the airport box adds $3900, giving $8100.
		type(qualif, R.id.edit_text_units, "53");
		click(qualif, R.id.check_box_airport);
		assertEquals("$8100", text(qualif, R.id.text_view_val_to_pay));
		click(qualif, R.id.button_taximeter_ok);
		assertEquals(1, displayed(qualif));
		assertEquals("ABC123", text(qualif, R.id.text_view_cab_id));

		// The general bar shows the mean of the four ratings: (4 + 5 + 4 + 2) / 4 = 3.75.
		rate(qualif, 4, 5, 4, 2);
		assertEquals(3.75f, ((RatingBar) qualif.findViewById(R.id.rating_bar_general)).getRating(), 0);
		click(qualif, R.id.button_send);
		assertEquals(2, displayed(qualif));
		Map<String, String> sent = BackendReplacement.received("/ws/vehiculo/calificar").get(0);
		assertEquals("ABC123", sent.get("st_calificar[placa]"));
		// Ratings go as float strings in the order vehicle state, courtesy, driving, charge.
		assertEquals(List.of("4.0", "5.0", "4.0", "2.0"), List.of(sent.get("st_calificar[estado_vehiculo]"),
				sent.get("st_calificar[amabilidad]"), sent.get("st_calificar[conduccion]"), sent.get("st_calificar[cobro]")));

		// No networks are turned on in this test, so publishing only shows the toast and still
		// closes the screen.
		click(qualif, R.id.img_publish_in_networks);
		assertEquals("No tienes redes activas para publicar. Actívalas en tu configuración.", toast());
		assertTrue(qualif.isFinishing());
	}

	@Test
	public void bogotaFare() {
		QualifActivity qualif = qualif(GeneralValues.VAL_TAXIMETER_BOGOTA_ON);
		// Units paired with the expected fare: 30 gives $4000, 51 gives $4100, 53 gives $4200 and
		// 56 gives $4500, while an empty or zero entry gives "$ 0" with a space; fare[0] doubles
		// as the failure message, so a mismatch names the units typed.
		String[][] fares = { { "30", "$4000" }, { "", "$ 0" }, { "51", "$4100" }, { "53", "$4200" }, { "56", "$4500" }, { "0", "$ 0" } };
		for (String[] fare : fares) {
			type(qualif, R.id.edit_text_units, fare[0]);
			assertEquals(fare[0], fare[1], text(qualif, R.id.text_view_val_to_pay));
		}
		// With zero units, checking Sunday still shows "$ 0", so no surcharge is added without
		// units.
		click(qualif, R.id.check_box_sunday);
		assertEquals("$ 0", text(qualif, R.id.text_view_val_to_pay));
		type(qualif, R.id.edit_text_units, "53");
		assertEquals("$6100", text(qualif, R.id.text_view_val_to_pay));
		// With 53 units typed, each click toggles one box. Sunday adds $1900 (6100), telephone
		// $700 (6800), terminal $700 (7500) and airport $3900 (11400). Unchecking Sunday,
		// telephone, terminal and airport in turn walks back down to the base $4200.
		int[] boxes = { R.id.check_box_telephone, R.id.check_box_terminal, R.id.check_box_airport, R.id.check_box_sunday,
				R.id.check_box_telephone, R.id.check_box_terminal, R.id.check_box_airport };
		String[] totals = { "$6800", "$7500", "$11400", "$9500", "$8800", "$8100", "$4200" };
		for (int i = 0; i < boxes.length; i++) {
			click(qualif, boxes[i]);
			assertEquals(totals[i], text(qualif, R.id.text_view_val_to_pay));
		}
	}

	@Test
	public void zeroRatingAndLeavingAskFirst() {
		QualifActivity leaving = qualif(GeneralValues.VAL_TAXIMETER_BOGOTA_ON);
		// Back opens the leave dialog; No removes it and keeps the screen, while Yes after a
		// second back finishes it.
		leaving.onBackPressed();
		settle();
		click(leaving, R.id.button_no);
		assertNull(leaving.findViewById(R.id.relative_layout_dialog_want_to_exit_qualif));
		assertFalse(leaving.isFinishing());
		leaving.onBackPressed();
		settle();
		click(leaving, R.id.button_yes);
		assertTrue(leaving.isFinishing());

		// With the taximeter off the screen opens straight on the rating page; sending untouched
		// ratings asks first, No sends nothing, and Yes sends with charge 0.0.
		QualifActivity qualif = qualif(GeneralValues.VAL_TAXIMETER_OFF);
		assertEquals(1, displayed(qualif));
		click(qualif, R.id.button_send);
		assertNotNull(qualif.findViewById(R.id.relative_layout_dialog_want_zero_qualif));
		click(qualif, R.id.button_no);
		assertEquals(1, displayed(qualif));
		assertTrue(BackendReplacement.received("/ws/vehiculo/calificar").isEmpty());
		click(qualif, R.id.button_send);
		click(qualif, R.id.button_yes);
		assertEquals(2, displayed(qualif));
		assertEquals("0.0", BackendReplacement.received("/ws/vehiculo/calificar").get(0).get("st_calificar[cobro]"));
	}

	@Test
	public void publishedToTwitterAndFacebook() {
		signedIn("ana.gomez@example.com", "Ana");
		postingOn();

		QualifActivity qualif = qualif(GeneralValues.VAL_TAXIMETER_OFF);
		// (4 + 4 + 4 + 3) / 4 = 3.75, which both posts show rounded to 3.8.
		rate(qualif, 4, 4, 4, 3);
		click(qualif, R.id.button_send);
		click(qualif, R.id.img_publish_in_networks);
		assertEquals("Publicado en Twitter y Facebook", toast());
		assertEquals(List.of("Llegué bien en el taxi ABC123 - lo califiqué con 3.8 de 5. ¡Viaja seguro!"), BackendReplacement.tweets());
		Map<String, String> post = BackendReplacement.facebookPosts().get(0);
		assertEquals("¡Llegué bien a mi destino! Viajé en el taxi de placa ABC123 y le di una calificación de 3.8 sobre 5.", post.get("name"));
		assertEquals("http://www.app-backend.example/", post.get("link"));

		BackendReplacement.removeFacebookApp(); // the Graph refuses the next wall post
		// When the wall post is refused, the tweet is still sent, so tweets reach two while
		// Facebook posts stay at one.
		qualif = qualif(GeneralValues.VAL_TAXIMETER_OFF);
		rate(qualif, 5, 5, 5, 5);
		click(qualif, R.id.button_send);
		click(qualif, R.id.img_publish_in_networks);
		assertEquals(2, BackendReplacement.tweets().size());
		assertEquals(1, BackendReplacement.facebookPosts().size());
	}

	/** The rating screen as the route map opens it on arrival, with the extras the new route gave the map. */
	private static QualifActivity qualif(GeneralValues taximeter) {
		// qualif signs Ana in itself, so tests that sign in before calling it end up with the same
		// user.
		signedIn("ana.gomez@example.com", "Ana");
		Intent intent = new Intent(context(), QualifActivity.class)
				.putExtra(GeneralValues.VAL_ROUTE_TOKEN.getString(), BackendReplacement.newRoute("ana.gomez@example.com", "ABC123"))
				.putExtra(GeneralValues.VAL_CAB_ID.getString(), "ABC123").putExtra(GeneralValues.TAXIMETER_USED.toString(), taximeter);
		QualifActivity qualif = launch(QualifActivity.class, intent);
		CheckBox sunday = (CheckBox) qualif.findViewById(R.id.check_box_sunday);
		// The Sunday box can start checked; it is cleared so each fare assertion starts without
		// the Sunday surcharge.
		if (sunday.isChecked()) {
			click(sunday);
		}
		return qualif;
	}

	private static void rate(QualifActivity qualif, float state, float courtesy, float driving, float charge) {
		((RatingBar) qualif.findViewById(R.id.rating_bar_qualif_state)).setRating(state);
		((RatingBar) qualif.findViewById(R.id.rating_bar_qualif_courtesy)).setRating(courtesy);
		((RatingBar) qualif.findViewById(R.id.rating_bar_qualif_driving)).setRating(driving);
		((RatingBar) qualif.findViewById(R.id.rating_bar_qualif_charge)).setRating(charge);
	}

	private static int displayed(QualifActivity qualif) {
		return ((ViewFlipper) qualif.findViewById(R.id.flipper_qualif)).getDisplayedChild();
	}
}
